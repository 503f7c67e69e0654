package com.valdador.pwfl.workflow.simulation;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

import lombok.extern.slf4j.Slf4j;

/**
 * The simulations of processes that are open; all are closed when the system shuts down.
 */
@Slf4j
@Service
public class SimulationService {

	private final Map<String, Closeable> activeSimulations = new ConcurrentHashMap<>();

	public void closeAll() {
		activeSimulations.forEach((id, simulation) -> {
			try {
				simulation.close();
			} catch (IOException e) {
				log.error("Cannot close simulation [{}]", id, e);
			}
		});
		activeSimulations.clear();
	}
}
