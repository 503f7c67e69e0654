/*
 * StatusService that ignores every message, used as the default in ToolContext's process-only
 * constructor.
 */
package com.valdador.pwfl.impl.status;

public class NoOpStatusServiceImpl implements StatusService {

    @Override
    public void sendStatusUpdate(String message) {
        // left empty
    }
}
