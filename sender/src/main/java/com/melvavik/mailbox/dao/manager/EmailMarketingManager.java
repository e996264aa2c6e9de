package com.melvavik.mailbox.dao.manager;

import com.melvavik.mailbox.bean.api.request.mail.EmailMarketingStatus;
import com.melvavik.mailbox.bean.api.response.email.EmailMarketingInfo;
import com.melvavik.mailbox.bean.api.response.email.MarketingReceiver;
import com.melvavik.mailbox.bean.dao.email.UserEmailConfiguration;
import com.melvavik.mailbox.bean.receiver.EmailReceiver;
import com.melvavik.mailbox.config.EmailMarketingReceiverStatus;
import com.melvavik.mailbox.config.EmailMarketingReceiverType;
import com.melvavik.mailbox.config.EmailMarketingStatusEnum;
import com.melvavik.mailbox.config.UserEmailDashboardEnum;
import com.melvavik.sender.config.SchedlueTypeEnum;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

/**
 * [Description]
 * The email marketings, their receivers and the sender configurations of their groups.
 *
 */
@Component
public class EmailMarketingManager {

	/** an email marketing without a schedule row is sent like a DATE schedule */
	private static final int DEFAULT_SCHEDULE_TYPE = SchedlueTypeEnum.DATE.getStatus();

	/**
	 * The LEFT JOIN keeps marketings that have no schedule row. For them, the type falls back to
	 * DEFAULT_SCHEDULE_TYPE, bound as the first parameter, and the number falls back to 0. Several
	 * schedule rows would give several rows, and only the first is used.
	 */
	private static final String FIND_EMAIL_MARKETING = "SELECT m.id, m.user_id, m.status, m.content, m.blog, "
			+ "COALESCE(s.type, ?) AS schedule_type, COALESCE(s.number, 0) AS schedule_number "
			+ "FROM email_marketing m LEFT JOIN email_marketing_schedule s ON s.email_marketing_id = m.id "
			+ "WHERE m.id = ?";

	private static final String FIND_SCHEDULE_TYPE = "SELECT s.type FROM email_marketing_schedule s "
			+ "WHERE s.email_marketing_id = ?";

	/**
	 * The count is zero unless the marketing itself has the given type and status, so a marketing
	 * in another status reads as having nothing in flight.
	 */
	private static final String COUNT_SENDING = "SELECT COUNT(*) FROM email_marketing_receiver r "
			+ "JOIN email_marketing m ON m.id = r.email_marketing_id "
			+ "WHERE m.id = ? AND m.type = ? AND m.status = ? AND r.status = ?";

	// a marketing that is already sending is not set to sending again (BulkEmailHandler then gets 0)
	private static final String UPDATE_STATUS = "UPDATE email_marketing SET status = ?, memo = ? "
			+ "WHERE id = ? AND NOT (status = ? AND ? = ?)";

	private static final String UPDATE_BLOG = "UPDATE email_marketing SET blog = ? WHERE id = ?";

	/**
	 * A member listed in several groups, or listed twice, becomes one receiver. Rows are grouped
	 * by email, and MIN picks name, birth and gender separately, so the three values may come from
	 * different member rows. NOT EXISTS skips emails that are already receivers of this type, so
	 * running this again adds only the new ones.
	 */
	private static final String SAVE_RECEIVER_BY_GROUP = "INSERT INTO email_marketing_receiver "
			+ "(id, email_marketing_id, user_id, type, email, name, birth, gender, status, memo) "
			+ "SELECT REPLACE(UUID(), '-', ''), m.id, m.user_id, ?, g.email, g.name, g.birth, g.gender, ?, ? "
			+ "FROM email_marketing m JOIN ("
			+ "SELECT mem.email AS email, MIN(mem.name) AS name, DATE_FORMAT(MIN(mem.birth), '%Y-%m-%d') AS birth, "
			+ "MIN(mem.gender) AS gender FROM email_marketing_receiver_group mg "
			+ "JOIN receiver_group_member mem ON mem.group_id = mg.group_id "
			+ "WHERE mg.email_marketing_id = ? GROUP BY mem.email) g "
			+ "WHERE m.id = ? AND NOT EXISTS (SELECT 1 FROM email_marketing_receiver r "
			+ "WHERE r.email_marketing_id = m.id AND r.email = g.email AND r.type = ?)";

	/**
	 * Selecting from email_marketing inserts nothing when the marketing is not the user's;
	 * saveMarketingReceiver reports that case as null.
	 */
	private static final String SAVE_RECEIVER = "INSERT INTO email_marketing_receiver "
			+ "(id, email_marketing_id, user_id, type, email, name, birth, gender, status, memo) "
			+ "SELECT ?, m.id, m.user_id, ?, ?, ?, ?, ?, ?, ? FROM email_marketing m WHERE m.id = ? AND m.user_id = ?";

	/**
	 * This is an inner join, so a receiver whose marketing row is gone yields no row.
	 */
	private static final String FIND_RECEIVER = "SELECT r.id, r.email, r.name, r.status, r.email_marketing_id, "
			+ "m.status AS email_marketing_status FROM email_marketing_receiver r "
			+ "JOIN email_marketing m ON m.id = r.email_marketing_id WHERE r.id = ?";

	/**
	 * This sets the result unconditionally, unlike UPDATE_RECEIVER_STATUS, which leaves successful
	 * receivers alone.
	 */
	private static final String UPDATE_RECEIVER_RESULT = "UPDATE email_marketing_receiver "
			+ "SET status = ?, memo = ?, email_config_id = ?, expense = ? WHERE id = ?";

	// a receiver already sent successfully keeps its status
	private static final String UPDATE_RECEIVER_STATUS = "UPDATE email_marketing_receiver "
			+ "SET email_config_id = ?, status = ?, memo = ? WHERE id = ? AND status <> ?";

	/**
	 * diff is the room left this month. For example, a max of 1000 with 250 counted gives 750. No
	 * dashboard row counts as 0, and the result can go negative.
	 */
	private static final String CONFIG_COLUMNS = "SELECT c.id, c.encrypt_setting, c.max_transaction, "
			+ "c.max_transaction - COALESCE(d.value, 0) AS diff ";

	/**
	 * Only this month's row of the given field matches, judged by the database's current date, so
	 * the counts start again each calendar month.
	 */
	private static final String CONFIG_DASHBOARD = "LEFT JOIN user_email_dashboard d ON d.user_id = c.user_id "
			+ "AND d.config_id = c.id AND d.field = ? AND d.month = DATE_FORMAT(CURRENT_DATE, '%Y-%m') ";

	/**
	 * Returns only active configs (status 1) of the marketing's owner that are in its sender
	 * group, oldest first. The id breaks ties so the order is stable.
	 */
	private static final String LIST_GROUP_CONFIG = CONFIG_COLUMNS + "FROM email_marketing m "
			+ "JOIN protocol_group_config pg ON pg.group_id = m.sender_group_id "
			+ "JOIN email_config c ON c.id = pg.config_id AND c.user_id = m.user_id " + CONFIG_DASHBOARD
			+ "WHERE m.id = ? AND c.protocol_type = ? AND c.status = 1 ORDER BY c.create_time, c.id";

	/**
	 * Returns any active config of the owner, ignoring the sender group: the oldest one.
	 */
	private static final String FIND_ONE_CONFIG = CONFIG_COLUMNS + "FROM email_marketing m "
			+ "JOIN email_config c ON c.user_id = m.user_id " + CONFIG_DASHBOARD
			+ "WHERE m.id = ? AND c.protocol_type = ? AND c.status = 1 ORDER BY c.create_time, c.id LIMIT 1";

	private static final RowMapper<MarketingReceiver> RECEIVER_MAPPER = (rs, rowNum) -> MarketingReceiver.builder()
			.id(rs.getString("id")).email(rs.getString("email")).name(rs.getString("name"))
			.status(rs.getInt("status")).emailMarketingId(rs.getString("email_marketing_id"))
			.emailMarketingStatus(rs.getInt("email_marketing_status")).build();

	/**
	 * getInt turns a SQL NULL diff, as from a null max_transaction, into 0.
	 */
	private static final RowMapper<UserEmailConfiguration> CONFIG_MAPPER = (rs, rowNum) -> UserEmailConfiguration
			.builder().id(rs.getString("id")).encryptSetting(rs.getBytes("encrypt_setting"))
			.maxTransaction(rs.getInt("max_transaction")).diff(rs.getInt("diff")).build();

	@Autowired
	@Qualifier("jdbcTemplateWriter")
	private JdbcTemplate jdbcTemplateWriter;

	@Autowired
	@Qualifier("jdbcTemplateReader")
	private JdbcTemplate jdbcTemplateReader;

	/**
	 * @param emailMarketingId
	 * @return the email marketing with its content, its blog (the content with tracked links) and its schedule, null when unknown
	 */
	public EmailMarketingInfo findEmailMarketing(final String emailMarketingId) throws SQLException, Exception {
		List<EmailMarketingInfo> list = jdbcTemplateReader.query(FIND_EMAIL_MARKETING, (rs, rowNum) -> {
			return EmailMarketingInfo.builder().id(rs.getString("id")).userId(rs.getString("user_id"))
					.status(rs.getInt("status")).blog(rs.getBytes("blog")).content(rs.getString("content"))
					.scheduleType(rs.getInt("schedule_type")).scheduleNumber(rs.getLong("schedule_number")).build();
		}, DEFAULT_SCHEDULE_TYPE, emailMarketingId);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * @param emailMarketingId
	 * @return the schedule type of the email marketing, DATE when it has no schedule
	 */
	public int findEmailMarketingScheduleType(final String emailMarketingId) {
		List<Integer> list = jdbcTemplateReader.queryForList(FIND_SCHEDULE_TYPE, Integer.class, emailMarketingId);
		// A null type is treated the same as having no schedule row.
		return (list.isEmpty() || list.get(0) == null) ? DEFAULT_SCHEDULE_TYPE : list.get(0);
	}

	/**
	 * @param emailMarketingId
	 * @param type
	 *            type of the email marketing
	 * @param status
	 *            status of the email marketing
	 * @return the number of its receivers still handling (being sent) when the email marketing is of that type
	 *         and in that status
	 */
	public long countSendingEmailByEmailMarketing(final String emailMarketingId, int type, int status) {
		Long count = jdbcTemplateReader.queryForObject(COUNT_SENDING, Long.class, emailMarketingId, type, status,
				EmailMarketingReceiverStatus.HANDLING.getStatus());
		// COUNT(*) always yields one row; the null check only guards the boxed Long.
		return count == null ? 0 : count;
	}

	/**
	 * @return the number of rows changed: 1, or 0 for an unknown id or a marketing already sending that is set
	 *         to sending
	 */
	public int updateEmailMarketingStatus(final String emailMarketingId, int status, String memo)
			throws SQLException, Exception {
		// The status is bound twice. The guard "status = SENDING AND new status = SENDING" blocks
		// only setting SENDING again. For example, SENDING to FINISH_SEND still goes through.
		int sending = EmailMarketingStatusEnum.SENDING.getStatus();
		return jdbcTemplateWriter.update(UPDATE_STATUS, status, memo, emailMarketingId, sending, status, sending);
	}

	public int updateEmailMarketingBlog(final String emailMarketingId, String html) throws SQLException, Exception {
		// The blog is stored as UTF-8 bytes, and findEmailMarketing returns those raw bytes, so
		// readers must decode them as UTF-8. A null html clears the blog.
		return jdbcTemplateWriter.update(UPDATE_BLOG, html == null ? null : html.getBytes(StandardCharsets.UTF_8),
				emailMarketingId);
	}

	/**
	 * makes the members of the receiver groups of the email marketing its receivers of the given type, once each
	 * 
	 * @return the number of receivers added
	 */
	public int saveEmailMarketingReceiverByEmailGroup(final String emailMarketingId, int type)
			throws SQLException, Exception {
		// emailMarketingId is bound twice: once to pick its groups and once to pick the marketing
		// row. The type is bound both for the new rows and for the duplicate check.
		return jdbcTemplateWriter.update(SAVE_RECEIVER_BY_GROUP, type, EmailMarketingReceiverStatus.INIT.getStatus(),
				EmailMarketingReceiverStatus.INIT.getMessage(), emailMarketingId, emailMarketingId, type);
	}

	/**
	 * saves one receiver of the email marketing of the user
	 * 
	 * @return the id of the receiver, null when the email marketing is not the user's
	 */
	public String saveMarketingReceiver(final String userId, final String emailMarketingId,
			EmailMarketingReceiverStatus status, EmailReceiver receiver) throws SQLException, Exception {
		// The id is made here rather than by the database, so it can be returned without reading
		// it back.
		String id = UUID.randomUUID().toString().replace("-", "");
		int rows = jdbcTemplateWriter.update(SAVE_RECEIVER, id, EmailMarketingReceiverType.NORMAL.getType(),
				receiver.getEmail(), receiver.getName(), receiver.getBirth(), receiver.getGender(), status.getStatus(),
				status.getMessage(), emailMarketingId, userId);
		// 0 rows means the marketing is unknown or owned by another user.
		return rows == 1 ? id : null;
	}

	/**
	 * @return the receiver with its status and the status of its email marketing, null when unknown
	 */
	public MarketingReceiver findMarketingReceiverById(final String marketingReceiverId)
			throws SQLException, Exception {
		List<MarketingReceiver> list = jdbcTemplateReader.query(FIND_RECEIVER, RECEIVER_MAPPER, marketingReceiverId);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * records the result of a receiver (by marketingReceiverId): status, memo, emailConfigId, expense
	 */
	public int updateMarketingReceiverStatus(EmailMarketingStatus emailMarketingStatus)
			throws SQLException, Exception {
		// Unlike the overload below, this also overwrites a SUCCESS status.
		return jdbcTemplateWriter.update(UPDATE_RECEIVER_RESULT, emailMarketingStatus.getStatus(),
				emailMarketingStatus.getMemo(), emailMarketingStatus.getEmailConfigId(),
				emailMarketingStatus.getExpense(), emailMarketingStatus.getMarketingReceiverId());
	}

	/**
	 * sets the sender configuration and the status of a receiver not yet sent successfully
	 */
	public int updateMarketingReceiverStatus(final String emailConfigId, final String marketingReceiverId, int status,
			String memo) throws SQLException, Exception {
		// SUCCESS is bound for the "status <> ?" guard, so for a receiver already sent
		// successfully this returns 0 and changes nothing.
		return jdbcTemplateWriter.update(UPDATE_RECEIVER_STATUS, emailConfigId, status, memo, marketingReceiverId,
				EmailMarketingReceiverStatus.SUCCESS.getStatus());
	}

	/**
	 * @return the usable sender configurations of the sender group of the email marketing (a mutable list)
	 */
	public List<UserEmailConfiguration> listEmailProtocolGroupByMarketingId(final String emailMarketingId,
			int protocolType) throws SQLException, Exception {
		// The result is copied so that callers may add to or remove from the list.
		return new ArrayList<>(jdbcTemplateReader.query(LIST_GROUP_CONFIG, CONFIG_MAPPER,
				UserEmailDashboardEnum.SEND.getParam(), emailMarketingId, protocolType));
	}

	/**
	 * @return one usable sender configuration of the user of the email marketing, null when none
	 */
	public UserEmailConfiguration findOneEmailConfigSenderByMarketingId(final String emailMarketingId,
			int protocolType) throws SQLException, Exception {
		// Only the oldest of the owner's active configs is returned.
		List<UserEmailConfiguration> list = jdbcTemplateReader.query(FIND_ONE_CONFIG, CONFIG_MAPPER,
				UserEmailDashboardEnum.SEND.getParam(), emailMarketingId, protocolType);
		return list.isEmpty() ? null : list.get(0);
	}

}
