/*
 * Lombok data bean for one per-user dashboard counter: a user id, the field it counts and an int
 * number of times.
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
public class UserDashboard implements Serializable {

	private static final long serialVersionUID = 5287948167712297851L;

	private String userId;
	private String field;
	private int times;

}
