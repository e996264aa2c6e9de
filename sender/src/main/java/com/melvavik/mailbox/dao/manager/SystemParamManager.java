/*
 * Reads the system parameters of one type through the JdbcTemplate qualified as jdbcTemplateReader
 * and returns each row as an id and content pair, ordered by id; nothing is kept between calls.
 */
package com.melvavik.mailbox.dao.manager;

import com.melvavik.mailbox.bean.api.request.param.SystemParamRequest;
import com.melvavik.mailbox.bean.api.response.param.SystemParamData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * [Description]
 * The system parameters.
 *
 */
@Component
public class SystemParamManager {

	private static final String LIST_BY_TYPE = "SELECT id, content FROM system_param WHERE type = ? ORDER BY id";

	@Autowired
	@Qualifier("jdbcTemplateReader")
	private JdbcTemplate jdbcTemplateReader;

	/**
	 * @return the parameters of the type of the request
	 */
	public List<SystemParamData> listAllParam(SystemParamRequest request) throws SQLException, Exception {
		// The request must not be null, since its type is read before the query runs; a type with
		// no rows gives an empty list rather than null.
		return new ArrayList<>(jdbcTemplateReader.query(LIST_BY_TYPE, (rs, rowNum) -> SystemParamData.builder()
				.id(rs.getInt("id")).content(rs.getString("content")).build(), request.getType()));
	}

}
