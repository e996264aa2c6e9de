package com.melvavik.mailbox.dao.manager;

import com.melvavik.mailbox.bean.api.response.email.ReceiverEventGroup;
import com.melvavik.mailbox.bean.api.response.user.email.group.UserBirth;
import com.melvavik.mailbox.bean.dao.EventCalendar;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

/**
 * [Description]
 * The events of the receiver groups: birthday (type 1) and festival (type 2) mails. Pages are numbered from 1.
 *
 */
@Component
public class ReceiverGroupEventManager {

	private static final int BIRTHDAY = 1;
	private static final int FESTIVAL = 2;
	private static final int ACTIVE = 1;

	/**
	 * The FROM clause ends inside the ON condition, so each query below adds its own "AND ..."
	 * join conditions before WHERE. rndtemplate picks one template of the group's event at random
	 * for each row, and is null when the event has no templates.
	 */
	private static final String MEMBER_MAIL = "SELECT m.email, e.title, e.template, e.oauth_key, e.timer_utc, "
			+ "(SELECT t.template FROM receiver_group_event_template t WHERE t.group_id = e.group_id "
			+ "AND t.event_id = e.event_id ORDER BY RAND() LIMIT 1) AS rndtemplate "
			+ "FROM receiver_group_member m JOIN receiver_group_event e ON e.group_id = m.group_id ";

	/**
	 * Type and status are join conditions here, not filters. Birth is matched on month and day
	 * only, as "MM-dd" (for example "03-15"), so the birth year never matters.
	 */
	private static final String LIST_USER_BIRTHDAY = MEMBER_MAIL + "AND e.type = ? AND e.status = ? "
			+ "WHERE m.group_id = ? AND DATE_FORMAT(m.birth, '%m-%d') = ? ORDER BY m.id LIMIT ? OFFSET ?";

	/**
	 * Bind order is type, status, group, event, limit, offset.
	 */
	private static final String LIST_USER_FESTIVAL = MEMBER_MAIL + "AND e.type = ? AND e.status = ? "
			+ "WHERE m.group_id = ? AND e.event_id = ? ORDER BY m.id LIMIT ? OFFSET ?";

	private static final String LIST_EVENT = "SELECT group_id, type FROM receiver_group_event "
			+ "WHERE event_id = ? AND status = ? ORDER BY group_id LIMIT ? OFFSET ?";

	private static final String LIST_EVENT_CALENDAR = "SELECT event_id, name, calendar FROM event_calendar "
			+ "WHERE locale = ? ORDER BY calendar, id";

	/**
	 * Shared by both member lists, so both queries must keep the same column aliases.
	 */
	private static final RowMapper<UserBirth> USER_MAPPER = (rs, rowNum) -> UserBirth.builder()
			.email(rs.getString("email")).title(rs.getString("title")).template(rs.getString("template"))
			.rndtemplate(rs.getString("rndtemplate")).oauthKey(rs.getString("oauth_key"))
			.timerUTC(rs.getTimestamp("timer_utc")).build();

	@Autowired
	@Qualifier("jdbcTemplateReader")
	private JdbcTemplate jdbcTemplateReader;

	/**
	 * @param groupId
	 * @param birth
	 *            MM-dd
	 * @param page
	 *            from 1
	 * @param limit
	 * @return the members of the group born on that day with the birthday mail of the group
	 */
	public List<UserBirth> listUserBirthday(final String groupId, final String birth, int page, int limit) {
		// Arguments must follow the placeholder order: type, status, group, birth, limit, offset.
		return new ArrayList<>(jdbcTemplateReader.query(LIST_USER_BIRTHDAY, USER_MAPPER, BIRTHDAY, ACTIVE, groupId,
				birth, limit, offset(page, limit)));
	}

	/**
	 * @return the members of the group with the festival mail of the group for the event and its send time
	 */
	public List<UserBirth> listUserFestival(final String groupId, int eventId, int page, int limit) {
		return new ArrayList<>(jdbcTemplateReader.query(LIST_USER_FESTIVAL, USER_MAPPER, FESTIVAL, ACTIVE, groupId,
				eventId, limit, offset(page, limit)));
	}

	/**
	 * @return the groups that have a mail for the event, with its type (1 birthday, 2 festival)
	 */
	public List<ReceiverEventGroup> listEvent(int eventId, int page, int limit) {
		// Only active events are returned, ordered by group_id so that paging is stable.
		return new ArrayList<>(jdbcTemplateReader.query(LIST_EVENT, (rs, rowNum) -> ReceiverEventGroup.builder()
				.groupId(rs.getString("group_id")).type(rs.getInt("type")).build(), eventId, ACTIVE, limit,
				offset(page, limit)));
	}

	/**
	 * @param locale
	 *            e.g. en_US
	 * @return the calendar events of the locale
	 */
	public List<EventCalendar> listEventCalendar(final String locale) {
		// Ordered by calendar date, then by id for events on the same date. The list is empty when
		// the locale has no events.
		return new ArrayList<>(jdbcTemplateReader.query(LIST_EVENT_CALENDAR, (rs, rowNum) -> EventCalendar.builder()
				.eventId(rs.getInt("event_id")).name(rs.getString("name")).calendar(rs.getTimestamp("calendar"))
				.build(), locale));
	}

	/**
	 * Pages start at 1, and page 0 or a negative page is read as page 1. For example, page 3 with
	 * limit 20 gives offset 40, and a negative limit gives offset 0.
	 */
	private static int offset(int page, int limit) {
		return Math.max(page - 1, 0) * Math.max(limit, 0);
	}

}
