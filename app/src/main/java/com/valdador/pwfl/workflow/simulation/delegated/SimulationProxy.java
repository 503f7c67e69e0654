/*
 * Starts one simulation in a fresh SimulationClassLoaderImpl by calling that loader's copy of
 * Simulation.start reflectively, and wraps the returned context in a dynamic proxy of the
 * program's SimulationContext. Each proxied call runs the simulation object's same-named method
 * with the simulation's loader as the thread's context loader. close runs the owner's callback,
 * then Simulation.close, then closes the loader.
 */
package com.valdador.pwfl.workflow.simulation.delegated;

import com.valdador.pwfl.workflow.simulation.delegated.exceptions.SimulationProxyException;
import com.valdador.pwfl.workflow.simulation.duplicated.Simulation;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationContext;

import javax.servlet.ServletConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.springframework.messaging.simp.SimpMessagingTemplate;

/**
 * The program's hold on one simulation: the simulation runs in its own class loader
 * (SimulationClassLoaderImpl), and its context is handed to the program through the program's own
 * types, each call delegated to the simulation's object of the same name.
 */
public class SimulationProxy {

	private final String id;
	private final String userName;
	private final SimulationClassLoaderImpl classLoader;
	private final Class<?> simulationClass;
	private final SimulationContext context;
	private final Runnable onClose;
	/**
	 * Guarded by this object's monitor; starts true and close turns it false once.
	 */
	private boolean active = true;

	public SimulationProxy(String id, String userName, ServletConfig config, SimpMessagingTemplate messagingTemplate, Runnable onClose) {
		this.id = id;
		this.userName = userName;
		this.onClose = onClose;
		this.classLoader = new SimulationClassLoaderImpl(getClass().getClassLoader());
		try {
			// Loaded through the new loader, so this is the simulation's own Simulation class, not
			// the one imported above.
			this.simulationClass = classLoader.loadClass(Simulation.class.getName());
			// start is static, hence the null target.
			Object simulationContext = inSimulation(simulationClass.getMethod("start", String.class, ServletConfig.class, SimpMessagingTemplate.class),
					null, id, config, messagingTemplate);
			this.context = delegate(SimulationContext.class, simulationContext);
		} catch (Throwable e) {
			closeClassLoader();
			throw new SimulationProxyException("Failed to start simulation " + id, e);
		}
	}

	public String getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public SimulationContext getContext() {
		return context;
	}

	public synchronized boolean isActive() {
		return active;
	}

	/** Stops the simulation; a closed one stays closed. */
	public synchronized void close() {
		if (!active) {
			return;
		}
		active = false;
		// Runs before the simulation shuts down, so the service stops handing this proxy out even
		// if closing fails.
		onClose.run();
		try {
			inSimulation(simulationClass.getMethod("close"), null);
		} catch (Throwable e) {
			throw new SimulationProxyException("Failed to close simulation " + id, e);
		} finally {
			// The loader is closed whether or not Simulation.close succeeded.
			closeClassLoader();
		}
	}

	private void closeClassLoader() {
		try {
			classLoader.close();
		} catch (Exception e) {
			// nothing more is loaded from it
		}
	}

	/** The simulation's object seen through the program's interface of the same name. */
	private <T> T delegate(Class<T> type, Object target) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			Class<?>[] parameterTypes = new Class<?>[method.getParameterCount()];
			for (int i = 0; i < parameterTypes.length; i++) {
				Class<?> parameterType = method.getParameterTypes()[i];
				// The target's methods are declared with the simulation's copies of the parameter
				// types, so each is resolved by name in the simulation's loader; primitives need
				// no lookup.
				parameterTypes[i] = parameterType.isPrimitive() ? parameterType : Class.forName(parameterType.getName(), false, classLoader);
			}
			Object result = inSimulation(target.getClass().getMethod(method.getName(), parameterTypes), target, args);
			boolean simulationsOwn = result != null && result.getClass().getClassLoader() == classLoader;
			// A result from the simulation's loader, returned where the method declares an
			// interface (such as a sub-service), is wrapped the same way; anything else comes back
			// as is.
			return simulationsOwn && method.getReturnType().isInterface() ? delegate(method.getReturnType(), result) : result;
		}));
	}

	private Object inSimulation(Method method, Object target, Object... args) throws Throwable {
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(classLoader);
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// Unwraps the reflective wrapper so callers see the exception the simulation threw.
			throw e.getCause();
		} finally {
			thread.setContextClassLoader(previous);
		}
	}
}
