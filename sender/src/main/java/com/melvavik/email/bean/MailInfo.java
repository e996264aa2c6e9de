package com.melvavik.email.bean;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * [Description]
 * One mail to send: its subject, its HTML content and its recipients.
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MailInfo implements Serializable {

	private static final long serialVersionUID = 4417823691650283117L;

	private String subject;
	private String content;
	/**
	 * MailSender trims each address, skips blank ones and fails when none is left.
	 */
	private List<String> recipients;

}
