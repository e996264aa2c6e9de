/*
 * Message about one user's marketing send. It carries a type string, the marketing, receiver, user
 * and config ids, a param, a Long value and a date string.
 */
package com.melvavik.mailbox.bean.api.request.user.email;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserEmailMessage implements Serializable {

	private static final long serialVersionUID = 4914361684869665361L;

	private String type;
	private String emailMarketingId;
	private String emailMarketingReceiverId;
	private String userId;
	private String configId;
	private String param;
	private Long value;
	/**
	 * isInitial and isSuccess are Boolean wrappers, so null is a third state besides true and
	 * false. Lombok names their getters getIsInitial and getIsSuccess.
	 */
	private Boolean isInitial;
	private Boolean isSuccess;
	private String date;

}
