package com.melvavik.mailbox.dao.manager;

import com.melvavik.mailbox.bean.dao.user.dashboard.UserEmailDashboard;

import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * [Description]
 * The dashboard of the sender configurations of a user: a value per (user, configuration, field, month).
 *
 */
@Component
public class UserEmailDashboardManager {

	/**
	 * The month is taken from the database's current date as "YYYY-MM", so each new month starts a
	 * new row and values within a month accumulate.
	 */
	private static final String ADD = "INSERT INTO user_email_dashboard (user_id, config_id, field, month, value) "
			+ "VALUES (?, ?, ?, DATE_FORMAT(CURRENT_DATE, '%Y-%m'), ?) "
			+ "ON DUPLICATE KEY UPDATE value = value + VALUES(value)";

	@Autowired
	@Qualifier("jdbcTemplateWriter")
	private JdbcTemplate jdbcTemplateWriter;

	/**
	 * adds the times to the field of the sender configuration of the user this month
	 */
	public int buildUserEmailDashboard(UserEmailDashboard dashboard) throws SQLException, Exception {
		int rows = jdbcTemplateWriter.update(ADD, dashboard.getUserId(), dashboard.getConfigId(), dashboard.getField(),
				dashboard.getTimes());
		// MySQL reports 1 for an insert and 2 for an update, and both map to 1 here.
		return rows > 0 ? 1 : 0;
	}

}
