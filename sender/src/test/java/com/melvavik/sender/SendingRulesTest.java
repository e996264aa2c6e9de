package com.melvavik.sender;

import static org.assertj.core.api.Assertions.assertThat;

import com.melvavik.feign.mailbox.EppFeign;
import com.melvavik.mailbox.bean.api.request.producer.MailSenderMessage;
import com.melvavik.mailbox.bean.api.response.email.MarketingReceiver;
import com.melvavik.mailbox.bean.api.response.email.MarketingReceiverInfo;
import com.melvavik.mailbox.bean.api.response.user.email.EmailSendableConfig;
import com.melvavik.sender.logical.email.MailBulkSender;
import com.melvavik.sender.logical.email.MailReceiver;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/** The rules under the sending endpoints, and the checks of the logicals. */
class SendingRulesTest extends ServiceTest {

	@Autowired
	private MailReceiver mailReceiver;
	@Autowired
	private MailBulkSender mailBulkSender;

	/** the queue group: a known domain's group, else the sender id when the consumers pass the level's 5 threads, else MANUAL */
	@Test
	void mailReceiverGroupsTheQueue() throws Exception {
		String u = user(0);
		assertThat(queuedGroup(u, "mail.example.org", 100)).isEqualTo("MANUAL"); // ceil(100 / 20) = 5 consumers
		assertThat(queuedGroup(u, "mail.example.org", 101)).isEqualTo("SENDER"); // 6 consumers
		assertThat(queuedGroup(u, "smtp.gmail.com", 101)).isEqualTo("gmail.com");
		assertThat(queuedGroup(u, "smtp.gmail.com", 1)).isEqualTo("gmail.com");
	}

	/** a DAILY schedule sends its number of receivers at a time */
	@Test
	void startMailsSendsOnlyTheDailyNumber() throws Exception {
		String u = user(0), m = marketing(u, null, 0);
		sender(u, "mail.example.org", 100, 0);
		members(u, m, 3, null);
		// Type 2 with number 2: one start sends 2 of the 3 members and leaves 1 at status 0.
		ok(post("/sender/scheduleMail", Map.of("userId", u, "emailMarketingId", m, "type", 2, "number", 2, "cron", "0 0 9 * * ?")));
		ok(post("/sender/startMails", Map.of("emailMarketingId", m)));
		until(() -> receivers(m, 100) == 2 && !held("queue:user-email", m).isEmpty());
		assertThat(receivers(m, 0)).isEqualTo(1);
		assertThat(held("queue:email-sender", m)).hasSize(2);
		assertThat(status(m)).isEqualTo(5);
	}

	/** no receivers left: finished (the DAILY schedule revoked), and not made abnormal by the MAIL_SENT_ALL check */
	@Test
	void startMailsWithNoReceiversLeftRevokesADailySchedule() throws Exception {
		String u = user(0), date = marketing(u, null, 0), daily = marketing(u, null, 0);
		sender(u, "mail.example.org", 100, 0);
		// date has a transaction score but no receivers; daily's only receiver is set to 200
		// below, so neither has receivers left.
		dashboard(date, "transaction", 1);
		members(u, daily, 1, null);
		ok(post("/sender/scheduleMail", Map.of("userId", u, "emailMarketingId", daily, "type", 2, "number", 1, "cron", "0 0 9 * * ?")));
		db.update("UPDATE email_marketing_receiver SET status = 200 WHERE email_marketing_id = ?", daily);
		ok(post("/sender/startMails", Map.of("emailMarketingId", date)));
		ok(post("/sender/startMails", Map.of("emailMarketingId", daily)));
		until(() -> stub().get("revoked").toString().contains(daily) && status(date) == 6 && status(daily) == 6);
		assertThat(db.queryForMap("SELECT status, message FROM email_marketing_schedule WHERE email_marketing_id = ?", daily))
				.containsEntry("status", 1).containsEntry("message", "Revoke");
		// Gives a late status or memo change time to land before the memos are checked.
		Thread.sleep(500);
		assertThat(db.queryForList("SELECT memo FROM email_marketing WHERE id IN (?, ?) AND status = 6", String.class, date, daily))
				.containsExactly("Finish send", "Finish send");
	}

	/** a queue that is down: each message is tried 3 times on its own count, then its receiver is in error and counted */
	@Test
	void mailBulkSenderRecordsEachFailedMessage() throws Exception {
		String u = user(0), m = marketing(u, null, 5);
		Map<String, Integer> tries = new ConcurrentHashMap<>();
		// The field is set on the bean behind any Spring proxy, where sendQueue runs.
		MailBulkSender target = AopTestUtils.getTargetObject(mailBulkSender);
		Object eppFeign = ReflectionTestUtils.getField(target, "eppFeign");
		// Counts the tries per receiver and always throws.
		ReflectionTestUtils.setField(target, "eppFeign", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { EppFeign.class }, (proxy, method, args) -> {
					tries.merge(((MailSenderMessage) args[0]).getReceiverId(), 1, Integer::sum);
					throw new IllegalStateException("queue down");
				}));
		ExecutorService threads = Executors.newFixedThreadPool(4); // several at once, as on the async executor's threads
		try {
			for (int i = 0; i < 4; i++) {
				MailSenderMessage message = MailSenderMessage.builder().receiverId(receiver(u, m, 0)).emailMarketingId(m)
						.emailConfigId("c" + id).build();
				threads.submit(() -> {
					target.sendQueue(message);
					return null;
				});
			}
			threads.shutdown();
			// The result is not checked; an unfinished run fails the assertions below.
			threads.awaitTermination(1, TimeUnit.MINUTES);
		} finally {
			// The context is shared by the test classes, so the real client must come back even if
			// this test fails.
			ReflectionTestUtils.setField(target, "eppFeign", eppFeign);
		}
		// 4 receivers × 3 tries each. Every message keeps its own count while running alongside
		// the others.
		assertThat(tries).hasSize(4).allSatisfy((receiver, times) -> assertThat(times).isEqualTo(3));
		assertThat(receivers(m, 500)).isEqualTo(4);
		assertThat(score(m, "fail")).isEqualTo(4);
	}

	/**
	 * Each row is path, request body and the status the failing check must answer.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', textBlock = """
			/sender/resendEmail                 | {"userId":"u"}                                     | 1002
			/sender/resendEmail                 | {"userId":"u","id":"unknown"}                      | 1001
			/sender/tryEmailSend                | {"userId":"u","emailMarketingId":"m"}              | 1001
			/sender/startMails                  | {}                                                 | 1001
			/sender/startMails                  | {"emailMarketingId":"unknown"}                     | 1002
			/sender/scheduleMail                | {"userId":"u","emailMarketingId":"m"}              | 1001
			/sender/refreshScheduleInfo         | {"status":1}                                       | 1002
			/sender/findPreparingEmailMarketing | {"emailMarketingId":"m"}                           | 1001
			/sender/emailReceiverNumber         | {"emailMarketingId":"m"}                           | 1001
			/sender/findSender                  | {"userId":"u","number":0}                          | 1001
			/sender/findSender                  | {"userId":"unknown","number":1}                    | 1008
			/sender/assetManagement             | {"userId":"u","number":1}                          | 1001
			/sender/updateEmailMarketingStatus  | {"status":1}                                       | 1002
			/event/mailFestivalEvenet           | {"eventId":1}                                      | 1002
			/event/mailBirthEvenet              | {"groupId":"g","birth":"5-17"}                     | 1002
			/event/trigger                      | {}                                                 | 1002
			""")
	void aFailingCheckAnswersItsStatus(String path, String json, int status) {
		assertThat(post(path, json).get("status").getAsInt()).isEqualTo(status);
	}

	/** queues one receiver through a sender of the domain with that total; answers the group (SENDER: the sender id) */
	private String queuedGroup(String user, String domain, int total) throws Exception {
		// Fresh ids per call, so the lookup finds only this receiver.
		String r = next("r"), s = next("s");
		// One sender with times 1; the single receiver is passed in a mutable list.
		mailReceiver.handle(user, "m" + id, List.of(EmailSendableConfig.builder().id(s).domain(domain).times(1L).build()),
				MarketingReceiverInfo.builder().total(total)
						.list(new ArrayList<>(List.of(MarketingReceiver.builder().id(r).email(r + "@example.com").build()))).build());
		until(() -> !held("queue:email-sender", r).isEmpty());
		String group = held("queue:email-sender", r).get(0).getAsJsonObject("queueInfo").get("groupValue").getAsString();
		// The sender id is random, so it is answered as SENDER.
		return group.equals(s) ? "SENDER" : group;
	}
}
