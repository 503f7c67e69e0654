package com.valdador.cuf.util;

import com.valdador.cuf.mail.MailSender;
import com.valdador.cuf.sql.query.QueryExecutor;
import com.valdador.pwfl.util.SpringContext;

/**
 * The components of the client extensions' library, from the program's context.
 */
public final class CufComponentFactory {

	private CufComponentFactory() {
	}

	public static QueryExecutor getQueryExecutor() {
		return SpringContext.getBean(QueryExecutor.class);
	}

	public static MailSender getMailSender() {
		return SpringContext.getBean(MailSender.class);
	}
}
