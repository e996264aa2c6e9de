/*
 * Lombok data bean with an email address, a title, two template strings, an oauthKey and a
 * timerUTC date, built through its builder or constructors.
 */
package com.melvavik.mailbox.bean.api.response.user.email.group;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserBirth implements Serializable {

	private static final long serialVersionUID = 6715967124028019091L;

	private String email;
	private String title;
	private String template;
	private String rndtemplate;
	private String oauthKey;
	/**
	 * java.util.Date holds an instant and carries no zone of its own.
	 */
	private Date timerUTC;

}
