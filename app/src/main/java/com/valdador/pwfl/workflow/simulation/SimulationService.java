/*
 * Keeps the running simulations in a map keyed by a random id: createSimulation builds a
 * SimulationProxy for the current user and registers it, the lookups read the map, and closeAll
 * closes every registered one. Each proxy gets a callback that removes its own id, so closing a
 * proxy by any path takes it out of the map.
 */
package com.valdador.pwfl.workflow.simulation;

import com.valdador.plugin.framework.web.mvc.support.DelegatingServletConfig;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.workflow.simulation.delegated.SimulationProxy;

import javax.servlet.ServletContext;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Service;
import org.springframework.web.context.ServletContextAware;

/**
 * The simulations of processes the users run: each started by its user, kept while active, closed
 * by its user, by the user's next simulation or when the system shuts down.
 */
@Service
public class SimulationService implements ServletContextAware {

	/**
	 * Concurrent map because requests of different users create, look up and remove simulations at
	 * the same time; entries leave only through each proxy's close callback.
	 */
	private final Map<String, SimulationProxy> active = new ConcurrentHashMap<>();

	@Autowired
	private SimpMessagingTemplate messagingTemplate;

	/**
	 * Set by the container through ServletContextAware; it must be set before createSimulation
	 * builds each simulation's servlet config from it.
	 */
	private ServletContext servletContext;

	@Override
	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	/** Starts a simulation of the current user. */
	public SimulationProxy createSimulation() {
		// The random id is both the map key and the name given to the simulation's servlet config.
		String id = UUID.randomUUID().toString();
		String userName = UserContext.current().getUser().getUserName();
		// The proxy starts the simulation in its constructor, so a failed start throws before
		// anything is put in the map.
		SimulationProxy simulation = new SimulationProxy(id, userName, new DelegatingServletConfig(id, servletContext), messagingTemplate,
				() -> active.remove(id));
		active.put(id, simulation);
		return simulation;
	}

	public Optional<SimulationProxy> findActiveById(String id) {
		// A null id gives empty without reaching the map, whose get would reject null.
		return Optional.ofNullable(id).map(active::get);
	}

	public Optional<SimulationProxy> findActiveByUserName(String userName) {
		// Linear scan; if one user had several simulations, whichever the map yields first is
		// returned.
		return active.values().stream().filter(simulation -> simulation.getUserName().equals(userName)).findFirst();
	}

	public void closeAll() {
		// Walks a fixed snapshot, because each close runs the callback that removes its entry from
		// this map.
		List.copyOf(active.values()).forEach(SimulationProxy::close);
	}
}
