package com.valdador.pwfl.info;

/**
 * Single read-only query for the system ID.
 */
public interface SystemInfoService {

    /**
     * Returns system ID.
     */
    String getSystemId();

}
