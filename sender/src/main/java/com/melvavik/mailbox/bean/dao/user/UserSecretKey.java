/*
 * Lombok data bean that pairs raw secret-key bytes with a secret code string. The generated
 * accessors return the array reference itself.
 */
package com.melvavik.mailbox.bean.dao.user;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserSecretKey implements Serializable {

	private static final long serialVersionUID = 4253202397650080718L;

	private byte[] secretKey;
	private String secretCode;

}
