package com.valdador.pwfl.workflow.rodo.service;

/**
 * Brings the stored index (pm_idx) values of a process up to date with its variables.
 */
public interface PmIdxSynchronizationAdapter {

	void synchronize(String processId);
}
