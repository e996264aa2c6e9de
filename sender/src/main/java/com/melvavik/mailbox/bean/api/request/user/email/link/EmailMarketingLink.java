/*
 * Lombok data holder linking a marketing and a user to one link string and its title. None of the
 * four strings is validated here.
 */
package com.melvavik.mailbox.bean.api.request.user.email.link;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailMarketingLink implements Serializable {

	private static final long serialVersionUID = 200686032906498104L;

	private String emailMarketingId;
	private String userId;
	private String link;
	private String title;

}
