/*
 * Package-private holder that returns its Hibernate type unchanged from unwrap.
 */
package com.valdador.pwfl.support.hibernate.type;

import java.beans.ConstructorProperties;

class TypeWrapper implements Type {
	
	private org.hibernate.type.Type wrappedType;
	
	/**
	 * Records the constructor parameter name for java.beans tooling.
	 */
	@ConstructorProperties("wrappedType")
	TypeWrapper(final org.hibernate.type.Type wrappedType) {
		this.wrappedType = wrappedType;
	}
	
	@Override
	public org.hibernate.type.Type unwrap() {
		return wrappedType;
	};
}
