/*
 * Immutable holder for the success and error message lists that come from testing a OneDrive
 * application; the constructor stores the lists it receives as they are.
 */
package com.valdador.pwfl.administration.application.onedrive;

import java.util.List;

import lombok.Getter;

@Getter
public class OneDriveApplicationConnectionResult {

    private final List<String> successMessages;
    private final List<String> errorMessages;

    public OneDriveApplicationConnectionResult(
            List<String> successMessages,
            List<String> errorMessages
    ) {
        this.successMessages = successMessages;
        this.errorMessages = errorMessages;
    }

    /**
     * Error results carry a null success list, so readers must check for null before they iterate
     * over it.
     */
    public static OneDriveApplicationConnectionResult error(String errorMessage) {
        return new OneDriveApplicationConnectionResult(null, List.of(errorMessage));
    }
}
