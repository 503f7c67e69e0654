/*
 * Map from a string key to a list of values, with no added behaviour.
 */
package com.valdador.pwfl.form.util.object;

import java.util.HashMap;
import java.util.List;

public class CheckboxRadioGroupValue extends HashMap<String, List<Object>> {

    private static final long serialVersionUID = 1L;

}
