package com.valdador.pwfl.workflow.simulation.duplicated.context.sequencer;

/**
 * The sequences of a simulation's database.
 */
public interface SimulationSequencerService {

	long getNextSequenceValue(String sequenceName);

	long nextValue(String sequenceName, int initialValue, int incrementValue);
}
