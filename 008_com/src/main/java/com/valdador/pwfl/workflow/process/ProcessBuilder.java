package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

/**
 * Budowanie nowy obiekt proces
 */
public interface ProcessBuilder {

	/**
	 * Budowanie nowy obiekt proces
	 */
	public ProcessEntity build(ProcessBuilderDefinition definition) throws Exception;
}
