/*
 * Serializable wrapper around a single emailMarketingId. Lombok generates its accessors, builder,
 * and no-args and all-args constructors.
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
public class MailsReceiver implements Serializable {

	private static final long serialVersionUID = 6848604248678406107L;

	private String emailMarketingId;

}
