/*
 * Body of SenderReportFeign.mailBirthEvenet: a groupId and a birth value. Both are plain strings,
 * with no date format enforced by this class.
 */
package com.melvavik.mailbox.bean.api.request.mail.event;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReceiverBirthEventMailRequest implements Serializable {

	private static final long serialVersionUID = 6560609840888740672L;

	private String groupId;
	private String birth;

}
