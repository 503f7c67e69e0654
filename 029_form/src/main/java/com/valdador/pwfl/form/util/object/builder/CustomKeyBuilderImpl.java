/*
 * Splits an attribute value at its first "=" into the key and value of a new CustomKey.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.CustomKey;

@Builder("customKeyBuilder")
public class CustomKeyBuilderImpl implements CustomKeyBuilder {

	@Override
	public CustomKey build(String extAttrValue) {
    	CustomKey customKey = new CustomKey();
        // Limit 2 keeps later "=" in the value: "k=v=w" gives key "k" and value "v=w". Input
        // without "=" throws ArrayIndexOutOfBoundsException at index 1.
        String[] extAttrValueSplit = extAttrValue.split("=", 2);
        customKey.setKey(extAttrValueSplit[0]);
        customKey.setValue(extAttrValueSplit[1]);
        return customKey;
	}

}
