/*
 * Body of SenderReportFeign.updateEmailMarketingStatus: a marketing id, an int status that is 0 if
 * unset, and a memo string.
 */
package com.melvavik.mailbox.bean.api.request.mail;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailMarketingStatusRequest implements Serializable {

	private static final long serialVersionUID = 5898251064323308955L;

	private String emailMarketingId;
	private int status;
	private String memo;

}
