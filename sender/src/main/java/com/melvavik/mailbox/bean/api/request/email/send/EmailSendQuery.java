/*
 * Lombok data holder pairing an emailMarketingId with a free-form param string. Both stay null
 * unless set by the builder or a setter.
 */
package com.melvavik.mailbox.bean.api.request.email.send;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailSendQuery implements Serializable {

	private static final long serialVersionUID = 6990708243935012714L;

	private String emailMarketingId;
	private String param;

}
