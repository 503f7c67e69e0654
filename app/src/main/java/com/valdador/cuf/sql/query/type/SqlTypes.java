package com.valdador.cuf.sql.query.type;

import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

/**
 * The SQL types a query parameter is bound with.
 */
public enum SqlTypes {
	STRING(StandardBasicTypes.STRING);

	private final Type hibernateType;

	SqlTypes(Type hibernateType) {
		this.hibernateType = hibernateType;
	}

	public Type getHibernateType() {
		return hibernateType;
	}
}
