/*
 * Caches the rows of error_message as a map from code to message, rebuilt from the reader database
 * each time initial() runs.
 */
package com.melvavik.mailbox.dao.manager;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * [Description]
 * The error messages by code, loaded at start-up.
 *
 */
@Slf4j
@Component
public class ErrorInstance {

	private static final String LIST_ALL = "SELECT code, message FROM error_message";

	private final Map<Integer, String> messages = new ConcurrentHashMap<>();

	@Autowired
	@Qualifier("jdbcTemplateReader")
	private JdbcTemplate jdbcTemplateReader;

	/**
	 * loads the error messages into memory
	 */
	public void initial() throws SQLException, Exception {
		// Rows go into a new map first, so a failed query throws before clear and the old messages
		// stay in place.
		Map<Integer, String> loaded = new ConcurrentHashMap<>();
		jdbcTemplateReader.query(LIST_ALL, rs -> {
			// When codes repeat, the last row read wins. A null message would throw, since
			// ConcurrentHashMap rejects null values.
			loaded.put(rs.getInt("code"), rs.getString("message"));
		});
		messages.clear();
		messages.putAll(loaded);
		log.info("Error messages loaded: {}", messages.size());
	}

}
