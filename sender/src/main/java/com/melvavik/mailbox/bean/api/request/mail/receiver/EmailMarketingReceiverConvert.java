/*
 * Serializable Lombok holder for a single emailMarketingId string. It is filled through the
 * builder, the all-args constructor or the setter.
 */
package com.melvavik.mailbox.bean.api.request.mail.receiver;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailMarketingReceiverConvert implements Serializable {

	private static final long serialVersionUID = 5455848351840267385L;

	private String emailMarketingId;

}
