package com.valdador.pwfl.audit.form;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Turns the parameters an audit was logged with into the rows its details show, in their order.
 */
public interface FormatterHandler {

	LinkedHashMap<String, String> format(HashMap<String, String> map);
}
