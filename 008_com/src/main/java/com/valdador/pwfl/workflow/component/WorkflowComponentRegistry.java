/*
 * Contract for a registry of workflow components grouped by kind: actions, validators, variable
 * setters, applications, data choosers with data sources, and scheduled tasks. Components are
 * registered either in bulk from a ComponentDiscovery with an InstanceFactory and ComponentSource,
 * which returns a RegistrationSummary, or one at a time with a class. Every kind can be looked up
 * by id and listed, and all kinds except data sources can be unregistered by id.
 */
package com.valdador.pwfl.workflow.component;

import com.valdador.pwfl.administration.scheduledtask.ScheduledTask;
import com.valdador.pwfl.component.ComponentDiscovery;
import com.valdador.pwfl.component.ComponentSource;
import com.valdador.pwfl.component.RegistrationSummary;
import com.valdador.pwfl.component.support.InstanceFactory;
import com.valdador.pwfl.datasource.InvocableDataSource;
import com.valdador.pwfl.workflow.application.Application;
import com.valdador.pwfl.workflow.form.action.ActionDefinition;
import com.valdador.pwfl.workflow.form.datachooser.DataChooser;
import com.valdador.pwfl.workflow.form.validator.Validator;
import com.valdador.pwfl.workflow.form.variablesetter.VariableSetter;

import java.util.List;

public interface WorkflowComponentRegistry {

    RegistrationSummary registerComponents(ComponentDiscovery componentDiscovery, InstanceFactory instanceFactory,
            ComponentSource componentSource);

    void registerComponent(WorkflowComponent component, Class<?> clazz);

    void unregisterComponent(WorkflowComponent component);

    /* Action */

    void unregisterAction(String id);

    ActionDefinition getAction(String id);

    List<ActionDefinition> getActions();

    Class<?> getActionSourceClass(String id);

    /* Walidator */

    void unregisterValidator(String id);

    Validator getValidator(String id);

    List<Validator> getValidators();

    Class<?> getValidatorSourceClass(String id);

    /* Setter */

    void unregisterVariableSetter(String id);

    VariableSetter getVariableSetter(String id);

    List<VariableSetter> getVariableSetters();

    /* Aplikacja */

    void unregisterApplication(String id);

    /**
     * Returns the workflow Application type, not the Application annotation from the annotation
     * package.
     */
    Application getApplication(String id);

    List<Application> getApplications();

    /* Komponent do wyboru danych */

    void unregisterDataChooser(String id);

    DataChooser getDataChooser(String id);

    List<DataChooser> getDataChoosers();

    /**
     * Data sources have getters but no unregister method here.
     */
    InvocableDataSource getDataSource(String id);

    List<InvocableDataSource> getDataSources();

    /* Harmonogram */

    void unregisterScheduledTask(String id);

    ScheduledTask getScheduledTask(String id);

    /**
     * Scheduled tasks can also be looked up by class as well as by id.
     */
    ScheduledTask getScheduledTask(Class<?> clazz);

    List<ScheduledTask> getScheduledTasks();

}
