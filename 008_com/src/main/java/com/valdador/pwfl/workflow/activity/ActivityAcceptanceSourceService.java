package com.valdador.pwfl.workflow.activity;

import java.util.Optional;

/**
 * Both checks return false for an unknown source, so !isFormAcceptance() does not imply group
 * acceptance.
 */
public interface ActivityAcceptanceSourceService {

    /**
     * Returns the source from which current activity is accepted.
     *
     * @return Optional value with current acceptance source or
     * empty when not initialized.
     */
    Optional<ActivityAcceptanceSource> getCurrentAcceptanceSource();

    /**
     * Checks if current activity is accepted from workflow action.
     *
     * @return {@code true} if current activity is accepted from action or default action.
     * {@code false} if current activity is accepted from group action or unknown.
     */
    boolean isFormAcceptance();

    /**
     * Checks if current activity is accepted from group action.
     *
     * @return {@code true} if current activity is accepted from group action.
     * {@code false} if current activity in is accepted from workflow action or unknown.
     */
    boolean isGroupAcceptance();

}
