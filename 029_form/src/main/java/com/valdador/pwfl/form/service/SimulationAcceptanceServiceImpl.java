/*
 * An AcceptanceService that sets no variables and has no side effects.
 */
package com.valdador.pwfl.form.service;

import com.valdador.pwfl.workflow.form.AcceptanceService;
import com.valdador.pwfl.workflow.form.exception.AcceptanceException;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.SharkTransaction;

public class SimulationAcceptanceServiceImpl implements AcceptanceService {

    public static final Logger log = Logger.getLogger(SimulationAcceptanceServiceImpl.class);

    /**
     * Returns the very map it was given, so null in gives null out. Changes made to the result
     * also change the caller's context.
     */
    @Override
    public Map<String, Object> setVariables(SharkTransaction transaction, String processId, String activityId,
            String userId, Map<String, Object> processContext, String actionAcceptButtonDefinition)
            throws AcceptanceException {
        //no logic!
        return processContext;
    }
}
