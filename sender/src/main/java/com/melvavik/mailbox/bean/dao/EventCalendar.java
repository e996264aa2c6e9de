/*
 * Lombok data bean that pairs an int event id and a name with a calendar date.
 */
package com.melvavik.mailbox.bean.dao;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EventCalendar implements Serializable {

	private static final long serialVersionUID = 5809657525683083818L;

	/**
	 * Left at 0 when the builder or the no-args constructor omits it.
	 */
	private int eventId;
	private String name;
	private Date calendar;

}
