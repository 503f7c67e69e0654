/*
 * Callback that receives a PlusWorkflowArchive for processing.
 */
package com.valdador.pwfl.it.extension.general;

import com.valdador.pwfl.it.PlusWorkflowArchive;

public interface PlusWorkflowArchiveProcessor {

    void process(PlusWorkflowArchive archive);
}
