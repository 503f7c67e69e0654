package com.valdador.pwfl.workflow.simulation.duplicated;

/**
 * The simulation this copy of the package runs for. Each simulation loads the package again with
 * its own class loader, so each holds its own instance; the program's own copy runs no simulation,
 * and its instance has neither id nor context.
 */
public final class Simulation {

	private static final Simulation INSTANCE = new Simulation();

	private String id;
	private SimulationContext context;

	private Simulation() {
	}

	public static Simulation getInstance() {
		return INSTANCE;
	}

	public String getId() {
		return id;
	}

	public SimulationContext getContext() {
		return context;
	}

}
