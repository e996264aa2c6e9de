/*
 * Status record for one receiver of a marketing, sent through one config. It travels inside
 * QueueEmailMarketingStatus.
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
public class EmailMarketingStatus implements Serializable {

	private static final long serialVersionUID = 6915317845669261584L;

	private String marketingReceiverId;
	private String emailMarketingId;
	private String emailConfigId;
	/**
	 * expense is a Long wrapper and may be null. status below is a primitive int that reads 0 when
	 * it is never set.
	 */
	private Long expense;
	private int status;
	private String memo;

}
