package com.melvavik.mailbox.dao.manager;

import com.melvavik.mailbox.bean.api.request.protocol.UserEmailConfigInProtocolGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

/**
 * [Description]
 * The protocol groups of the sender configurations.
 *
 */
@Component
public class ProtocolGroupManager {

	/**
	 * times is this month's count of the given field; no dashboard row gives 0.
	 */
	private static final String SENDABLE = "SELECT c.id, c.sender, c.email, c.encrypt_setting, c.max_transaction, "
			+ "COALESCE(d.value, 0) AS times FROM email_config c ";

	/**
	 * These placeholders come after the one the group JOIN adds, so the bind order is groupId,
	 * field, userId, protocolType.
	 */
	private static final String SENDABLE_DASHBOARD = "LEFT JOIN user_email_dashboard d ON d.user_id = c.user_id "
			+ "AND d.config_id = c.id AND d.field = ? AND d.month = DATE_FORMAT(CURRENT_DATE, '%Y-%m') "
			+ "WHERE c.user_id = ? AND c.protocol_type = ? AND c.status = 1 ORDER BY c.create_time, c.id";

	private static final String LIST_MY_SENDABLE = SENDABLE + SENDABLE_DASHBOARD;

	/**
	 * The join keeps only configs in the group, and c.user_id still limits them to the user.
	 */
	private static final String LIST_MY_GROUP_SENDABLE = SENDABLE
			+ "JOIN protocol_group_config pg ON pg.config_id = c.id AND pg.group_id = ? " + SENDABLE_DASHBOARD;

	private static final String FIND_GROUP_ID = "SELECT sender_group_id FROM email_marketing WHERE id = ?";

	/**
	 * max_transaction and times are read as long, so a SQL NULL becomes 0.
	 */
	private static final RowMapper<UserEmailConfigInProtocolGroup> MAPPER = (rs, rowNum) -> UserEmailConfigInProtocolGroup
			.builder().id(rs.getString("id")).sender(rs.getString("sender")).email(rs.getString("email"))
			.esetting(rs.getBytes("encrypt_setting")).maxTransaction(rs.getLong("max_transaction"))
			.times(rs.getLong("times")).build();

	@Autowired
	@Qualifier("jdbcTemplateReader")
	private JdbcTemplate jdbcTemplateReader;

	/**
	 * @param userId
	 * @param field
	 *            the field of the user email dashboard counted as times (this month)
	 * @param protocolType
	 * @return all the usable sender configurations of the user
	 */
	public List<UserEmailConfigInProtocolGroup> listMySendable(final String userId, final String field,
			int protocolType) throws SQLException, Exception {
		// The bind order matches the placeholders, with field first because of the dashboard join.
		return new ArrayList<>(jdbcTemplateReader.query(LIST_MY_SENDABLE, MAPPER, field, userId, protocolType));
	}

	/**
	 * @return the usable sender configurations of the user in the group
	 */
	public List<UserEmailConfigInProtocolGroup> listMyGroupSendable(final String userId, final String field,
			int protocolType, final String groupId) throws SQLException, Exception {
		return new ArrayList<>(
				jdbcTemplateReader.query(LIST_MY_GROUP_SENDABLE, MAPPER, groupId, field, userId, protocolType));
	}

	/**
	 * @return the id of the sender group of the email marketing, null when none
	 */
	public String findGroupIdByMarketingId(final String emailMarketingId) throws SQLException, Exception {
		List<String> list = jdbcTemplateReader.queryForList(FIND_GROUP_ID, String.class, emailMarketingId);
		// An unknown marketing gives null, and so does a marketing row whose sender_group_id is
		// null.
		return list.isEmpty() ? null : list.get(0);
	}

}
