/*
 * Reads and updates rows of email_config through Spring JdbcTemplate. Both lookups go to the
 * reader template and the status change goes to the writer template. Both lookups share one mapper
 * and return the first row found, or null when none matches.
 */
package com.melvavik.mailbox.dao.manager;

import com.melvavik.mailbox.bean.api.response.email.config.ProtocolConfig;

import java.sql.SQLException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

/**
 * [Description]
 * The sender configurations.
 *
 */
@Component
public class EmailConfigManager {

	private static final String FIND_BY_ID = "SELECT c.sender, c.email, c.encrypt_setting FROM email_config c "
			+ "WHERE c.id = ?";

	/**
	 * The join on user_id finds a config only when it belongs to the user who owns the marketing.
	 * A config of another user gives no row, so the caller gets null.
	 */
	private static final String FIND_BY_MARKETING = "SELECT c.sender, c.email, c.encrypt_setting FROM email_config c "
			+ "JOIN email_marketing m ON m.user_id = c.user_id WHERE m.id = ? AND c.id = ?";

	private static final String UPDATE_STATUS = "UPDATE email_config SET status = ?, memo = ? WHERE id = ?";

	/**
	 * Only sender, email and the encrypted setting bytes are mapped, so every other builder field
	 * of the result stays unset.
	 */
	private static final RowMapper<ProtocolConfig> MAPPER = (rs, rowNum) -> ProtocolConfig.builder()
			.sender(rs.getString("sender")).email(rs.getString("email"))
			.encryptSetting(rs.getBytes("encrypt_setting")).build();

	@Autowired
	@Qualifier("jdbcTemplateWriter")
	private JdbcTemplate jdbcTemplateWriter;

	@Autowired
	@Qualifier("jdbcTemplateReader")
	private JdbcTemplate jdbcTemplateReader;

	/**
	 * @return the sender configuration with its encrypted setting, null when unknown
	 */
	public ProtocolConfig findEmailConfigById(final String emailConfigId) throws SQLException, Exception {
		List<ProtocolConfig> list = jdbcTemplateReader.query(FIND_BY_ID, MAPPER, emailConfigId);
		// If several rows match, only the first is returned.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * @return the sender configuration of the user of the email marketing, null when unknown or not the user's
	 */
	public ProtocolConfig findEmailConfigByEmailMarketingGroup(final String emailMarketingId,
			final String emailConfigId) throws SQLException, Exception {
		List<ProtocolConfig> list = jdbcTemplateReader.query(FIND_BY_MARKETING, MAPPER, emailMarketingId,
				emailConfigId);
		return list.isEmpty() ? null : list.get(0);
	}

	public int updateStatusEmailConfig(final String emailConfigId, int status, String memo)
			throws SQLException, Exception {
		// Binds status, memo and then the id, in the order of UPDATE_STATUS. Returns 0 when no row
		// has that id.
		return jdbcTemplateWriter.update(UPDATE_STATUS, status, memo, emailConfigId);
	}

}
