/*
 * Collects the resources that one simulation exposes through `SimulationContext`. The data source
 * and dialect are read from the current `Simulation` when an instance is built. The sequencer,
 * XPDL, activity, process and form services, the dispatcher servlet and the function registry are
 * injected through the Lombok constructor. Lombok generates a getter for each field.
 */
package com.valdador.pwfl.workflow.simulation.duplicated.context;

import com.valdador.pwfl.core.function.FunctionRegistry;
import com.valdador.pwfl.workflow.simulation.duplicated.Simulation;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationContext;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;
import com.valdador.pwfl.workflow.simulation.duplicated.context.activity.SimulationActivityService;
import com.valdador.pwfl.workflow.simulation.duplicated.context.form.SimulationFormService;
import com.valdador.pwfl.workflow.simulation.duplicated.context.process.SimulationProcessService;
import com.valdador.pwfl.workflow.simulation.duplicated.context.sequencer.SimulationSequencerService;
import com.valdador.pwfl.workflow.simulation.duplicated.context.xpdl.SimulationXpdlService;

import javax.sql.DataSource;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.hibernate.dialect.Dialect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.DispatcherServlet;

@Getter
@RequiredArgsConstructor(onConstructor_ = @Autowired)
public class SimulationContextImpl implements SimulationContext {

    static {
        // Checked on class load, so the class cannot be initialised without passing the simulation
        // check first.
        SimulationUtils.assertIsInSimulation();
    }

    /**
     * Initialised fields are left out of the Lombok constructor's parameters and are read when
     * each instance is created, so a current simulation must exist at that moment.
     */
    private final DataSource dataSource = Simulation.getInstance().getDataSource();
    private final Dialect dialect = Simulation.getInstance().getDialect();

    private final SimulationSequencerService sequencerService;
    private final SimulationXpdlService xpdlService;
    private final SimulationActivityService activityService;
    private final SimulationProcessService processService;
    private final SimulationFormService formService;
    private final DispatcherServlet dispatcherServlet;
    private final FunctionRegistry functionRegistry;
}
