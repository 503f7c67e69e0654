/*
 * Looks up a user parameter by key and process, returning an Optional that callers must check.
 */
package com.valdador.pwfl.userparameter;

import java.util.Optional;

public interface UserParameterService {

    Optional<UserParameterValue> getValue(final String key, final String process);

}
