package com.valdador.pwfl.workflow.simulation;

import org.springframework.stereotype.Service;

/**
 * The simulations of processes; none is kept open here, so there is nothing to close when the
 * system shuts down.
 */
@Service
public class SimulationService {

	public void closeAll() {
	}
}
