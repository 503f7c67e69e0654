/*
 * Hides a Hibernate type behind this package; unwrap returns it.
 */
package com.valdador.pwfl.support.hibernate.type;

public interface Type {
	
    org.hibernate.type.Type unwrap();
}
