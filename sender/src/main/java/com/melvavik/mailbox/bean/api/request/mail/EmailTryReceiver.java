/*
 * Lombok data holder for one recipient of a marketing under a user. birth and gender are plain
 * strings, with no format enforced here.
 */
package com.melvavik.mailbox.bean.api.request.mail;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailTryReceiver implements Serializable {

	private static final long serialVersionUID = 2646819055421043862L;

	private String userId;
	private String emailMarketingId;
	private String email;
	private String name;
	private String birth;
	private String gender;

}
