/*
 * Declares one callback that receives a status message string and returns nothing.
 */
package com.valdador.pwfl.status;

public interface StatusService {

    void sendStatusUpdate(final String message);

}
