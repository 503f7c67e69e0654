/*
 * Record carrying a user parameter's key, type, single value and list of values.
 */
package com.valdador.pwfl.userparameter;

import java.util.List;

public record UserParameterValue(String key, UserParameterType type, String value, List<String> values) {
}
