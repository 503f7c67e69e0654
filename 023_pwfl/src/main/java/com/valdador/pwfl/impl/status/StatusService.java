/*
 * Channel for sending a free-text status update message.
 */
package com.valdador.pwfl.impl.status;

public interface StatusService {

    void sendStatusUpdate(String message);
}
