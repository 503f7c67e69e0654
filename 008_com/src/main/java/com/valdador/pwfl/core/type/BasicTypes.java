/*
 * Lists the scalar types and their array forms that count as basic, each wrapping a Types
 * constant. Lookups compare against every constant with equals, in declaration order, and throw
 * IllegalArgumentException when none matches.
 */
package com.valdador.pwfl.core.type;

public enum BasicTypes {
	
	BOOLEAN(Types.BOOLEAN),
	STRING(Types.STRING),
	INTEGER(Types.INTEGER),
	FLOAT(Types.FLOAT),
	DATE(Types.DATE),
	DATETIME(Types.DATETIME),
	
	BOOLEAN_ARRAY(Types.BOOLEAN_ARRAY),
	STRING_ARRAY(Types.STRING_ARRAY),
	INTEGER_ARRAY(Types.INTEGER_ARRAY),
	FLOAT_ARRAY(Types.FLOAT_ARRAY),
	DATE_ARRAY(Types.DATE_ARRAY),
	DATETIME_ARRAY(Types.DATETIME_ARRAY);
	
	private Type<?> type;
	
	private BasicTypes(Type<?> type) {
		this.type = type;
	}

	public Type<?> getType() {
		return type;
	}
	
	/**
	 * Maps the class through Types.typeOf and accepts the result only when it equals one of the
	 * wrapped types.
	 */
	public static Type<?> of(Class<?> clazz) {
		Type<?> type = Types.typeOf(clazz);
		if(isBasic(type)) {
			return type;
		}else {
			throw new IllegalArgumentException("There is not BasicType mapped to java class " + type);
		}
	}
	
	/**
	 * Returns the first constant whose wrapped type equals the argument.
	 */
	public static BasicTypes wrap(Type<?> type) {
		for(BasicTypes basicType : values()) {
			if(basicType.type.equals(type)) {
				return basicType;
			}
		}
		throw new IllegalArgumentException("There is not BasicType mapped to java class " + type);
	}
	
	public static boolean isBasic(Type<?> type) {
		for(BasicTypes basicType : values()) {
			if(basicType.type.equals(type)) {
				return true;
			}
		}
		return false;
	}

}
