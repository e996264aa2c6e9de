package com.melvavik.mailbox.dao.manager;

import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * [Description]
 * The schedules of the email marketings (one per email marketing).
 *
 */
@Component
public class ScheduleManager {

	/**
	 * One statement both inserts and replaces. When the row hits an existing unique key, every
	 * column except the key is overwritten instead of the insert failing.
	 */
	private static final String REGISTER = "INSERT INTO email_marketing_schedule "
			+ "(email_marketing_id, type, cron, source, number, status, message) VALUES (?, ?, ?, ?, ?, ?, ?) "
			+ "ON DUPLICATE KEY UPDATE type = VALUES(type), cron = VALUES(cron), source = VALUES(source), "
			+ "number = VALUES(number), status = VALUES(status), message = VALUES(message)";

	/**
	 * "? IS NULL OR type = ?" lets one statement serve both callers: a null type matches schedules
	 * of any type.
	 */
	private static final String UPDATE_STATUS = "UPDATE email_marketing_schedule SET status = ?, message = ? "
			+ "WHERE email_marketing_id = ? AND (? IS NULL OR type = ?)";

	@Autowired
	@Qualifier("jdbcTemplateWriter")
	private JdbcTemplate jdbcTemplateWriter;

	/**
	 * registers (or replaces) the schedule of the email marketing
	 * 
	 * @param emailMarketingId
	 * @param type
	 *            SchedlueTypeEnum
	 * @param cron
	 * @param source
	 * @param number
	 *            the number of mails sent each time
	 * @param status
	 *            SchedlueStatusEnum
	 * @param message
	 */
	public int scheduleRegister(final String emailMarketingId, int type, String cron, String source, int number,
			int status, String message) throws SQLException, Exception {
		jdbcTemplateWriter.update(REGISTER, emailMarketingId, type, cron, source, number, status, message);
		// Returns 1 whatever count MySQL reports for the insert or update. A failure surfaces only
		// as an exception.
		return 1;
	}

	/**
	 * sets the status and the message of the schedule of the email marketing
	 * 
	 * @param emailMarketingId
	 * @param type
	 *            only the schedule of this type; null: whatever its type
	 * @param status
	 * @param message
	 * @return the number of schedules changed
	 */
	public int updateScheduleStatus(final String emailMarketingId, Integer type, int status, String message)
			throws SQLException, Exception {
		// type is bound twice, once for the null test and once for the comparison.
		return jdbcTemplateWriter.update(UPDATE_STATUS, status, message, emailMarketingId, type, type);
	}

}
