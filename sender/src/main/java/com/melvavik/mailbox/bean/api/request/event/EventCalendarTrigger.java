/*
 * Carries a single locale string. With @Builder and both constructors, it can be created empty,
 * positionally or fluently.
 */
package com.melvavik.mailbox.bean.api.request.event;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EventCalendarTrigger implements Serializable {

	private static final long serialVersionUID = 2817962082821263070L;

	private String locale;

}
