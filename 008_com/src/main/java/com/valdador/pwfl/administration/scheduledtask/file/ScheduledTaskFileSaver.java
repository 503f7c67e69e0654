/*
 * Saves a named result file whose bytes come from an OutputStreamConsumer callback.
 */
package com.valdador.pwfl.administration.scheduledtask.file;

public interface ScheduledTaskFileSaver {

    void saveResultFile(String filename, OutputStreamConsumer fileDataOutputStreamConsumer);
}
