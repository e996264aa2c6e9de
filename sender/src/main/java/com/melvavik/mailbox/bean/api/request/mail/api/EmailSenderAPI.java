/*
 * Body of MailAPIFeign.sendMail: subject, content, senderKey, address, a list of EmailReceiver and
 * a schedule string. None of these fields is validated here.
 */
package com.melvavik.mailbox.bean.api.request.mail.api;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailSenderAPI implements Serializable {

	private static final long serialVersionUID = 5140367237878378738L;

	private String subject;
	private String content;
	private String senderKey;
	private String address;
	private List<EmailReceiver> recipients;
	private String schedule;

}
