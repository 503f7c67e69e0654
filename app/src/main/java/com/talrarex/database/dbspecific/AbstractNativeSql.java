package com.talrarex.database.dbspecific;

import com.talrarex.database.hibernate.HibernateUtil;

import org.apache.log4j.Logger;

/**
 * What the native SQL of every database shares.
 */
public abstract class AbstractNativeSql implements NativeSql {

	protected static final Logger LOG = Logger.getLogger(AbstractNativeSql.class);

	/** The literal of the Hibernate dialect in use, e.g. true or 1. */
	@Override
	public String getBooleanValue(boolean value) {
		return HibernateUtil.getDialect().toBooleanValueString(value);
	}
}
