package com.melvavik.mailbox.dao.manager;

import com.melvavik.mailbox.bean.dao.email.marketing.dashboard.EmailMarketingDashboard;

import java.sql.SQLException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * [Description]
 * The dashboard of an email marketing: a value per (email marketing, param).
 *
 */
@Component
public class EmailMarketingDashboardManager {

	/**
	 * This upsert relies on a unique key over (email_marketing_id, param); a repeat overwrites the
	 * score.
	 */
	private static final String SET = "INSERT INTO email_marketing_dashboard (email_marketing_id, param, score) "
			+ "VALUES (?, ?, ?) ON DUPLICATE KEY UPDATE score = VALUES(score)";

	/**
	 * Adds to the stored score, or inserts the score when no row exists. For example, 5 and then 3
	 * leaves 8.
	 */
	private static final String INCREMENT = "INSERT INTO email_marketing_dashboard (email_marketing_id, param, score) "
			+ "VALUES (?, ?, ?) ON DUPLICATE KEY UPDATE score = score + VALUES(score)";

	private static final String FIND = "SELECT score FROM email_marketing_dashboard "
			+ "WHERE email_marketing_id = ? AND param = ?";

	@Autowired
	@Qualifier("jdbcTemplateWriter")
	private JdbcTemplate jdbcTemplateWriter;

	@Autowired
	@Qualifier("jdbcTemplateReader")
	private JdbcTemplate jdbcTemplateReader;

	/**
	 * sets the value of the param of the email marketing
	 */
	public int buildUserEmailDashboard(EmailMarketingDashboard dashboard) throws SQLException, Exception {
		int rows = jdbcTemplateWriter.update(SET, dashboard.getEmailMarketingId(), dashboard.getParam(),
				dashboard.getScore());
		// MySQL counts 1 row for an insert and 2 for an update through ON DUPLICATE KEY; both map
		// to 1 here.
		return rows > 0 ? 1 : 0;
	}

	/**
	 * adds the score to the value of the param of the email marketing
	 */
	public int incrementEmailMarketingDashboard(EmailMarketingDashboard dashboard) throws SQLException, Exception {
		int rows = jdbcTemplateWriter.update(INCREMENT, dashboard.getEmailMarketingId(), dashboard.getParam(),
				dashboard.getScore());
		return rows > 0 ? 1 : 0;
	}

	/**
	 * @return the value of the param of the email marketing as a whole number, 0 when absent
	 */
	public long findKeyTimes(final String emailMarketingId, final String param) throws SQLException, Exception {
		List<Double> list = jdbcTemplateReader.queryForList(FIND, Double.class, emailMarketingId, param);
		// A missing row or a null score gives 0. Otherwise the score is rounded, so 2.5 gives 3.
		return (list.isEmpty() || list.get(0) == null) ? 0L : Math.round(list.get(0));
	}

}
