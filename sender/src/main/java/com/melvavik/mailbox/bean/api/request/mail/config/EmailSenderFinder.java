/*
 * Body of SenderReportFeign.findSender: a userId, a groupId and an int number. The number reads 0
 * when the caller leaves it unset.
 */
package com.melvavik.mailbox.bean.api.request.mail.config;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailSenderFinder implements Serializable {

	private static final long serialVersionUID = 7158593769715274790L;

	private String userId;
	private String groupId;
	private int number;

}
