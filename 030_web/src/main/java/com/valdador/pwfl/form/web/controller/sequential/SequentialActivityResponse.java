/*
 * Result of a stepping request: exists tells whether an activity was found, and activity holds it
 * or stays null.
 */
package com.valdador.pwfl.form.web.controller.sequential;

import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialActivity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

@Data
@AllArgsConstructor
public class SequentialActivityResponse {
    @NonNull // makes the parameter required in the constructor
    private Boolean exists;
    private SequentialActivity activity;

    public SequentialActivityResponse(@NonNull Boolean exists) {
        this.exists = exists;
    }
}
