/*
 * Posts to the /receiver/ and /event/ endpoints of the service that ServiceTest runs and checks
 * the outcome in database rows, recorded scores and the JSON objects held returns for a channel
 * and search text. Steps that finish in the background are awaited through until. result and
 * groupEvent build the shared fixtures, and event picks a random event id for each test.
 */
package com.melvavik.sender;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The endpoints of /receiver/ and /event/. */
class ReceiverEventEndpointsTest extends ServiceTest {

	/** the chain: the result on the receiver, the FAIL dashboard on a failure (500), the EC-01 message */
	@Test
	void refreshEmailSentHistoryRecordsTheResult() {
		String u = user(0), m = marketing(u, null, 5), sent = receiver(u, m, 100), failed = receiver(u, m, 100);
		ok(post("/receiver/refreshEmailSentHistory", result(u, m, sent, 200)));
		// The row must take over every field of the reported status; the expense posted as 12
		// comes back from the database as a long.
		assertThat(db.queryForMap("SELECT status, memo, email_config_id, expense FROM email_marketing_receiver WHERE id = ?", sent))
				.containsEntry("status", 200).containsEntry("memo", "result").containsEntry("email_config_id", "c" + id)
				.containsEntry("expense", 12L);
		// A 200 result records no fail score; only the 500 result below makes it 1.
		assertThat(score(m, "fail")).isNull();
		ok(post("/receiver/refreshEmailSentHistory", result(u, m, failed, 500)));
		assertThat(receivers(m, 500)).isEqualTo(1);
		assertThat(score(m, "fail")).isEqualTo(1);
		// Each result, success or failure, yields an EC-01 message worth -1; only isSuccess tells
		// the two apart.
		for (String r : new String[] { sent, failed }) {
			JsonObject ec = held("queue:user-email", r).get(0);
			assertThat(ec.get("type").getAsString()).isEqualTo("EC-01");
			assertThat(ec.get("value").getAsLong()).isEqualTo(-1);
			assertThat(ec.get("isSuccess").getAsBoolean()).isEqualTo(r.equals(sent));
		}
	}

	/** consumers closed except for the MANUAL group or none */
	@Test
	void endEmailSentClosesTheConsumersOfTheGroup() throws Exception {
		for (String group : new String[] { "MANUAL", "", "c" + id })
			ok(post("/receiver/endEmailSent", Map.of("emailMarketingId", "m" + id,
					"queueInfo", Map.of("queueName", "q" + group + id, "groupKey", "JMSXGroupID", "groupValue", group))));
		// Waits for the third group's close, then sleeps 300 ms so a wrong close of the MANUAL or
		// empty group would also have arrived before the single-element check.
		until(() -> !held("closed", "qc" + id).isEmpty());
		Thread.sleep(300);
		assertThat(held("closed", id)).singleElement()
				.satisfies(c -> assertThat(c.get("groupValue").getAsString()).isEqualTo("c" + id));
	}

	@Test
	void triggerEventCalendarRegistersTheActivities() {
		String locale = "t" + id;
		db.update("INSERT INTO event_calendar (event_id, name, locale, calendar) VALUES (7, ?, ?, '2030-12-25 10:30:00')", "X" + id, locale);
		ok(post("/event/triggerEvnetCalendear", Map.of("locale", locale)));
		JsonObject event = held("activities", "X" + id).get(0);
		assertThat(event.get("eventId").getAsInt()).isEqualTo(7);
		// The fields are seconds, minutes, hours, day, month, ? and year: 10:30:00 on 25 December
		// 2030 gives 00 30 10 25 12 ? 2030.
		assertThat(event.get("cron").getAsString()).isEqualTo("00 30 10 25 12 ? 2030");
		assertThat(held("activities", "BIRTHDAY")).anySatisfy(b -> assertThat(b.get("cron").getAsString()).isEqualTo("00 00 08 * * ?"));
	}

	@Test
	void mailFestivalEventMailsEachMember() {
		int event = event();
		String g = members(user(0), null, 2, null);
		groupEvent(g, event, 2);
		ok(post("/event/mailFestivalEvenet", Map.of("groupId", g, "eventId", event)));
		assertThat(held("mails", "k" + g)).hasSize(2).allSatisfy(mail -> {
			// The schedule is the event's timer 2030-01-01 09:00:00 written with milliseconds, and
			// the content is the template groupEvent stored.
			assertThat(mail.get("schedule").getAsString()).isEqualTo("2030-01-01 09:00:00.000");
			assertThat(mail.get("content").getAsString()).isEqualTo("template");
		});
	}

	@Test
	void mailBirthEventMailsTheMembersBornThatDay() {
		String u = user(0), born = members(u, null, 1, "1990-05-17"), other = members(u, null, 1, "1990-05-18");
		groupEvent(born, 1, 1);
		groupEvent(other, 1, 1);
		ok(post("/event/mailBirthEvenet", Map.of("groupId", born, "birth", "05-17")));
		// The second group is asked for 05-17 too; its member, born on 05-18, must fail the
		// month-day match and get no mail.
		ok(post("/event/mailBirthEvenet", Map.of("groupId", other, "birth", "05-17")));
		assertThat(held("mails", "k" + born)).singleElement().satisfies(mail -> assertThat(mail.toString()).contains("r0." + born));
		assertThat(held("mails", "k" + other)).isEmpty();
	}

	/** the groups are mailed in the background: the call answers even while their table is locked */
	@Test
	void triggerMailsTheGroupsOfTheEvent() throws Exception {
		int event = event();
		// The birthday member is born exactly 40 years before today, so the member's month and day
		// are today's.
		String u = user(0), birthday = members(u, null, 1, LocalDate.now().minusYears(40).toString()), festival = members(u, null, 1, null);
		groupEvent(birthday, event, 1);
		groupEvent(festival, event, 2);
		// A separate connection takes a write lock on receiver_group_event, and the post runs on
		// another thread with a 5 second limit, so the test fails if the endpoint waits for the
		// locked table before answering.
		try (Connection lock = db.getDataSource().getConnection(); Statement statement = lock.createStatement()) {
			statement.execute("LOCK TABLES receiver_group_event WRITE");
			try {
				ok(CompletableFuture.supplyAsync(() -> post("/event/trigger", Map.of("eventId", event))).get(5, TimeUnit.SECONDS));
			} finally {
				// Unlocking in finally frees the table even when the post fails, so the background
				// mailing can go on and later tests are not blocked.
				statement.execute("UNLOCK TABLES");
			}
		}
		until(() -> held("mails", "k" + birthday).size() == 1 && held("mails", "k" + festival).size() == 1);
	}

	private Map<String, Object> result(String u, String m, String r, int status) {
		return Map.of("emailMarketingStatus", Map.of("marketingReceiverId", r, "emailMarketingId", m, "emailConfigId", "c" + id,
				"expense", 12, "status", status, "memo", "result"), "queueInfo", Map.of("userId", u, "queueName", "email-sender",
				"groupKey", "JMSXGroupID", "groupValue", "MANUAL"));
	}

	/**
	 * A random id from 1000 up makes it unlikely that events of separate tests collide.
	 */
	private static int event() {
		return ThreadLocalRandom.current().nextInt(1000, Integer.MAX_VALUE);
	}

	/** the mail of the group for the event; its oauth key k<group> marks its mails at the stand-in */
	private void groupEvent(String group, int event, int type) {
		db.update("INSERT INTO receiver_group_event (group_id, event_id, type, title, template, oauth_key, timer_utc) "
				+ "VALUES (?, ?, ?, 'Title', 'template', ?, '2030-01-01 09:00:00')", group, event, type, "k" + group);
	}
}
