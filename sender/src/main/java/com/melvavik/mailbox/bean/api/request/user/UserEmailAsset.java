/*
 * Lombok data holder tying a userId and an emailMarketingId to a field name and an int number. The
 * number reads 0 when it is never set.
 */
package com.melvavik.mailbox.bean.api.request.user;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserEmailAsset implements Serializable {

	private static final long serialVersionUID = 4447223603261481600L;

	private String userId;
	private String emailMarketingId;
	private String field;
	private int number;

}
