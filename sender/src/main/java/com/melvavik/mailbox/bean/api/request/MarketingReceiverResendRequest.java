/*
 * Serializable Lombok holder for an id and a userId. Both are nullable strings that stay null
 * unless set by the builder, a constructor or a setter.
 */
package com.melvavik.mailbox.bean.api.request;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MarketingReceiverResendRequest implements Serializable {

	private static final long serialVersionUID = 7436908140299899754L;

	private String id;
	private String userId;

}
