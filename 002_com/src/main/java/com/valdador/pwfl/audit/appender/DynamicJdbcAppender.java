/*
 * A log4j JDBC appender that writes each event into the database of the tenant named by the
 * event's clientId MDC value. getLogStatement remembers the event and formats the SQL from a copy
 * whose message, thread name and MDC string values have single quotes doubled. getConnection then
 * briefly switches TenancyContext to that event's tenant, takes a connection from the routing data
 * source, and restores the caller's tenant. This relies on the base class building the statement
 * before it asks for the connection.
 */
package com.valdador.pwfl.audit.appender;

import com.valdador.pwfl.audit.util.AuditConstants;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.Tenant;
import com.valdador.pwfl.util.SpringContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.jdbc.JDBCAppender;
import org.apache.log4j.spi.LoggingEvent;

public class DynamicJdbcAppender extends JDBCAppender {
	
	/**
	 * Shared between getLogStatement, which sets it, and getConnection, which reads it.
	 */
	private LoggingEvent currentEvent;
	
	@Override
    protected void closeConnection(Connection con) {
		   try {
		           // Closes only open connections and reports a failure to errorHandler instead of
		           // throwing it.
		           if (con != null && ! con.isClosed()) {
		                   con.close();
		           }
		   }
		   catch (SQLException e) {
		           errorHandler.error("Failed to close appender connection.");
		   }
	}

	@Override
	protected Connection getConnection() throws SQLException {
		// The event whose statement was last built picks the tenant, else the first buffered
		// event.
		LoggingEvent e = currentEvent != null ? currentEvent : (LoggingEvent) buffer.get(0);

		String clientId = (String) e.getMDC("clientId");
		// Kept so the logging thread's own tenant is restored, or cleared if it had none.
		Tenant initial = TenancyContext.getRealTenant();
		try {
			TenancyContext.setTenant(clientId);
			DataSource dataSource = SpringContext.getBean("routingDataSource", DataSource.class);
			return dataSource.getConnection();
		} finally {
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

	    Layout layout = this.getLayout();

	    // if no layout set, use this as the default
	    if (layout == null) {
	        layout = new PatternLayout(AuditConstants.patternLayoutSql);
	        this.setLayout(layout);
	    }

	    // The copy is needed because the pattern's %X values sit inside SQL quotes; for example,
	    // O'Brien becomes O''Brien.
	    LoggingEvent escaped = new LoggingEvent(event.getFQNOfLoggerClass(), event.getLogger(),
	            event.getTimeStamp(), event.getLevel(), escapeSql(event.getRenderedMessage()),
	            escapeSql(event.getThreadName()), event.getThrowableInformation(), event.getNDC(),
	            event.getLocationInformation(), escapeProperties(event.getProperties()));

	    return layout.format(escaped);

	}

	private static Map<Object, Object> escapeProperties(Map<?, ?> properties) {
		Map<Object, Object> escaped = new HashMap<Object, Object>();
		if (properties != null) {
			for (Map.Entry<?, ?> entry : properties.entrySet()) {
				Object value = entry.getValue();
				// Non-string values, such as the long timestamps Audit puts in, pass through
				// unchanged.
				escaped.put(entry.getKey(), value instanceof String ? escapeSql((String) value) : value);
			}
		}
		return escaped;
	}

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
