/*
 * Drives the /sender/ endpoints against the service that ServiceTest runs, with its database and
 * Redis, and checks that start-up put the system parameters into DataCenter. Each test creates
 * users, senders, marketings and receivers through the inherited helpers, posts a JSON body, then
 * checks rows, Redis hashes or the JSON objects held returns; background effects are awaited with
 * until. blog and shares read back the marketing body and the findSender answer.
 */
package com.melvavik.sender;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.gson.JsonObject;
import com.melvavik.mailbox.bean.api.response.param.SystemParamData;
import com.melvavik.sender.bean.config.SystemKey;
import com.melvavik.utils.common.conf.DataCenter;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The start-up and the endpoints of /sender/. */
class SenderEndpointsTest extends ServiceTest {

	@Test
	@SuppressWarnings("unchecked")
	void startUpLoadsTheSystemParameters() {
		// The cache maps parameter id to SystemParamData; comparing id 4 with its own row keeps
		// the test independent of what that row holds.
		Map<Integer, SystemParamData> params = (Map<Integer, SystemParamData>) DataCenter.getInstance().get(SystemKey.Param.getKey());
		assertThat(params.get(4).getContent())
				.isEqualTo(db.queryForObject("SELECT content FROM system_param WHERE id = 4", String.class));
	}

	@Test
	void resendEmailQueuesTheReceiverAgain() throws Exception {
		String u = user(10), c = sender(u, "mail.example.org", 100, 0), m = marketing(u, null, 6), r = receiver(u, m, 500);
		ok(post("/sender/resendEmail", Map.of("userId", u, "id", r)));
		// Resending must put the receiver back to status 100 and onto the email-sender queue;
		// until repeats the check while the service works in the background.
		until(() -> receivers(m, 100) == 1 && !held("queue:email-sender", r).isEmpty());
		assertThat(db.queryForObject("SELECT value FROM user_dashboard WHERE user_id = ?", Long.class, u)).isEqualTo(9);
		assertThat(db.queryForObject("SELECT email_config_id FROM email_marketing_receiver WHERE id = ?", String.class, r)).isEqualTo(c);
		// The EC-01 message names the sender picked for the resend and counts one mail.
		JsonObject ec = held("queue:user-email", m).get(0);
		assertThat(ec.get("type").getAsString()).isEqualTo("EC-01");
		assertThat(ec.get("configId").getAsString()).isEqualTo(c);
		assertThat(ec.get("value").getAsLong()).isEqualTo(1);
	}

	@Test
	void tryEmailSendQueuesTheTrialAndTracksTheLinks() throws Exception {
		String u = user(10), c = sender(u, "mail.example.org", 100, 0), m = marketing(u, null, 0);
		ok(post("/sender/tryEmailSend", Map.of("userId", u, "emailMarketingId", m, "email", "try." + id + "@example.com")));
		assertThat(db.queryForObject("SELECT status FROM email_marketing_receiver WHERE email_marketing_id = ? AND email = ?",
				Integer.class, m, "try." + id + "@example.com")).isEqualTo(100);
		String link = db.queryForObject("SELECT id FROM email_marketing_link WHERE email_marketing_id = ? AND status = 0 "
				+ "AND link = 'https://example.com/x'", String.class, m);
		// The saved body must carry the tracked link's id in place of the original URL, which must
		// be gone.
		assertThat(blog(m)).contains(link).doesNotContain("https://example.com/x");
		assertThat(held("queue:user-email", m)).singleElement().satisfies(ec -> assertThat(ec.get("configId").getAsString()).isEqualTo(c));
		until(() -> held("queue:email-sender", "try." + id).size() == 1);
		// a marketing that is sending is refused before the trial receiver is saved
		String sending = marketing(u, null, 5);
		assertThat(post("/sender/tryEmailSend", Map.of("userId", u, "emailMarketingId", sending, "email", "try." + id + "@example.com"))
				.get("status").getAsInt()).isEqualTo(1001);
		// The refusal comes before the save, so no status-100 receiver exists for the sending
		// marketing.
		assertThat(receivers(sending, 100)).isZero();
	}

	@Test
	void startMailsSendsTheMarketing() throws Exception {
		String u = user(0), c = sender(u, "mail.example.org", 1000, 0), m = marketing(u, null, 0);
		members(u, m, 61, null);
		dashboard(m, "transaction", 61);
		ok(post("/sender/startMails", Map.of("emailMarketingId", m)));
		// All 61 receivers must reach status 100 and the sender must get its consumer entry before
		// the checks below run.
		until(() -> receivers(m, 100) == 61 && !held("consumers", c).isEmpty());
		assertThat(status(m)).isEqualTo(5);
		assertThat(held("queue:email-sender", m)).hasSize(61);
		// 61 receivers on a sender of no known domain: ceil(61 / 20) = 4 consumers (the level allows 5)
		assertThat(held("consumers", c).get(0).get("consumerPoolSize").getAsInt()).isEqualTo(4);
		assertThat(held("queue:user-email", m).get(0).get("value").getAsLong()).isEqualTo(61);
		// The Redis hash keyed by the marketing holds, under the sender's id, a setting that names
		// its domain.
		assertThat(redis.<String, String>opsForHash().get(m, c)).contains("mail.example.org");
		assertThat(blog(m)).doesNotContain("https://example.com/x");
	}

	@Test
	void scheduleMailRegistersTheSchedule() throws Exception {
		String u = user(0), m = marketing(u, null, 0);
		members(u, m, 2, null);
		// Type 1 is DATE in SchedlueTypeEnum; the checks below expect the receivers saved at
		// status 0, a transaction score of both members, and a registered number equal to the
		// member count.
		ok(post("/sender/scheduleMail", Map.of("userId", u, "emailMarketingId", m, "type", 1, "cron", "0 0 9 * * ?", "source", "web")));
		assertThat(receivers(m, 0)).isEqualTo(2);
		assertThat(score(m, "transaction")).isEqualTo(2);
		JsonObject schedule = stub().getAsJsonObject("schedules").getAsJsonObject(m);
		assertThat(schedule.get("number").getAsInt()).isEqualTo(2);
		assertThat(schedule.get("cron").getAsString()).isEqualTo("0 0 9 * * ?");
		// Status 0 is WAIT, and the marketing itself must move to status 4.
		assertThat(db.queryForMap("SELECT type, status FROM email_marketing_schedule WHERE email_marketing_id = ?", m))
				.containsEntry("type", 1).containsEntry("status", 0);
		assertThat(status(m)).isEqualTo(4);
	}

	@Test
	void refreshScheduleInfoUpdatesTheSchedule() {
		String m = "m" + id;
		db.update("INSERT INTO email_marketing_schedule (email_marketing_id, type, status) VALUES (?, 2, 0)", m);
		// The row has type 2 while the request names no type, so the update must reach the
		// schedule whatever its type.
		ok(post("/sender/refreshScheduleInfo", Map.of("emailMarketingId", m, "status", 2, "message", "revoked")));
		assertThat(db.queryForMap("SELECT status, message FROM email_marketing_schedule WHERE email_marketing_id = ?", m))
				.containsEntry("status", 2).containsEntry("message", "revoked");
	}

	@Test
	void findPreparingEmailMarketingAnswersAndCachesTheDecryptedSetting() throws Exception {
		String u = user(0), c = sender(u, "mail.example.org", 10, 0), m = marketing(u, null, 0);
		JsonObject data = post("/sender/findPreparingEmailMarketing", Map.of("emailMarketingId", m, "emailConfigId", c))
				.getAsJsonObject("data");
		assertThat(data.getAsJsonObject("emailMarketingInfo").get("content").getAsString()).isEqualTo(HTML);
		// The setting comes back decrypted, showing the domain and the sender's address in plain
		// text, and the same text is cached in Redis.
		assertThat(data.getAsJsonObject("protocol").get("setting").getAsString()).contains("mail.example.org", c + "@example.com");
		assertThat(redis.<String, String>opsForHash().get(m, c)).contains("mail.example.org");
		// a sender that is not the user's is an error, not an empty success
		assertThat(post("/sender/findPreparingEmailMarketing", Map.of("emailMarketingId", m, "emailConfigId", "unknown"))
				.get("status").getAsInt()).isEqualTo(500);
	}

	@Test
	void emailReceiverNumberAnswersTheParam() {
		dashboard("m" + id, "receivers", 7);
		// The answer is the score dashboard stored for that param, read as a long.
		assertThat(post("/sender/emailReceiverNumber", Map.of("emailMarketingId", "m" + id, "param", "receivers"))
				.getAsJsonObject("data").get("value").getAsLong()).isEqualTo(7);
	}

	/** the spread: each sender takes what its quota (maxTransaction less this month's count) leaves */
	@Test
	void findSenderSpreadsTheNumberOverTheQuotas() throws Exception {
		String u = user(0), full = sender(u, "mail.example.org", 5, 5), a = sender(u, "smtp.gmail.com", 10, 8),
				b = sender(u, "mail.example.org", 10, 0);
		// Quota left: the full sender 5 - 5 = 0, the second 10 - 8 = 2, the third 10 - 0 = 10;
		// asking for 5 takes 2 from the second and the remaining 3 from the third, and the full
		// one is left out.
		assertThat(shares(post("/sender/findSender", Map.of("userId", u, "number", 5))))
				.containsExactly(a + ":2:smtp.gmail.com", b + ":3:mail.example.org");
		// a group: only its senders (the full one skipped)
		String g = senderGroup(u, full, b);
		assertThat(shares(post("/sender/findSender", Map.of("userId", u, "groupId", g, "number", 2)))).containsExactly(b + ":2:mail.example.org");
		// what is left this month: a is full now
		assertThat(shares(post("/sender/findSender", Map.of("userId", u, "number", 100)))).containsExactly(b + ":5:mail.example.org");
		// The send counts end at 5 for the full sender, 8 + 2 = 10 for the second and 3 + 2 + 5 =
		// 10 for the third.
		assertThat(db.queryForList("SELECT value FROM user_email_dashboard WHERE user_id = ? AND field = 'send' ORDER BY config_id",
				Long.class, u)).containsExactly(5L, 10L, 10L);
	}

	@Test
	void assetManagementQueuesTheRequest() {
		ok(post("/sender/assetManagement", Map.of("userId", "u" + id, "field", "last_send_num", "number", 5)));
		JsonObject asset = held("queue:user-asset", "u" + id).get(0);
		// The request reaches the user-asset queue with the user id as its group value, so one
		// user's requests share a message group.
		assertThat(asset.get("number").getAsInt()).isEqualTo(5);
		assertThat(asset.getAsJsonObject("queueInfo").get("groupValue").getAsString()).isEqualTo("u" + id);
	}

	@Test
	void updateEmailMarketingStatusSetsStatusAndMemo() {
		String m = marketing("u" + id, null, 5);
		ok(post("/sender/updateEmailMarketingStatus", Map.of("emailMarketingId", m, "status", 7, "memo", "broken")));
		assertThat(db.queryForMap("SELECT status, memo FROM email_marketing WHERE id = ?", m))
				.containsEntry("status", 7).containsEntry("memo", "broken");
	}

	@Test
	void endEmailMarketingFinishesAndGivesBackTheHandlingCounts() {
		String m = marketing("u" + id, null, 5), c = "c" + id;
		redis.opsForHash().put(m, c, "{}");
		redis.opsForHash().put(c, "ekId_" + m, "3");
		ok(post("/sender/endEmailMarketing", Map.of("emailMarketingId", m)));
		// Ending must set status 6, record an end score and send an EC-01-FIX message of -3,
		// giving back the 3 stored under ekId_ plus the marketing id in the sender's hash.
		assertThat(status(m)).isEqualTo(6);
		assertThat(score(m, "end")).isPositive();
		JsonObject fix = held("queue:user-email", m).get(0);
		assertThat(fix.get("type").getAsString()).isEqualTo("EC-01-FIX");
		assertThat(fix.get("value").getAsLong()).isEqualTo(-3);
		// Deletes both Redis keys so later tests start without this marketing's hashes.
		redis.delete(List.of(m, c));
	}

	private String blog(String m) {
		// The body is stored as bytes and decoded with the platform default charset.
		return new String(db.queryForObject("SELECT blog FROM email_marketing WHERE id = ?", byte[].class, m));
	}

	private static List<String> shares(JsonObject response) {
		// Flattens each share in data to id:times:domain, so one containsExactly checks order,
		// counts and domains together.
		return response.getAsJsonArray("data").asList().stream().map(e -> e.getAsJsonObject())
				.map(o -> o.get("id").getAsString() + ":" + o.get("times").getAsLong() + ":" + o.get("domain").getAsString()).toList();
	}
}
