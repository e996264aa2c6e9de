/*
 * Queries and updates receiver rows of an email marketing. "Not yet sent" is one shared predicate,
 * PREPARING, which excludes SUCCESS and HANDLING and is spliced into the listing and counting
 * queries, so every caller binds those two codes right after the ids. The paged listing and its
 * total only match marketings owned by the given user, while the plain counts go by marketing id
 * alone. Each count falls back to 0 when the query yields null.
 */
package com.melvavik.mailbox.dao.manager;

import com.melvavik.mailbox.bean.api.response.email.MarketingReceiver;
import com.melvavik.mailbox.bean.api.response.email.MarketingReceiverInfo;
import com.melvavik.mailbox.config.EmailMarketingReceiverStatus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * [Description]
 * The receivers of the email marketings.
 *
 */
@Component
public class EmailMarketingReceiverManager {

	// the receivers not yet sent: neither successful nor handling
	private static final String PREPARING = "r.status NOT IN (?, ?)";

	/**
	 * Ordering by create_time and then id keeps the pages in a fixed order even when rows share a
	 * timestamp. LIMIT comes before OFFSET, so the bound values follow the order limit, then
	 * offset.
	 */
	private static final String LIST_PREPARING = "SELECT r.id, r.email, r.name, r.status, r.email_marketing_id, "
			+ "m.status AS email_marketing_status FROM email_marketing_receiver r "
			+ "JOIN email_marketing m ON m.id = r.email_marketing_id "
			+ "WHERE m.user_id = ? AND r.email_marketing_id = ? AND " + PREPARING
			+ " ORDER BY r.create_time, r.id LIMIT ? OFFSET ?";

	/**
	 * Same filter as LIST_PREPARING without paging, so the total covers every match for the user,
	 * not just one page.
	 */
	private static final String COUNT_PREPARING_OF_USER = "SELECT COUNT(*) FROM email_marketing_receiver r "
			+ "JOIN email_marketing m ON m.id = r.email_marketing_id "
			+ "WHERE m.user_id = ? AND r.email_marketing_id = ? AND " + PREPARING;

	private static final String COUNT_PREPARING = "SELECT COUNT(*) FROM email_marketing_receiver r "
			+ "WHERE r.email_marketing_id = ? AND " + PREPARING;

	/**
	 * Counts receivers in every status, sent ones included.
	 */
	private static final String COUNT_ALL = "SELECT COUNT(*) FROM email_marketing_receiver r "
			+ "WHERE r.email_marketing_id = ?";

	private static final String UPDATE_SENDER = "UPDATE email_marketing_receiver SET sender_name = ?, sender_email = ? "
			+ "WHERE id = ?";

	@Autowired
	@Qualifier("jdbcTemplateWriter")
	private JdbcTemplate jdbcTemplateWriter;

	@Autowired
	@Qualifier("jdbcTemplateReader")
	private JdbcTemplate jdbcTemplateReader;

	/**
	 * @param userId
	 * @param emailMarketingId
	 * @param offset
	 * @param limit
	 * @return a page of the receivers not yet sent (a mutable list) and the total of them
	 */
	public MarketingReceiverInfo listPreparingSendMarketingReceiverByEmailMarketingId(final String userId,
			final String emailMarketingId, int offset, int limit) throws SQLException, Exception {
		// These codes fill the two NOT IN placeholders, SUCCESS first and HANDLING second.
		int success = EmailMarketingReceiverStatus.SUCCESS.getStatus();
		int handling = EmailMarketingReceiverStatus.HANDLING.getStatus();
		// Negative arguments are clamped to 0. For example, offset -5 with limit 20 reads the
		// first 20 rows, and limit -1 becomes LIMIT 0, which gives an empty page.
		List<MarketingReceiver> list = new ArrayList<>(jdbcTemplateReader.query(LIST_PREPARING,
				(rs, rowNum) -> MarketingReceiver.builder().id(rs.getString("id")).email(rs.getString("email"))
						.name(rs.getString("name")).status(rs.getInt("status"))
						.emailMarketingId(rs.getString("email_marketing_id"))
						.emailMarketingStatus(rs.getInt("email_marketing_status")).build(),
				userId, emailMarketingId, success, handling, Math.max(limit, 0), Math.max(offset, 0)));
		// The total comes from a second query, so it can differ from the page if rows change
		// between the two reads.
		Integer total = jdbcTemplateReader.queryForObject(COUNT_PREPARING_OF_USER, Integer.class, userId,
				emailMarketingId, success, handling);
		return MarketingReceiverInfo.builder().list(list).total(total == null ? 0 : total).build();
	}

	/**
	 * @return the number of the receivers of the email marketing not yet sent
	 */
	public int countPreparingSendMarketingReceiverByEmailMarketingId(final String emailMarketingId)
			throws SQLException, Exception {
		Integer count = jdbcTemplateReader.queryForObject(COUNT_PREPARING, Integer.class, emailMarketingId,
				EmailMarketingReceiverStatus.SUCCESS.getStatus(), EmailMarketingReceiverStatus.HANDLING.getStatus());
		return count == null ? 0 : count;
	}

	/**
	 * @return the number of all the receivers of the email marketing
	 */
	public int countAllMarketingReceiverByEmailMarketingId(final String emailMarketingId)
			throws SQLException, Exception {
		Integer count = jdbcTemplateReader.queryForObject(COUNT_ALL, Integer.class, emailMarketingId);
		return count == null ? 0 : count;
	}

	/**
	 * records the sender of a receiver
	 */
	public int updateSender(final String marketingReceiverId, String senderName, String senderEmail)
			throws SQLException, Exception {
		// Returns the number of rows updated, which is 0 for an unknown receiver id.
		return jdbcTemplateWriter.update(UPDATE_SENDER, senderName, senderEmail, marketingReceiverId);
	}

}
