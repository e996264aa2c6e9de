/*
 * Lombok data bean for a counter kept per user and per sender configuration: user id, config id,
 * field name and a long times value.
 */
package com.melvavik.mailbox.bean.dao.user.dashboard;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserEmailDashboard implements Serializable {

	private static final long serialVersionUID = 8704963520299485414L;

	private String userId;
	private String configId;
	private String field;
	private long times;

}
