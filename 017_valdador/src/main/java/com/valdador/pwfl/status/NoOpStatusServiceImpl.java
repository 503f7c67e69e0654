/*
 * StatusService implementation whose sendStatusUpdate ignores every message and does nothing.
 */
package com.valdador.pwfl.status;

public class NoOpStatusServiceImpl implements StatusService {

    @Override
    public void sendStatusUpdate(final String message) {
    }

}
