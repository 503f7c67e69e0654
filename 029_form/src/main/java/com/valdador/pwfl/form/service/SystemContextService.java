package com.valdador.pwfl.form.service;

/**
 * The shown implementation returns ECMAScript-escaped JSON, not raw JSON.
 */
public interface SystemContextService {

    /**
     * Returns string representation of system context in json format
     * @return system context in json format as a string
     */
    String buildSystemContextJson();
}
