/*
 * Lombok data bean with a single maxMailThread limit, which stays 0 when the builder or the
 * no-args constructor leaves it unset.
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
public class UserLevel implements Serializable {

	private static final long serialVersionUID = 1169946805873427463L;

	private int maxMailThread;

}
