/*
 * One recipient of EmailSenderAPI. Each entry of that request's recipients list is serialized as a
 * small object holding one email.
 */
package com.melvavik.mailbox.bean.api.request.mail.api;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailReceiver implements Serializable {

	private static final long serialVersionUID = 4798148587629768683L;

	private String email;

}
