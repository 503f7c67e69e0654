package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.CustomKey;

/**
 * Splits the value on the first "=" only. The part before it becomes the key and the rest becomes
 * the value, which may contain more "=".
 */
public interface CustomKeyBuilder {
	
	/**
	 * <p> Transform DATA_CHOOSER ExtendedAttribute value to CustomKey object. </p>
	 * @param extAttrValue DATA_CHOOSER ExtendedAttribute value
	 * @return CustomKey object
	 */
	CustomKey build(String extAttrValue);

}
