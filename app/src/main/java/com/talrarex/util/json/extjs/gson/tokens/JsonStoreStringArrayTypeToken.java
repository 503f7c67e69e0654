/*
 * Gson type token capturing the generic type List of String values.
 */
package com.talrarex.util.json.extjs.gson.tokens;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonStoreStringArrayTypeToken extends TypeToken<List<String>> {
}
