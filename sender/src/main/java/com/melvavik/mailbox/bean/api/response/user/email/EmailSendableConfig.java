/*
 * Lombok data bean for one sender configuration. It carries an id, a domain, a sender name, an
 * email address and a nullable Long named times, and can be built or constructed empty or in full.
 */
package com.melvavik.mailbox.bean.api.response.user.email;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailSendableConfig implements Serializable {

	private static final long serialVersionUID = 3584156071680494775L;

	private String id;
	private String domain;
	private String sender;
	private String email;
	private Long times;

}
