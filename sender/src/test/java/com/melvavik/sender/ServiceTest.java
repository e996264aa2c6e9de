package com.melvavik.sender;

import static org.assertj.core.api.Assertions.fail;

import com.common.object.util.SystemEnv;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvavik.email.sender.MailConfiguration;
import com.melvavik.sender.utils.MelvavikEncrypt;

import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPKeyPair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/** The service on port 18080 with the real MariaDB, Redis and stand-in (8090); the shared fixture and HTTP helpers. */
@SpringBootTest(webEnvironment = WebEnvironment.DEFINED_PORT, properties = "server.port=18080")
public abstract class ServiceTest {

	public static final String PASS = "pass phrase";
	public static final byte[] PUBLIC_KEY, SECRET_KEY;
	static final String HTML = "<html><body><p>Hi</p><a href=\"https://example.com/x\">x</a></body></html>";
	/**
	 * Pinned to HTTP/1.1 for every request to both servers.
	 */
	static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	static {
		try {
			RSAKeyPairGenerator rsa = new RSAKeyPairGenerator();
			// 2048-bit RSA, exponent 65537, prime certainty 12. Built once per JVM, so every test
			// and PlainRulesTest share the pair.
			rsa.init(new RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), new SecureRandom(), 2048, 12));
			BcPGPKeyPair pair = new BcPGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, rsa.generateKeyPair(), new Date());
			PGPDigestCalculator sha1 = new BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1);
			// The secret key is locked with AES-256 under PASS; decryption needs PASS.
			PGPKeyRingGenerator rings = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, pair, "test", sha1,
					null, null, new BcPGPContentSignerBuilder(PublicKeyAlgorithmTags.RSA_GENERAL, HashAlgorithmTags.SHA256),
					new BcPBESecretKeyEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256, sha1).build(PASS.toCharArray()));
			PUBLIC_KEY = rings.generatePublicKeyRing().getEncoded();
			SECRET_KEY = rings.generateSecretKeyRing().getEncoded();
		} catch (Exception e) {
			// Any failure here stops the class from loading, and every test with it.
			throw new ExceptionInInitializerError(e);
		}
	}

	@Autowired
	@Qualifier("jdbcTemplateWriter")
	protected JdbcTemplate db;
	@Autowired
	protected StringRedisTemplate redis;

	/** unique per test: every row of a test is keyed by it */
	protected final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	/**
	 * Counts the rows made in this test. JUnit makes a new instance per test by default, so it
	 * restarts at 0, and id keeps the names unique.
	 */
	private int n;

	protected String next(String prefix) {
		return prefix + id + (++n);
	}

	// ---- rows

	protected String user(long lastSendNum) {
		String u = "u" + id;
		// The user carries SECRET_KEY and PASS, so settings encrypted with PUBLIC_KEY can be
		// decrypted for that user.
		db.update("INSERT INTO user_info (id, name, email, secret_key, secret_code) VALUES (?, 'User', ?, ?, ?)", u,
				u + "@example.com", SECRET_KEY, PASS);
		db.update("INSERT INTO user_dashboard (user_id, field, value) VALUES (?, 'last_send_num', ?)", u, lastSendNum);
		return u;
	}

	/** a sender of the user whose setting has the host, with what it already sent this month */
	protected String sender(String user, String host, int maxTransaction, long sentThisMonth) throws Exception {
		String c = next("c");
		String setting = SystemEnv.GSON.toJson(MailConfiguration.builder().host(host).port(25).protocol("smtp")
				.isAuth(true).username("me").password("pw").build());
		// create_time is offset by n seconds, so senders order as they were created even within
		// one millisecond.
		db.update("INSERT INTO email_config (id, user_id, sender, email, encrypt_setting, max_transaction, create_time) "
				+ "VALUES (?, ?, ?, ?, ?, ?, NOW(3) + INTERVAL ? SECOND)", c, user, "Sender " + c, c + "@example.com",
				MelvavikEncrypt.getInstance().encryptSetting(PUBLIC_KEY, setting), maxTransaction, n);
		// A row for the current month ("%Y-%m"), only when something was sent; with none the whole
		// quota is left.
		if (sentThisMonth > 0)
			db.update("INSERT INTO user_email_dashboard (user_id, config_id, field, month, value) "
					+ "VALUES (?, ?, 'send', DATE_FORMAT(CURRENT_DATE, '%Y-%m'), ?)", user, c, sentThisMonth);
		return c;
	}

	protected String senderGroup(String user, String... configs) {
		String g = next("pg");
		db.update("INSERT INTO protocol_group (id, user_id, name) VALUES (?, ?, 'group')", g, user);
		for (String c : configs)
			db.update("INSERT INTO protocol_group_config (group_id, config_id) VALUES (?, ?)", g, c);
		return g;
	}

	protected String marketing(String user, String senderGroup, int status) {
		String m = next("m");
		db.update("INSERT INTO email_marketing (id, user_id, title, content, blog, sender_group_id, status) VALUES (?, ?, 'T', ?, ?, ?, ?)",
				m, user, HTML, HTML.getBytes(StandardCharsets.UTF_8), senderGroup, status);
		return m;
	}

	/** a receiver group of that many members (with the birth given, or none), linked to the marketing if any */
	protected String members(String user, String marketing, int count, String birth) {
		String g = next("rg");
		db.update("INSERT INTO receiver_group (id, user_id, name) VALUES (?, ?, 'receivers')", g, user);
		List<Object[]> rows = new ArrayList<>();
		for (int i = 0; i < count; i++)
			rows.add(new Object[] { g + "-" + i, g, "r" + i + "." + g + "@example.com", birth });
		db.batchUpdate("INSERT INTO receiver_group_member (id, group_id, email, name, birth) VALUES (?, ?, ?, 'R', ?)", rows);
		if (marketing != null)
			db.update("INSERT INTO email_marketing_receiver_group (email_marketing_id, group_id) VALUES (?, ?)", marketing, g);
		return g;
	}

	protected String receiver(String user, String marketing, int status) {
		String r = next("r");
		db.update("INSERT INTO email_marketing_receiver (id, email_marketing_id, user_id, email, status) VALUES (?, ?, ?, ?, ?)",
				r, marketing, user, r + "@example.com", status);
		return r;
	}

	protected void dashboard(String marketing, String param, double score) {
		db.update("INSERT INTO email_marketing_dashboard (email_marketing_id, param, score) VALUES (?, ?, ?)", marketing,
				param, score);
	}

	// ---- reads

	protected int status(String marketing) {
		return db.queryForObject("SELECT status FROM email_marketing WHERE id = ?", Integer.class, marketing);
	}

	protected int receivers(String marketing, int status) {
		return db.queryForObject("SELECT COUNT(*) FROM email_marketing_receiver WHERE email_marketing_id = ? AND status = ?",
				Integer.class, marketing, status);
	}

	protected Double score(String marketing, String param) {
		List<Double> l = db.queryForList("SELECT score FROM email_marketing_dashboard WHERE email_marketing_id = ? AND param = ?",
				Double.class, marketing, param);
		// null, not 0, when no row exists.
		return l.isEmpty() ? null : l.get(0);
	}

	// ---- HTTP

	/** POSTs the body (JSON text, or an object turned into JSON) to the service; answers its ResponseMessage */
	protected static JsonObject post(String path, Object body) {
		// A String goes as is, so the checks can be sent partial JSON; any other object is turned
		// into JSON with Gson.
		return http("http://localhost:18080" + path, body instanceof String s ? s : SystemEnv.GSON.toJson(body));
	}

	protected static JsonObject stub() {
		return http("http://localhost:8090/", null);
	}

	/** what the stand-in holds under the field ("queue:name" for a queue) that mentions the mark; queue messages unwrapped */
	protected static List<JsonObject> held(String field, String mark) {
		JsonObject all = stub();
		// "queue:" is 6 characters; queues sit under "queues", other fields at the top level.
		JsonElement items = field.startsWith("queue:") ? all.getAsJsonObject("queues").get(field.substring(6)) : all.get(field);
		List<JsonObject> out = new ArrayList<>();
		if (items != null)
			for (JsonElement e : items.getAsJsonArray())
				if (e.toString().contains(mark)) {
					JsonObject o = e.getAsJsonObject();
					// A queue item holds its payload as a JSON string; it is parsed and given the
					// item's queueInfo.
					if (o.has("message")) {
						JsonObject m = JsonParser.parseString(o.get("message").getAsString()).getAsJsonObject();
						m.add("queueInfo", o.get("queueInfo"));
						o = m;
					}
					out.add(o);
				}
		return out;
	}

	static JsonObject http(String url, String body) {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
				.header("Accept", "application/json");
		try {
			String text = HTTP.send((body == null ? b.GET() : b.POST(BodyPublishers.ofString(body))).build(),
					BodyHandlers.ofString()).body();
			return JsonParser.parseString(text).getAsJsonObject();
		} catch (Exception e) {
			// Unchecked, so callers need not declare it; the URL is kept in the message.
			throw new IllegalStateException(url, e);
		}
	}

	protected static void ok(JsonObject response) {
		if (response.get("status").getAsInt() != 0)
			fail("not status 0: " + response);
	}

	/** waits up to 10 s for the async work */
	protected static void until(BooleanSupplier done) throws InterruptedException {
		// 100 polls × 100 ms = 10 s.
		for (int i = 0; i < 100; i++) {
			if (done.getAsBoolean())
				return;
			Thread.sleep(100);
		}
		fail("not reached in 10 s");
	}
}
