/*
 * The constructor fills the list of kinds; create picks a class's kind by its annotation, gets an
 * instance, runs its @Define method on a fresh builder, builds the definition and wraps it with
 * the kind's runtime method through the kind's maker. Registered components sit in a map per kind
 * type and then per id, and sourceClasses records each one's class under "type name:id". The
 * lookup, listing and unregister methods all go through the synchronized helpers get, all,
 * unregister and sourceClass, so they share one lock with registration. System components come in
 * only through the first refresh of the root context; other sources come through
 * registerComponents, each call with its own summary.
 */
package com.valdador.pwfl.workflow.component;

import com.valdador.pwfl.administration.scheduledtask.ScheduledTask;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskDefinition;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskDefinitionBuilder;
import com.valdador.pwfl.component.AnnotatedComponentDiscovery;
import com.valdador.pwfl.component.ComponentDefinition;
import com.valdador.pwfl.component.ComponentDefinitionBuilder;
import com.valdador.pwfl.component.ComponentDiscovery;
import com.valdador.pwfl.component.ComponentSource;
import com.valdador.pwfl.component.RegistrationSummary;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.exception.ComponentAlreadyRegisteredException;
import com.valdador.pwfl.component.exception.InvalidComponentException;
import com.valdador.pwfl.component.support.BeanInstanceFactory;
import com.valdador.pwfl.component.support.InstanceFactory;
import com.valdador.pwfl.datasource.DataSourceDefinition;
import com.valdador.pwfl.datasource.DataSourceDefinitionBuilder;
import com.valdador.pwfl.datasource.DataSourceValidator;
import com.valdador.pwfl.datasource.InvocableDataSource;
import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.translation.Translators;
import com.valdador.pwfl.workflow.application.Application;
import com.valdador.pwfl.workflow.application.ApplicationDefinitionBuilder;
import com.valdador.pwfl.workflow.form.action.ActionDefinition;
import com.valdador.pwfl.workflow.form.action.ActionDefinitionBuilder;
import com.valdador.pwfl.workflow.form.action.annotation.Actions;
import com.valdador.pwfl.workflow.form.datachooser.DataChooser;
import com.valdador.pwfl.workflow.form.datachooser.DataChooserDefinition;
import com.valdador.pwfl.workflow.form.datachooser.DataChooserDefinitionBuilder;
import com.valdador.pwfl.workflow.form.validator.Validator;
import com.valdador.pwfl.workflow.form.validator.ValidatorDefinitionBuilder;
import com.valdador.pwfl.workflow.form.variablesetter.VariableSetter;
import com.valdador.pwfl.workflow.form.variablesetter.VariableSetterDefinitionBuilder;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * Keeps the workflow components (actions, validators, variable setters, applications, data
 * choosers, data sources and scheduled tasks) by id. A component class carries its kind's
 * annotation and a @Define method that fills the kind's definition builder; the runtime component
 * calls the kind's method (validate, data, execute, ...) on an instance of the class. The
 * program's own components (packages com.valdador and com.talrarex) are registered once the root
 * context has started; the plugin framework registers a started plug-in's through registerComponents.
 */
@Slf4j
@Component
public class WorkflowComponentRegistryImpl implements WorkflowComponentRegistry {

    /**
     * Set as the source of every component registered from the root context.
     */
    public static final ComponentSource SYSTEM_SOURCE = new ComponentSource("system");

    /**
     * Outer key is the component's kind type, or its own class when no kind type matches; inner
     * maps keep ids in registration order.
     */
    private final Map<Class<?>, Map<String, WorkflowComponent>> components = new LinkedHashMap<>();
    /**
     * The key joins the type name and the id, so the same id under two kinds does not clash.
     */
    private final Map<String, Class<?>> sourceClasses = new LinkedHashMap<>();
    /**
     * Order matters: create takes the first kind whose annotation is present, and typeOf the first
     * type the component is an instance of.
     */
    private final List<Kind> kinds = new ArrayList<>();
    private boolean systemComponentsRegistered;

    /**
     * A kind of component: its annotation, the type its components are kept under, its definition
     * builder, the method its runtime component calls and how that component is made.
     */
    private static final class Kind {
        final Class<? extends Annotation> annotation;
        final Class<?> type;
        final Function<Translator, ComponentDefinitionBuilder<?>> builder;
        /**
         * Null when the kind has no runtime method; create then looks none up.
         */
        final String methodName;
        final Maker maker;

        Kind(Class<? extends Annotation> annotation, Class<?> type, Function<Translator, ComponentDefinitionBuilder<?>> builder,
                String methodName, Maker maker) {
            this.annotation = annotation;
            this.type = type;
            this.builder = builder;
            this.methodName = methodName;
            this.maker = maker;
        }
    }

    /**
     * The class is passed so a maker can look up further methods on it, as the data source maker
     * does for its validator.
     */
    private interface Maker {
        WorkflowComponent make(ComponentDefinition definition, Method method, Object instance, Class<?> clazz);
    }

    public WorkflowComponentRegistryImpl() {
        // An action's definition is itself the component, with no runtime method and no wrapper.
        kinds.add(new Kind(Actions.class, ActionDefinition.class, ActionDefinitionBuilder::new, null,
                (definition, method, instance, clazz) -> (ActionDefinition) definition));
        kinds.add(new Kind(com.valdador.pwfl.workflow.form.validator.annotation.Validator.class, Validator.class,
                ValidatorDefinitionBuilder::new, Validator.VALIDATE_METHOD_NAME,
                (definition, method, instance, clazz) -> new Validator(definition, method, instance)));
        kinds.add(new Kind(com.valdador.pwfl.workflow.form.variablesetter.annotation.VariableSetter.class, VariableSetter.class,
                VariableSetterDefinitionBuilder::new, VariableSetter.SETTER_METHOD_NAME,
                (definition, method, instance, clazz) -> new VariableSetter(definition, method, instance)));
        kinds.add(new Kind(com.valdador.pwfl.workflow.application.annotation.Application.class, Application.class,
                ApplicationDefinitionBuilder::new, Application.EXECUTE_METHOD_NAME,
                (definition, method, instance, clazz) -> new Application(definition, method, instance)));
        kinds.add(new Kind(com.valdador.pwfl.workflow.form.datachooser.annotation.DataChooser.class, DataChooser.class,
                DataChooserDefinitionBuilder::new, DataChooser.DATA_METHOD_NAME,
                (definition, method, instance, clazz) -> new DataChooser((DataChooserDefinition) definition, method, instance)));
        // The validator method is optional: when the class has no public method of that name the
        // data source gets an empty Optional.
        kinds.add(new Kind(com.valdador.pwfl.datasource.annotation.DataSource.class, InvocableDataSource.class,
                DataSourceDefinitionBuilder::new, InvocableDataSource.DATA_SOURCE_METHOD_NAME,
                (definition, method, instance, clazz) -> new InvocableDataSource((DataSourceDefinition) definition, method, instance,
                        Optional.ofNullable(findMethod(clazz, InvocableDataSource.VALIDATOR_METHOD_NAME))
                                .map(validator -> new DataSourceValidator(validator, instance)))));
        kinds.add(new Kind(com.valdador.pwfl.administration.scheduledtask.annotation.ScheduledTask.class, ScheduledTask.class,
                ScheduledTaskDefinitionBuilder::new, ScheduledTask.EXECUTE_SCHEDULED_TASK_METHOD_NAME,
                (definition, method, instance, clazz) -> new ScheduledTask((ScheduledTaskDefinition) definition, method, instance)));
    }

    /**
     * Registers the program's own components once the root context is up.
     */
    @EventListener
    public synchronized void onContextRefreshed(ContextRefreshedEvent event) {
        ApplicationContext context = event.getApplicationContext();
        // Refresh events come for every context, children included, and for each refresh; only the
        // first refresh of the root context registers. The flag is set before scanning, so a later
        // refresh is skipped even if this registration fails partway.
        if (systemComponentsRegistered || context.getParent() != null) {
            return;
        }
        systemComponentsRegistered = true;
        RegistrationSummary summary = new RegistrationSummary();
        // Each base package gets its own discovery, and one summary gathers the results of both.
        for (String basePackage : new String[] { "com.valdador", "com.talrarex" }) {
            AnnotatedComponentDiscovery discovery = new AnnotatedComponentDiscovery(context, annotations());
            discovery.setBasePackage(basePackage);
            register(discovery, new BeanInstanceFactory(context), SYSTEM_SOURCE, summary);
        }
        log.info("Registered {} system components; invalid: {}; duplicated: {}", summary.getRegisteredComponents().size(),
                summary.getInvalidComponents(), summary.getDuplicatedComponents());
    }

    /** The annotations that mark a component class, one a kind. */
    @SuppressWarnings("unchecked")
    public Class<? extends Annotation>[] annotations() {
        // One annotation per kind, in kind order.
        return kinds.stream().map(kind -> kind.annotation).toArray(Class[]::new);
    }

    @Override
    public RegistrationSummary registerComponents(ComponentDiscovery componentDiscovery, InstanceFactory instanceFactory,
            ComponentSource componentSource) {
        RegistrationSummary summary = new RegistrationSummary();
        register(componentDiscovery, instanceFactory, componentSource, summary);
        return summary;
    }

    /**
     * A failing class does not stop the loop. A duplicate id is recorded with the already
     * registered component's id and source; any other exception is logged and the class counted
     * invalid.
     */
    private void register(ComponentDiscovery componentDiscovery, InstanceFactory instanceFactory, ComponentSource componentSource,
            RegistrationSummary summary) {
        for (Class<?> clazz : componentDiscovery.discoverComponentsClasses()) {
            try {
                WorkflowComponent component = create(clazz, instanceFactory);
                // The source is set before registration, so a duplicate found later can report
                // this component's source.
                component.setSource(componentSource);
                registerComponent(component, clazz);
                summary.addRegisteredComponent(component);
            } catch (ComponentAlreadyRegisteredException e) {
                summary.addDuplicatedComponent(e.getAlreadyRegisteredId(), String.valueOf(e.getAlreadyRegisteredSource()));
            } catch (Exception e) {
                log.error("Component class {} cannot be registered", clazz.getName(), e);
                summary.addInvalidComponent(clazz);
            }
        }
    }

    private WorkflowComponent create(Class<?> clazz, InstanceFactory instanceFactory) throws Exception {
        // A class carrying several kind annotations is handled only as the first kind in the list.
        Kind kind = kinds.stream().filter(k -> clazz.isAnnotationPresent(k.annotation)).findFirst()
                .orElseThrow(() -> new InvalidComponentException("No component annotation on " + clazz.getName()));
        ComponentDefinitionBuilder<?> builder = kind.builder.apply(Translators.get(clazz));
        Method define = null;
        // Only public methods, inherited ones included, are seen. The parameter must accept the
        // builder, so a method taking a supertype also qualifies; if several qualify the last one
        // met wins, and getMethods gives no set order.
        for (Method method : clazz.getMethods()) {
            if (method.isAnnotationPresent(Define.class) && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isInstance(builder)) {
                define = method;
            }
        }
        if (define == null) {
            throw new InvalidComponentException("No @Define method taking " + builder.getClass().getSimpleName() + " in " + clazz.getName());
        }
        // The instance is made even for a static @Define method, because the runtime component
        // calls its method on it.
        Object instance = instanceFactory.createInstance(clazz);
        // A static @Define method is invoked with a null target.
        define.invoke(Modifier.isStatic(define.getModifiers()) ? null : instance, builder);
        ComponentDefinition definition = builder.create();
        Method method = null;
        if (kind.methodName != null) {
            // Matches by name only; with overloads the first public one met is used.
            method = findMethod(clazz, kind.methodName);
            if (method == null) {
                throw new InvalidComponentException("No method " + kind.methodName + " in " + clazz.getName());
            }
        }
        return kind.maker.make(definition, method, instance, clazz);
    }

    private static Method findMethod(Class<?> clazz, String name) {
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Creates and keeps an empty map for a type on first lookup, even from a get or unregister.
     */
    private Map<String, WorkflowComponent> of(Class<?> type) {
        return components.computeIfAbsent(type, t -> new LinkedHashMap<>());
    }

    private Class<?> typeOf(WorkflowComponent component) {
        return kinds.stream().<Class<?>>map(kind -> kind.type).filter(type -> type.isInstance(component)).findFirst()
                .orElse(component.getClass());
    }

    /**
     * A second component with the same id under the same kind throws and leaves the first one in
     * place; the same id under another kind is allowed.
     */
    @Override
    public synchronized void registerComponent(WorkflowComponent component, Class<?> clazz) {
        Map<String, WorkflowComponent> registered = of(typeOf(component));
        if (registered.containsKey(component.getId())) {
            throw new ComponentAlreadyRegisteredException(registered.get(component.getId()));
        }
        registered.put(component.getId(), component);
        sourceClasses.put(typeOf(component).getName() + ":" + component.getId(), clazz);
    }

    @Override
    public synchronized void unregisterComponent(WorkflowComponent component) {
        unregister(typeOf(component), component.getId());
    }

    /**
     * Removing an id that is not registered changes nothing.
     */
    private synchronized void unregister(Class<?> type, String id) {
        of(type).remove(id);
        sourceClasses.remove(type.getName() + ":" + id);
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> T get(Class<T> type, String id) {
        return (T) of(type).get(id);
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> List<T> all(Class<T> type) {
        // A copy, so callers can iterate after the lock is released; order is registration order.
        return new ArrayList<>((java.util.Collection<T>) of(type).values());
    }

    private synchronized Class<?> sourceClass(Class<?> type, String id) {
        return sourceClasses.get(type.getName() + ":" + id);
    }

    @Override
    public void unregisterAction(String id) {
        unregister(ActionDefinition.class, id);
    }

    @Override
    public ActionDefinition getAction(String id) {
        return get(ActionDefinition.class, id);
    }

    @Override
    public List<ActionDefinition> getActions() {
        return all(ActionDefinition.class);
    }

    @Override
    public Class<?> getActionSourceClass(String id) {
        return sourceClass(ActionDefinition.class, id);
    }

    @Override
    public void unregisterValidator(String id) {
        unregister(Validator.class, id);
    }

    @Override
    public Validator getValidator(String id) {
        return get(Validator.class, id);
    }

    @Override
    public List<Validator> getValidators() {
        return all(Validator.class);
    }

    @Override
    public Class<?> getValidatorSourceClass(String id) {
        return sourceClass(Validator.class, id);
    }

    @Override
    public void unregisterVariableSetter(String id) {
        unregister(VariableSetter.class, id);
    }

    @Override
    public VariableSetter getVariableSetter(String id) {
        return get(VariableSetter.class, id);
    }

    @Override
    public List<VariableSetter> getVariableSetters() {
        return all(VariableSetter.class);
    }

    @Override
    public void unregisterApplication(String id) {
        unregister(Application.class, id);
    }

    @Override
    public Application getApplication(String id) {
        return get(Application.class, id);
    }

    @Override
    public List<Application> getApplications() {
        return all(Application.class);
    }

    @Override
    public void unregisterDataChooser(String id) {
        unregister(DataChooser.class, id);
    }

    @Override
    public DataChooser getDataChooser(String id) {
        return get(DataChooser.class, id);
    }

    @Override
    public List<DataChooser> getDataChoosers() {
        return all(DataChooser.class);
    }

    @Override
    public InvocableDataSource getDataSource(String id) {
        return get(InvocableDataSource.class, id);
    }

    @Override
    public List<InvocableDataSource> getDataSources() {
        return all(InvocableDataSource.class);
    }

    @Override
    public void unregisterScheduledTask(String id) {
        unregister(ScheduledTask.class, id);
    }

    @Override
    public ScheduledTask getScheduledTask(String id) {
        return get(ScheduledTask.class, id);
    }

    /**
     * Linear scan for the first task registered from exactly this class; null when none is.
     */
    @Override
    public synchronized ScheduledTask getScheduledTask(Class<?> clazz) {
        for (ScheduledTask task : all(ScheduledTask.class)) {
            if (clazz.equals(sourceClass(ScheduledTask.class, task.getId()))) {
                return task;
            }
        }
        return null;
    }

    @Override
    public List<ScheduledTask> getScheduledTasks() {
        return all(ScheduledTask.class);
    }
}
