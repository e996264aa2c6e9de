/*
 * The value EmailMarketingCache writes as Gson JSON under a marketing id and a config id: a
 * ProtocolConfig together with an EmailMarketingInfo.
 */
package com.melvavik.mailbox.bean.api.response.email;

import com.melvavik.mailbox.bean.api.response.email.config.ProtocolConfig;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailMarketingSendInfo implements Serializable {

	private static final long serialVersionUID = 4240214550666310160L;

	private ProtocolConfig protocol;
	private EmailMarketingInfo emailMarketingInfo;

}
