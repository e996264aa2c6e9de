/*
 * Body of SenderReportFeign.mailFestivalEvenet: a groupId string and a primitive int eventId. The
 * eventId reads 0 when it is never set.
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
public class ReceiverFestivalEventMailRequest implements Serializable {

	private static final long serialVersionUID = 3985291600496243986L;

	private String groupId;
	private int eventId;

}
