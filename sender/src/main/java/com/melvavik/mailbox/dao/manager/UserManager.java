package com.melvavik.mailbox.dao.manager;

import com.melvavik.mailbox.bean.dao.user.UserLevel;
import com.melvavik.mailbox.bean.dao.user.UserSecretKey;
import com.melvavik.mailbox.config.UserDashboardEnum;

import java.sql.SQLException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * [Description]
 * The users: what they may still send, their level and their secret key.
 *
 */
@Component
public class UserManager {

	private static final String LAST_SENDABLE = "SELECT value FROM user_dashboard WHERE user_id = ? AND field = ?";

	private static final String FIND_LEVEL = "SELECT l.max_mail_thread FROM user_info u "
			+ "JOIN user_level l ON l.level = u.level WHERE u.id = ?";

	private static final String FIND_SECRET_KEY = "SELECT secret_key, secret_code FROM user_info WHERE id = ?";

	@Autowired
	@Qualifier("jdbcTemplateReader")
	private JdbcTemplate jdbcTemplateReader;

	/**
	 * @return the number of mails the user may still send (the LAST_SEND_NUM field), 0 when absent
	 */
	public int myLastSendable(final String userId) throws SQLException, Exception {
		// Read as Long so that a column wider than int can be clamped below.
		List<Long> list = jdbcTemplateReader.queryForList(LAST_SENDABLE, Long.class, userId,
				UserDashboardEnum.LAST_SEND_NUM.getParam());
		// No row and a NULL value both mean nothing is left to send.
		if (list.isEmpty() || list.get(0) == null) {
			return 0;
		}
		long value = list.get(0);
		// Clamped into int range: 3000000000 becomes 2147483647, and -5 becomes 0.
		return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.max(value, 0);
	}

	/**
	 * @return the level of the user, null when the user is unknown
	 */
	public UserLevel findUserLevel(final String userId) throws SQLException, Exception {
		// The inner join also returns nothing, and so null, when the user's level has no
		// user_level row.
		List<UserLevel> list = jdbcTemplateReader.query(FIND_LEVEL,
				(rs, rowNum) -> UserLevel.builder().maxMailThread(rs.getInt("max_mail_thread")).build(), userId);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * @return the PGP secret key of the user and its pass phrase, null when the user is unknown
	 */
	public UserSecretKey findSecretKeyByUserId(final String userId) throws SQLException, Exception {
		// The key is read as raw bytes and its pass phrase as text.
		List<UserSecretKey> list = jdbcTemplateReader.query(FIND_SECRET_KEY, (rs, rowNum) -> UserSecretKey.builder()
				.secretKey(rs.getBytes("secret_key")).secretCode(rs.getString("secret_code")).build(), userId);
		return list.isEmpty() ? null : list.get(0);
	}

}
