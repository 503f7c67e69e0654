/*
 * Lets Hibernate store an IndexType property in one VARCHAR column and read it back. Writing
 * stores the value's toString() text. Reading returns null for SQL NULL and otherwise resolves the
 * text to an IndexType. The type reports itself immutable, so the copy, cache and merge hooks hand
 * the same instance back unchanged.
 */
package com.valdador.pwfl.archive;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

/**
 * Hibernate type of an index's IndexType column: the type is stored under its external name
 * ("string", "integer", "dateTime", ...), read back through IndexType.getType.
 */
public class IndexTypeEnum implements UserType {

	@Override
	public int[] sqlTypes() {
		return new int[] { Types.VARCHAR };
	}

	@Override
	public Class<?> returnedClass() {
		return IndexType.class;
	}

	@Override
	public boolean equals(Object x, Object y) {
		return Objects.equals(x, y);
	}

	@Override
	public int hashCode(Object x) {
		return Objects.hashCode(x);
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner) throws SQLException {
		// Only names[0] is read, because sqlTypes declares a single column.
		String name = rs.getString(names[0]);
		return name != null ? IndexType.getType(name) : null;
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session) throws SQLException {
		if (value == null) {
			st.setNull(index, Types.VARCHAR);
		} else {
			// Reading back works only if toString() yields the name that IndexType.getType
			// accepts.
			st.setString(index, value.toString());
		}
	}

	@Override
	public Object deepCopy(Object value) {
		// Returning the same instance is enough because isMutable reports false.
		return value;
	}

	@Override
	public boolean isMutable() {
		return false;
	}

	@Override
	public Serializable disassemble(Object value) {
		return (Serializable) value;
	}

	@Override
	public Object assemble(Serializable cached, Object owner) {
		return cached;
	}

	@Override
	public Object replace(Object original, Object target, Object owner) {
		// Being immutable, the detached value can be shared with the target as it is.
		return original;
	}
}
