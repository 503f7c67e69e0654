/*
 * A string-keyed map of arbitrary values; HashMap permits null keys and values.
 */
package com.valdador.pwfl.form.data;

import java.util.HashMap;

public class Datum extends HashMap<String, Object> {
  private static final long serialVersionUID = 1L;
}
