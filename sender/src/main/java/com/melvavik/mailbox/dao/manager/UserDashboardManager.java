package com.melvavik.mailbox.dao.manager;

import com.melvavik.mailbox.bean.dao.user.dashboard.UserDashboard;

import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * [Description]
 * The dashboard of a user: a value per (user, field).
 *
 */
@Component
public class UserDashboardManager {

	/**
	 * Positive amounts create the row or add to it, so repeated calls accumulate.
	 */
	private static final String ADD = "INSERT INTO user_dashboard (user_id, field, value) VALUES (?, ?, ?) "
			+ "ON DUPLICATE KEY UPDATE value = value + VALUES(value)";

	// charges only where enough is left (and something is left: charging 0 of nothing is refused too)
	private static final String CHARGE = "UPDATE user_dashboard SET value = value + ? "
			+ "WHERE user_id = ? AND field = ? AND value + ? >= 0 AND value > 0";

	@Autowired
	@Qualifier("jdbcTemplateWriter")
	private JdbcTemplate jdbcTemplateWriter;

	/**
	 * adds the times (negative to charge) to the field of the user
	 * 
	 * @param dashboard
	 * @param emailMarketingId
	 *            the email marketing charged for
	 * @return 1, or 0 where the user has not enough left (the value would go below 0, or nothing is left)
	 */
	public int buildUserEmailDashboard(UserDashboard dashboard, final String emailMarketingId)
			throws SQLException, Exception {
		long times = dashboard.getTimes();
		// Zero goes to the charge path, so a zero call never creates a row.
		if (times > 0) {
			jdbcTemplateWriter.update(ADD, dashboard.getUserId(), dashboard.getField(), times);
			return 1;
		}
		// times is bound twice: once to change the value and once to check the result. For
		// example, value 5 with times -3 leaves 2, while times -6 changes nothing and returns 0. A
		// missing row also returns 0.
		int rows = jdbcTemplateWriter.update(CHARGE, times, dashboard.getUserId(), dashboard.getField(), times);
		return rows > 0 ? 1 : 0;
	}

}
