/*
 * Body of ScheduleFeign.createActivitySchedule: an event name, its int eventId, and a cron string
 * that this class does not validate.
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
public class ActivityEventScheduleRegister implements Serializable {

	private static final long serialVersionUID = 2515558491644862691L;

	private String event;
	private int eventId;
	private String cron;

}
