/*
 * Gson type token capturing the generic type List of string-to-string maps.
 */
package com.talrarex.util.json.extjs.gson.tokens;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class JsonStoreArrayOfMapsTypeToken extends TypeToken<List<Map<String, String>>> {
}
