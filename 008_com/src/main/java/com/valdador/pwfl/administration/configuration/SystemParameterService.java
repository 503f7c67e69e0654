package com.valdador.pwfl.administration.configuration;

import com.valdador.pwfl.administration.configuration.exception.SystemParameterAlreadyExists;
import com.valdador.pwfl.administration.configuration.exception.SystemParameterNotExists;

import java.util.List;

/**
 * Service for managing system parameters.
 */
public interface SystemParameterService {

    /**
     * Creates a new system parameter.
     *
     * @param systemParameter The system parameter to create.
     */
    void create(SystemParameter systemParameter) throws SystemParameterAlreadyExists;

    /**
     * Updates an existing SYSTEM PARAMETER.
     *
     * @param parameter - SystemParameter to update
     */
    void update(SystemParameter parameter);

    /**
     * Updates the combo values for a system parameter.
     *
     * @param systemParameter The system parameter to update.
     * @param comboValues     The combo values to set.
     */
    boolean updateComboValues(SystemParameter systemParameter, List<ComboValue> comboValues);

    /**
     * Deletes an existing SYSTEM PARAMETER.
     *
     * @param name - name of the SYSTEM PARAMETER to delete
     */
    void delete(String name) throws SystemParameterNotExists;

    /**
     * Returns a system parameter with the given name.
     *
     * @param name - name of the parameter to return
     */
    SystemParameter getParameter(String name);

    /**
     * Returns a cached system parameter with the given name.
     *
     * @param name - name of the parameter to return
     */
    SystemParameterDto getParameterFromCache(String name);

    /**
     * Updates the value of a system parameter with the given name.
     *
     * @param name      The name of the system parameter to update.
     * @param parameter The new value of the system parameter.
     */
    boolean updateValue(String name, SystemParameter parameter);
}
