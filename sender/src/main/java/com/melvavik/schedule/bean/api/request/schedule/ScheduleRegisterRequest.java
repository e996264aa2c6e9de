/*
 * Serializable request to register a schedule: user, email marketing, integer type, cron
 * expression, source and a count, with Lombok-generated accessors, equality, builder and both
 * constructors.
 */
package com.melvavik.schedule.bean.api.request.schedule;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ScheduleRegisterRequest implements Serializable {

	private static final long serialVersionUID = 2509954141695508748L;

	private String userId;
	private String emailMarketingId;
	private int type;
	private String cron;
	private String source;
	private int number;

}
