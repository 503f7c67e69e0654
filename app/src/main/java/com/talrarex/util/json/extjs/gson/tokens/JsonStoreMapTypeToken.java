/*
 * Gson type token capturing the generic type Map from String to String.
 */
package com.talrarex.util.json.extjs.gson.tokens;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class JsonStoreMapTypeToken extends TypeToken<Map<String, String>> {
}
