/*
 * Lombok data bean for a sender configuration, filled by the CONFIG_MAPPER of
 * EmailMarketingManager.
 */
package com.melvavik.mailbox.bean.dao.email;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserEmailConfiguration implements Serializable {

	private static final long serialVersionUID = 1955265632043579929L;

	private String id;
	private byte[] encryptSetting;
	private int maxTransaction;
	/**
	 * The max_transaction minus this month's "send" dashboard value, or minus 0 without one, so it
	 * turns negative once sends pass the maximum.
	 */
	private int diff;

}
