package com.valdador.pwfl.database.sequence;

import com.valdador.pwfl.database.DataSourceFactory;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * The database sequences (PostgreSQL) the program creates for its counters. A sequence name is an
 * SQL identifier, so it is checked before it goes into a statement.
 */
@Service
public class SequenceServiceImpl implements SequenceService {

	private JdbcTemplate jdbc() {
		return new JdbcTemplate(DataSourceFactory.getDataSource());
	}

	private static String name(String sequenceName) {
		if (sequenceName == null || !sequenceName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			throw new IllegalArgumentException("Invalid sequence name [" + sequenceName + "]");
		}
		return sequenceName.toLowerCase();
	}

	/**
	 * The value the sequence gave last; a sequence that gave none yet gives its start value.
	 */
	@Override
	public Long getCurrentSequenceValue(String sequenceName) {
		return jdbc().queryForObject("SELECT last_value FROM " + name(sequenceName), Long.class);
	}

	@Override
	public Long getNextSequenceValue(String sequenceName) {
		return jdbc().queryForObject("SELECT nextval(?)", Long.class, name(sequenceName));
	}

	@Override
	public void createSequence(String sequenceName, int startValue, int incrementValue) {
		jdbc().execute("CREATE SEQUENCE " + name(sequenceName) + " START WITH " + startValue + " INCREMENT BY " + incrementValue);
	}

	@Override
	public void deleteSequence(String sequenceName) {
		jdbc().execute("DROP SEQUENCE " + name(sequenceName));
	}

	@Override
	public void resetSequence(String sequenceName) {
		jdbc().execute("ALTER SEQUENCE " + name(sequenceName) + " RESTART");
	}

	@Override
	public boolean sequenceExist(String sequenceName) {
		Integer count = jdbc().queryForObject("SELECT count(*) FROM information_schema.sequences WHERE sequence_name = ?",
				Integer.class, name(sequenceName));
		return count != null && count > 0;
	}
}
