/*
 * Converts a Process into its ProcessModel, and can also build only the ProcessDetails part,
 * without any variables.
 */
package com.valdador.pwfl.indexer.workflow.process.converter;

import com.valdador.pwfl.indexer.converter.AbstractConverter;
import com.valdador.pwfl.indexer.workflow.process.model.ProcessDetails;
import com.valdador.pwfl.indexer.workflow.process.model.ProcessModel;
import com.valdador.pwfl.workflow.process.Process;

public interface ProcessConverter extends AbstractConverter<Process, ProcessModel> {

    public ProcessDetails buildProcessDetails(Process process);
}
