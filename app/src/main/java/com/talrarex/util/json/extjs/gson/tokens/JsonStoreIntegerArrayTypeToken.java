/*
 * Gson type token capturing the generic type List of Integer values.
 */
package com.talrarex.util.json.extjs.gson.tokens;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonStoreIntegerArrayTypeToken extends TypeToken<List<Integer>> {
}
