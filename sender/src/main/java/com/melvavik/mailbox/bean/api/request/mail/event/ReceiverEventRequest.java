/*
 * Carries one eventId as an Integer wrapper. An absent id therefore stays null instead of
 * defaulting to 0, as an int would.
 */
package com.melvavik.mailbox.bean.api.request.mail.event;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReceiverEventRequest implements Serializable {

	private static final long serialVersionUID = 385435467423793501L;

	private Integer eventId;

}
