package com.melvavik.mailbox.dao.manager;

import com.melvavik.mailbox.bean.api.request.user.email.link.EmailMarketingLink;

import java.sql.SQLException;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * [Description]
 * The tracked links of the email marketings.
 *
 */
@Component
public class EmailMarketingLinkManager {

	/** status of a current link; a removed link takes another status and is kept */
	private static final int CURRENT = 0;

	/**
	 * Only current links are touched, so links already removed keep the status they were given.
	 */
	private static final String REMOVE = "UPDATE email_marketing_link SET status = ? "
			+ "WHERE email_marketing_id = ? AND status = ?";

	private static final String SAVE = "INSERT INTO email_marketing_link (id, email_marketing_id, user_id, link, title, status) "
			+ "VALUES (?, ?, ?, ?, ?, ?)";

	@Autowired
	@Qualifier("jdbcTemplateWriter")
	private JdbcTemplate jdbcTemplateWriter;

	/**
	 * removes the current links of the email marketing: they take the given status (so that the links of the
	 * mails sent before still resolve)
	 * 
	 * @return the number of links removed
	 */
	public int removeEmailLinkByEmailMarketingId(final String emailMarketingId, int status)
			throws SQLException, Exception {
		// Passing CURRENT would leave the links current, so CURRENT is replaced by 1.
		return jdbcTemplateWriter.update(REMOVE, status == CURRENT ? 1 : status, emailMarketingId, CURRENT);
	}

	/**
	 * @return the id of the saved link
	 */
	public String saveEmailLink(EmailMarketingLink link) throws SQLException, Exception {
		// The id is a 32-character hex string: the UUID with its hyphens stripped.
		String id = UUID.randomUUID().toString().replace("-", "");
		// A new link always starts as CURRENT.
		jdbcTemplateWriter.update(SAVE, id, link.getEmailMarketingId(), link.getUserId(), link.getLink(),
				link.getTitle(), CURRENT);
		return id;
	}

}
