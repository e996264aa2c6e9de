/*
 * Registers schedules with the schedule service: one daily birthday schedule, then one schedule
 * for each calendar event of a locale. logical runs the birthday registration before the calendar
 * events and returns null, and check accepts every request.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.feign.mailbox.ScheduleFeign;
import com.melvavik.mailbox.bean.api.request.event.EventCalendarTrigger;
import com.melvavik.mailbox.bean.api.request.mail.event.ActivityEventScheduleRegister;
import com.melvavik.mailbox.bean.dao.EventCalendar;
import com.melvavik.mailbox.dao.manager.ReceiverGroupEventManager;
import com.melvavik.sender.logical.abs.AbstractLogical;
import com.melvavik.sender.utils.TimerSetting;
import com.common.object.exception.DocException;
import com.common.object.util.TimeUtils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Locale;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Slf4j
@Component("eventCalendarTriggerLogical")
public class EventCalendarTriggerLogical extends AbstractLogical<EventCalendarTrigger> {

  @Autowired
  private ReceiverGroupEventManager receiverGroupEventManager;
  @Autowired
  private ScheduleFeign scheduleFeign;

  @Override
  protected void initial(final EventCalendarTrigger request) throws DocException, Exception {
    log.debug("Request=" + request);
  }

  @Override
  protected void check(final EventCalendarTrigger request) throws DocException, Exception {

  }

  @Override
  protected Object logical(final EventCalendarTrigger request) throws DocException, Exception {

    //trigger birth event
    triggerBirth();
    //trigger calendar events
    triggerEvent(request);

    return null;
  }


  private void triggerEvent(final EventCalendarTrigger request) {
    // A blank locale falls back to Locale.US, whose string form is en_US, so events are listed for
    // that locale.
    String locale =
        StringUtils.isBlank(request.getLocale()) ? Locale.US.toString() : request.getLocale();
    List<EventCalendar> calendars = receiverGroupEventManager.listEventCalendar(locale);
    for (EventCalendar calendar : calendars) {
      // The stored calendar instant becomes wall-clock time in the JVM's default zone, so the cron
      // string produced depends on the server's zone setting.
      LocalDateTime localDateTime =
          calendar.getCalendar().toInstant()
              .atZone(ZoneId.systemDefault()).toLocalDateTime();
      String cron = TimeUtils.getInstance().toString(localDateTime, TimerSetting.CRON_DATETIME);

      // One schedule is created for each calendar, carrying its name and event id; an empty list
      // registers nothing.
      scheduleFeign.createActivitySchedule(ActivityEventScheduleRegister.builder()
          .event(calendar.getName()).eventId(calendar.getEventId()).cron(cron).build());
    }
  }

  private void triggerBirth() {
    // Only the time of day in this fixed timestamp is used. The pattern keeps seconds, minutes and
    // hours and wildcards the rest, giving 00 00 08 * * ?, so the schedule fires every day at
    // 08:00:00.
    String date = "1970-01-01 08:00:00.000";
    LocalDateTime localDateTime = TimeUtils.getInstance()
        .toLocalDateTime(date, TimerSetting.STANDARD_API_TIMESTAMP);
    String cron = TimeUtils.getInstance().toString(localDateTime, "ss mm HH * * ?");

    // Every call registers the birthday schedule again, under the name BIRTHDAY and event id 1.
    scheduleFeign.createActivitySchedule(ActivityEventScheduleRegister.builder()
        .event("BIRTHDAY").eventId(1)
        .cron(cron).build());
  }


}
