/*
 * Serializable value for registering an email marketing's schedule: user, marketing, a count, cron
 * expression and source; Lombok generates accessors, equality, the builder and both constructors.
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
public class EmailMarketingScheduleRegister implements Serializable {

	private static final long serialVersionUID = 3191439104898517389L;

	private String userId;
	private String emailMarketingId;
	private int number;
	private String cron;
	private String source;

}
