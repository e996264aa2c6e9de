/*
 * One entry of MarketingReceiverInfo. It holds the receiver's own status and, as a separate int,
 * the status of its email marketing.
 */
package com.melvavik.mailbox.bean.api.response.email;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MarketingReceiver implements Serializable {

	private static final long serialVersionUID = 522919858689349360L;

	private String id;
	private String email;
	private String name;
	private int status;
	private String emailMarketingId;
	private int emailMarketingStatus;

}
