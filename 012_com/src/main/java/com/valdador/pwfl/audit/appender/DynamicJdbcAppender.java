/*
 * Writes log4j audit events as SQL INSERT statements into pm_audits, opening each connection in
 * the tenant named by the event's clientId MDC value. getLogStatement records the event, builds a
 * pattern layout on first need from SQL chosen by the native database type, and formats a copy of
 * the event with quotes doubled. getConnection then reads the tenant from that recorded event. The
 * SQL text is cached in a static field shared by all instances.
 */
package com.valdador.pwfl.audit.appender;

import com.talrarex.database.dbspecific.MicrosoftSQLServer;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.Tenant;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.jdbc.JDBCAppender;
import org.apache.log4j.spi.LoggingEvent;

public class DynamicJdbcAppender extends JDBCAppender {

	/**
	 * Resolved on first use while null, then reused by every appender instance.
	 */
	private static String patternLayoutSql;
	
	/**
	 * Set by getLogStatement so that getConnection can pick the tenant of the event being written.
	 */
	private LoggingEvent currentEvent;
	
	@Override
	protected void closeConnection(Connection con) {
		try {
			if (con != null && !con.isClosed()) {
				con.close();
			}
		} catch (SQLException e) {
			this.errorHandler.error("Failed to close appender connection.");
		}
	}
	
	// Opens the connection in the tenant taken from the event being written, then restores the previous tenant
	@Override
	protected Connection getConnection() throws SQLException {
		// The tenant is read from the event whose statement was last built, else from the first
		// buffered event; an empty buffer throws here.
		LoggingEvent e = currentEvent != null ? currentEvent : (LoggingEvent) buffer.get(0);
		String clientId = (String) e.getMDC("clientId");
		Tenant initial = TenancyContext.getRealTenant();
		try {
			TenancyContext.setTenant(clientId);
			return DataSourceFactory.getDataSource().getConnection();
		} finally {
			// A null previous tenant is restored by clearing, so a thread that had no tenant
			// before the call is left without one.
			if (initial == null) {
				TenancyContext.clear();
			} else {
				TenancyContext.setTenant(initial);
			}
		}
	}
	
	@Override
	protected String getLogStatement(LoggingEvent event) {
		currentEvent = event;
		Layout layout = getLayout();
		// Only when no layout is configured is one built from the database-specific SQL; it is
		// then stored and reused by later calls.
		if (layout == null) {
			layout = new PatternLayout(getPatternLayoutSql());
			setLayout(layout);
		}
		return layout.format(withQuotedValues(event));
	}
	
	private LoggingEvent withQuotedValues(LoggingEvent event) {
		Map<Object, Object> quoted = new HashMap<Object, Object>();
		Map<?, ?> properties = event.getProperties();
		if (properties != null) {
			for (Map.Entry<?, ?> entry : properties.entrySet()) {
				Object value = entry.getValue();
				// Doubling single quotes keeps each value inside one SQL literal, e.g. a'b becomes
				// a''b within the quoted %X{...} slot.
				quoted.put(entry.getKey(), value == null ? null : quoteSqlLiteral(value.toString()));
			}
		}
		// Only the thread name and the properties are quoted; the message, NDC and location are
		// passed through unchanged.
		return new LoggingEvent(event.getFQNOfLoggerClass(), event.getLogger(), event.getTimeStamp(),
				event.getLevel(), event.getMessage(), quoteSqlLiteral(event.getThreadName()),
				event.getThrowableInformation(), event.getNDC(), event.getLocationInformation(), quoted);
	}
	
	private static String quoteSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
		
	private String getPatternLayoutSql() {
		if (patternLayoutSql == null) {
			patternLayoutSql = resolvePatternLayoutSql();
		}
		return patternLayoutSql;
	}
	
	private String resolvePatternLayoutSql() {
		// On SQL Server the id column is not supplied in the insert
		if (NativeDatabase.getImplementation() instanceof MicrosoftSQLServer) {
			return "INSERT INTO pm_audits"
					+ " VALUES("
					+ "'%X{userId}',"
					+ "'%X{userip}',"
					+ "'%t',"
					+ "'%X{auditType}',"
					+ "'%X{auditStarted}',"
					+ "'%X{auditStopped}',"
					+ "'%X{auditDuration}',"
					+ "%X{auditSuccess},"
					+ "'%X{auditParams}'"
					+ ")";
		}
		
		return "INSERT INTO pm_audits"
				+ " VALUES("
				+ "'%X{auditId}',"
				+ "'%X{userId}',"
				+ "'%X{userip}',"
				+ "'%t',"
				+ "'%X{auditType}',"
				+ "'%X{auditStarted}',"
				+ "'%X{auditStopped}',"
				+ "'%X{auditDuration}',"
				+ "%X{auditSuccess},"
				+ "'%X{auditParams}'"
				+ ")";
	}
}
