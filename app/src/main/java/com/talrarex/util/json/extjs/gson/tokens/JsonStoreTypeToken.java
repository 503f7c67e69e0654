/*
 * Gson type token capturing the JsonStore type for Gson to read and write.
 */
package com.talrarex.util.json.extjs.gson.tokens;

import com.google.gson.reflect.TypeToken;
import com.talrarex.util.json.extjs.objects.JsonStore;

public class JsonStoreTypeToken extends TypeToken<JsonStore> {
}
