/*
 * Lists the services and infrastructure of one running simulation; the program reaches it through
 * SimulationProxy, which forwards each getter to the simulation's own object and wraps interface
 * results.
 */
package com.valdador.pwfl.workflow.simulation.duplicated;

import com.valdador.pwfl.core.function.FunctionRegistry;
import com.valdador.pwfl.workflow.simulation.duplicated.context.activity.SimulationActivityService;
import com.valdador.pwfl.workflow.simulation.duplicated.context.form.SimulationFormService;
import com.valdador.pwfl.workflow.simulation.duplicated.context.process.SimulationProcessService;
import com.valdador.pwfl.workflow.simulation.duplicated.context.sequencer.SimulationSequencerService;
import com.valdador.pwfl.workflow.simulation.duplicated.context.xpdl.SimulationXpdlService;

import javax.sql.DataSource;

import org.hibernate.dialect.Dialect;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * The services of a running simulation.
 */
public interface SimulationContext {

	DataSource getDataSource();

	Dialect getDialect();

	SimulationSequencerService getSequencerService();

	SimulationXpdlService getXpdlService();

	SimulationActivityService getActivityService();

	SimulationProcessService getProcessService();

	SimulationFormService getFormService();

	/**
	 * A class rather than an interface, so SimulationProxy returns it without wrapping.
	 */
	DispatcherServlet getDispatcherServlet();

	FunctionRegistry getFunctionRegistry();
}
