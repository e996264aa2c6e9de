/*
 * Feign client for the schedule service at platform.schedule.url. Every call posts JSON and gets
 * back a ResponseEntity of ResponseMessage.
 */
package com.melvavik.feign.mailbox;

import com.melvavik.mailbox.bean.api.request.mail.event.ActivityEventScheduleRegister;
import com.melvavik.mailbox.bean.api.response.ResponseMessage;
import com.melvavik.schedule.bean.api.request.schedule.EmailMarketingScheduleRegister;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * [Description]
 * The schedule service of the platform: the schedules of email marketings and of activity events.
 *
 */
@FeignClient(name = "platform-schedule", url = "${platform.schedule.url}")
public interface ScheduleFeign {

	@PostMapping(value = "/schedule/createSchedule", consumes = "application/json", produces = "application/json")
	ResponseEntity<ResponseMessage> createSchedule(@RequestBody EmailMarketingScheduleRegister request);

	/**
	 * revoke takes the same EmailMarketingScheduleRegister type as createSchedule, so a caller can
	 * reuse the registration it created to revoke that schedule.
	 */
	@PostMapping(value = "/schedule/revoke", consumes = "application/json", produces = "application/json")
	ResponseEntity<ResponseMessage> revoke(@RequestBody EmailMarketingScheduleRegister request);

	/**
	 * The body carries an event name, an int eventId and a cron string. The cron string is not
	 * checked here.
	 */
	@PostMapping(value = "/schedule/createActivitySchedule", consumes = "application/json", produces = "application/json")
	ResponseEntity<ResponseMessage> createActivitySchedule(@RequestBody ActivityEventScheduleRegister request);

}
