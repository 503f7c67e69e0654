/*
 * Stand-in for org.enhydra.shark.SharkEngineManager of the workflow engine (outside code that no
 * registry serves), written from the program's callers. It is the plain engine behind the stand-in
 * API: it keeps the loaded packages, the running processes with their variables, activities and
 * assignments, and the users and groups, all in memory. It moves a process along its transitions,
 * and runs an automatic (tool) activity by calling the static execute(AppParameter...) of the Java
 * class the activity's application names. As the engine tells the program's index of each change,
 * it hands a started process and each activity it creates, moves or closes to the program's
 * indexing wrappers (once the program's context has made them), and keeps each process's row in its
 * definition's index table (pm_idx_<definition>) at the current values of its variables.
 */
package org.enhydra.shark;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import com.talrarex.util.workflowData.XpdlTools;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.ActivityRedirectionService;
import com.valdador.pwfl.workflow.activity.indexer.ActivityIndexingWrapper;
import com.valdador.pwfl.workflow.process.indexer.ProcessIndexingWrapper;

import org.enhydra.shark.api.RepositoryTransaction;
import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfmodel.WfResource;
import org.enhydra.shark.api.internal.instancepersistence.PersistentManagerInterface;
import org.enhydra.shark.api.internal.repositorypersistence.RepositoryPersistenceManager;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.enhydra.shark.repositorypersistence.DODSRepositoryPersistenceManager;
import org.enhydra.shark.utilities.MiscUtilities;
import org.enhydra.shark.xpdl.XMLElement;
import org.enhydra.shark.xpdl.XMLInterface;
import org.enhydra.shark.xpdl.XMLInterfaceForJDK13;
import org.enhydra.shark.xpdl.elements.Activities;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.ActivitySet;
import org.enhydra.shark.xpdl.elements.Application;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.FormalParameter;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.Transition;
import org.enhydra.shark.xpdl.elements.Transitions;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

public class SharkEngineManager {

	private static SharkEngineManager instance;

	private final Properties properties;
	private final XMLInterface xmlInterface;
	private final RepositoryPersistenceManager repositoryPersistenceManager;
	private final PersistentManagerInterface instancePersistenceManager = new InstancePersistenceManager();
	private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
	private final Map<String, WfProcess> processes = new LinkedHashMap<>();
	private final Map<String, WfActivity> activities = new HashMap<>();
	private final Map<String, Integer> joinArrivals = new HashMap<>();
	private final Map<String, String[]> users = new LinkedHashMap<>();
	private final Map<String, String> groups = new LinkedHashMap<>();
	private final Map<String, Set<String>> groupMembers = new HashMap<>();

	SharkEngineManager(Properties properties) {
		this.properties = properties;
		this.xmlInterface = newInstance(properties.getProperty("XmlInterfaceClassName"), XMLInterfaceForJDK13.class);
		this.repositoryPersistenceManager = newInstance(properties.getProperty("RepositoryPersistenceManagerClassName"),
				DODSRepositoryPersistenceManager.class);
		// a started engine holds the packages that its repository keeps, and those alone
		xmlInterface.getAllPackages().forEach(p -> xmlInterface.removePackage(p.getId(), p.getInternalVersion()));
		try {
			loadRepository();
		} catch (BaseException ex) {
			throw new IllegalStateException("Cannot read the engine's package repository", ex);
		}
	}

	/** Loads, each at its own version, the package versions that the repository (read from its tables) keeps and the engine has not loaded. */
	public void loadRepository() throws BaseException {
		try {
			if (repositoryPersistenceManager instanceof DODSRepositoryPersistenceManager) {
				((DODSRepositoryPersistenceManager) repositoryPersistenceManager).readTables();
			}
			RepositoryTransaction t = repositoryPersistenceManager.createTransaction();
			try {
				for (String packageId : repositoryPersistenceManager.getExistingXPDLIds(t)) {
					for (String version : repositoryPersistenceManager.getXPDLVersions(t, packageId)) {
						Package pkg = xmlInterface.getPackageByIdAndVersion(packageId, version) != null ? null
								: xmlInterface.parseDocument(new String(repositoryPersistenceManager.getXPDL(t, packageId, version), StandardCharsets.UTF_8), false);
						if (pkg != null) {
							pkg.setInternalVersion(version);
							xmlInterface.putPackage(pkg);
						}
					}
				}
			} finally {
				t.release();
			}
		} catch (RootException ex) {
			throw new BaseException(ex);
		}
	}

	static synchronized void setInstance(SharkEngineManager manager) {
		instance = manager;
	}

	public static synchronized SharkEngineManager getInstance() {
		if (instance == null) {
			instance = new SharkEngineManager(new Properties());
		}
		return instance;
	}

	/** An instance of the named class, or of the default class when no name is set. */
	@SuppressWarnings("unchecked")
	static <T> T newInstance(String className, Class<? extends T> defaultClass) {
		try {
			Class<?> c = className == null || className.trim().isEmpty() ? defaultClass
					: Class.forName(className.trim().replace("\"", ""));
			return (T) c.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException("Cannot create " + className, ex);
		}
	}

	public Properties getProperties() {
		return properties;
	}

	public XMLInterface getXMLInterface() {
		return xmlInterface;
	}

	public RepositoryPersistenceManager getRepositoryPersistenceManager() {
		return repositoryPersistenceManager;
	}

	public PersistentManagerInterface getInstancePersistenceManager() {
		return instancePersistenceManager;
	}

	String nextId(String prefix) {
		return ids.incrementAndGet() + "_" + prefix;
	}

	// ---- processes -------------------------------------------------------------------------

	public synchronized WfProcess getProcess(String processId) {
		return processes.get(processId);
	}

	/** Forgets a process and its activities. */
	public synchronized void removeProcess(String processId) {
		WfProcess process = processes.remove(processId);
		if (process != null) {
			process.getActivities().forEach(a -> activities.remove(a.key()));
		}
	}

	public synchronized List<WfProcess> getProcesses() {
		return new ArrayList<>(processes.values());
	}

	public synchronized WfActivity getActivity(String processId, String activityId) throws BaseException {
		WfActivity activity = activities.get(activityId);
		if (activity == null || !activity.container().key().equals(processId)) {
			throw new BaseException("No activity " + activityId + " in process " + processId);
		}
		return activity;
	}

	public synchronized WfActivity findActivity(String activityId) {
		return activities.get(activityId);
	}

	public WfProcess getExistingProcess(String processId) throws BaseException {
		WfProcess process = getProcess(processId);
		if (process == null) {
			throw new BaseException("No process " + processId);
		}
		return process;
	}

	/** A new process of the newest loaded version of the package, its variables at their initial values. */
	public synchronized WfProcess createProcess(String packageId, String processDefinitionId, String requester, WfActivity parent)
			throws BaseException {
		Package pkg = xmlInterface.getPackageById(packageId);
		WorkflowProcess definition = pkg == null ? null : pkg.getWorkflowProcess(processDefinitionId);
		if (definition == null) {
			throw new BaseException("No process definition " + processDefinitionId + " in package " + packageId);
		}
		String key = nextId(packageId + "_" + processDefinitionId);
		WfProcess process = new WfProcess(key, definition, requester, parent);
		definition.getAllVariables().forEach((id, variable) -> process.getContext().put(id, SharkUtilities.getInitialValue(variable, false)));
		processes.put(key, process);
		return process;
	}

	public synchronized boolean hasProcesses(String packageId, String version) {
		for (WfProcess p : processes.values()) {
			Package pkg = p.getDefinition().getPackage();
			if (pkg.getId().equals(packageId) && (version == null || pkg.getInternalVersion().equals(version))
					&& !p.state().startsWith("closed")) {
				return true;
			}
		}
		return false;
	}

	public void startProcess(SharkTransaction t, WfProcess process) throws BaseException {
		synchronized (this) {
			if (!process.state().equals("open.not_running.not_started")) {
				throw new BaseException("Process " + process.key() + " is already " + process.state());
			}
			process.setState("open.running");
		}
		WorkflowProcess definition = process.getDefinition();
		for (Activity a : startActivities(definition.getActivities(), definition.getTransitions())) {
			runActivity(t, process, a, null);
		}
		checkProcessFinished(t, process);
		indexChange(t, process, null);
	}

	/** Writes the process's index row and hands the process and, when given, its activity to the program's index. */
	public static void indexChange(SharkTransaction t, WfProcess process, WfActivity activity) {
		writeIndexRow(process);
		if (ProcessIndexingWrapper.get() != null) {
			ProcessIndexingWrapper.get().appendIndexAsync(t, process.key());
		}
		if (activity != null && ActivityIndexingWrapper.get() != null) {
			ActivityIndexingWrapper.get().appendIndexAsync(t, process.key(), activity.key());
		}
	}

	/**
	 * Keeps the process's row (by processid) in its definition's index table at the values of its
	 * data fields, in the program's current transaction: creates the table, and adds a missing column,
	 * named after its field as the database names it (lowercased), of the SQL type of the field's type.
	 * Table and column names are compared in lower case, as a database that keeps them in upper case
	 * (the simulation's H2) names them too.
	 */
	private static void writeIndexRow(WfProcess process) {
		if (TransactionWrapper.get() == null) {
			return;
		}
		String table = XpdlTools.getTableName(process.getDefinition().getId());
		Map<String, Object> context = process.process_context();
		Map<String, String> types = new LinkedHashMap<>();
		process.getDefinition().getAllVariables().forEach((id, variable) -> {
			if (variable instanceof DataField && context.containsKey(id) && id.matches("\\w+") && !id.equalsIgnoreCase("processid")) {
				types.put(id, ((DataField) variable).isArray() ? "java.lang.String" : ((DataField) variable).getDataType().getJavaType());
			}
		});
		StringBuilder set = new StringBuilder();
		StringBuilder names = new StringBuilder();
		types.keySet().forEach(id -> {
			set.append(", \"").append(id.toLowerCase()).append("\" = ?");
			names.append(", \"").append(id.toLowerCase()).append('"');
		});
		TransactionWrapper.get().doInHibernateJdbcConnection(connection -> {
			try (Statement statement = connection.createStatement();
					PreparedStatement query = connection.prepareStatement("SELECT column_name FROM information_schema.columns WHERE LOWER(table_name) = ?")) {
				statement.execute("CREATE TABLE IF NOT EXISTS " + table + " (processid VARCHAR(100) PRIMARY KEY)");
				query.setString(1, table);
				Set<String> columns = new LinkedHashSet<>();
				try (ResultSet found = query.executeQuery()) {
					while (found.next()) {
						columns.add(found.getString(1).toLowerCase());
					}
				}
				for (Map.Entry<String, String> type : types.entrySet()) {
					if (!columns.contains(type.getKey().toLowerCase())) {
						statement.execute("ALTER TABLE " + table + " ADD COLUMN \"" + type.getKey().toLowerCase() + "\" " + sqlType(type.getValue()));
					}
				}
			}
			try (PreparedStatement update = connection.prepareStatement("UPDATE " + table + " SET processid = ?" + set + " WHERE processid = ?");
					PreparedStatement insert = connection.prepareStatement(
							"INSERT INTO " + table + " (processid" + names + ") VALUES (?" + ", ?".repeat(types.size()) + ")")) {
				update.setString(1, process.key());
				insert.setString(1, process.key());
				int i = 2;
				for (Map.Entry<String, String> type : types.entrySet()) {
					Object value = columnValue(context.get(type.getKey()), type.getValue());
					update.setObject(i, value);
					insert.setObject(i++, value);
				}
				update.setString(i, process.key());
				if (update.executeUpdate() == 0) {
					insert.executeUpdate();
				}
			}
		});
	}

	/** The SQL type of an index column whose values the driver gives as the Java type of a variable. */
	private static String sqlType(String javaType) {
		switch (javaType) {
		case "java.lang.Long": return "BIGINT";
		case "java.lang.Double": return "DOUBLE PRECISION";
		case "java.lang.Boolean": return "BOOLEAN";
		case "java.util.Date": return "TIMESTAMP";
		default: return "TEXT";
		}
	}

	/** The value as its column keeps it: a value of another type goes as text into a text column, else as null. */
	private static Object columnValue(Object value, String javaType) {
		if (value != null && XpdlTools.isPmidxClassCompatibleWithClass(javaType, value.getClass().getName())) {
			return value instanceof Date ? new Timestamp(((Date) value).getTime()) : value;
		}
		return value == null || !javaType.equals("java.lang.String") ? null
				: value instanceof Object[] ? Arrays.toString((Object[]) value) : value.toString();
	}

	/** Starts a new instance of an activity definition in a process (blockActivityId names an activity set, or is null). */
	public String startActivity(SharkTransaction t, String processId, String blockActivityId, String activityDefinitionId)
			throws BaseException {
		WfProcess process = getExistingProcess(processId);
		Activity definition = process.getDefinition().getActivity(activityDefinitionId);
		if (definition == null) {
			throw new BaseException("No activity definition " + activityDefinitionId + " in process " + processId);
		}
		process.setState("open.running");
		return runActivity(t, process, definition, null).key();
	}

	/** The activities with no incoming transition. */
	private static List<Activity> startActivities(Activities activities, Transitions transitions) {
		List<Activity> starts = new ArrayList<>();
		for (Activity a : activities.toElements()) {
			if (incoming(transitions, a.getId()) == 0) {
				starts.add(a);
			}
		}
		return starts;
	}

	private static int incoming(Transitions transitions, String activityId) {
		int n = 0;
		for (Transition tr : transitions.toElements()) {
			if (tr.getTo().equals(activityId)) {
				n++;
			}
		}
		return n;
	}

	/** Creates the activity and runs it as far as its kind allows. */
	private WfActivity runActivity(SharkTransaction t, WfProcess process, Activity definition, WfActivity block) throws BaseException {
		WfActivity activity = new WfActivity(nextId(definition.getId()), definition, process, block);
		synchronized (this) {
			activities.put(activity.key(), activity);
			process.getActivities().add(activity);
		}
		switch (definition.getActivityType()) {
		case Activity.ROUTE:
			completeActivity(t, activity);
			break;
		case Activity.TOOL:
			activity.setState("open.running");
			runTools(t, activity);
			completeActivity(t, activity);
			break;
		case Activity.SUBFLOW:
			activity.setState("open.running");
			XMLElement subFlow = definition.getChild("Implementation").getChild("SubFlow");
			WfProcess sub = createProcess(process.getDefinition().getPackage().getId(), subFlow.getAttribute("Id"),
					process.getRequester(), activity);
			activity.getSubProcesses().add(sub);
			sub.getContext().putAll(subflowValues(process, sub, subFlow));
			startProcess(t, sub);
			break;
		case Activity.BLOCK:
			activity.setState("open.running");
			ActivitySet set = process.getDefinition().getActivitySets()
					.getCollectionElement(definition.getChild("BlockActivity").getAttribute("BlockId"));
			if (set != null) {
				for (Activity a : startActivities(set.getActivities(), set.getTransitions())) {
					runActivity(t, process, a, activity);
				}
			}
			checkBlockFinished(t, activity);
			break;
		default:
			assign(activity);
		}
		indexChange(t, process, activity);
		return activity;
	}

	/** The subprocess's formal parameters, in order, get the values of the actual parameters of the subflow. */
	private Map<String, Object> subflowValues(WfProcess process, WfProcess sub, XMLElement subFlow) {
		Map<String, Object> values = new LinkedHashMap<>();
		List<String> actual = actualParameters(subFlow);
		List<FormalParameter> formal = sub.getDefinition().getFormalParameters().toElements();
		for (int i = 0; i < actual.size() && i < formal.size(); i++) {
			values.put(formal.get(i).getId(), process.getContext().get(actual.get(i)));
		}
		return values;
	}

	/** The subprocess's OUT and INOUT formal parameters go back into the variables the subflow's actual parameters name. */
	private void subflowResults(WfActivity parent, WfProcess sub) {
		List<String> actual = actualParameters(parent.getDefinition().getChild("Implementation").getChild("SubFlow"));
		List<FormalParameter> formal = sub.getDefinition().getFormalParameters().toElements();
		Map<String, Object> subValues = sub.process_context();
		Map<String, Object> results = new LinkedHashMap<>();
		for (int i = 0; i < actual.size() && i < formal.size(); i++) {
			if (!"IN".equals(formal.get(i).getMode()) && parent.container().getContext().containsKey(actual.get(i))) {
				results.put(actual.get(i), subValues.get(formal.get(i).getId()));
			}
		}
		synchronized (parent.container()) {
			parent.container().getContext().putAll(results);
		}
	}

	/** Assigns a manual activity to the user its performer names, or to the members of that group, else to the requester. */
	private void assign(WfActivity activity) {
		String performer = activity.getDefinition().getPerformer();
		Set<String> assignees = new LinkedHashSet<>();
		synchronized (this) {
			if (users.containsKey(performer)) {
				assignees.add(performer);
			} else if (groupMembers.containsKey(performer)) {
				assignees.addAll(groupMembers.get(performer));
			}
		}
		if (assignees.isEmpty() && activity.container().getRequester() != null) {
			assignees.add(activity.container().getRequester());
		}
		ActivityRedirectionService redirections = SpringContext.getInstance() == null ? null
				: SpringContext.getInstance().getBeanProvider(ActivityRedirectionService.class).getIfAvailable();
		if (redirections != null) {
			// The program's redirections of a deactivated user's tasks take the user's place.
			Set<String> redirected = new LinkedHashSet<>();
			for (String user : assignees) {
				Set<String> targets = redirections.getRedirectionsSet(user, activity.container().getDefinition().getId(),
						activity.getDefinition().getId());
				redirected.addAll(targets.isEmpty() || SpringContext.getBean(UserService.class).isActive(user) ? Set.of(user) : targets);
			}
			assignees = redirected;
		}
		for (String user : assignees) {
			activity.getAssignments().add(new WfAssignment(activity, new WfResource(user)));
		}
	}

	public void changeActivityState(SharkTransaction t, WfActivity activity, String newState) throws BaseException {
		if (activity.state().startsWith("closed")) {
			throw new BaseException("Activity " + activity.key() + " is " + activity.state());
		}
		if (newState.equals("closed.completed")) {
			completeActivity(t, activity);
			return;
		}
		activity.setState(newState);
		if (newState.startsWith("closed")) {
			checkProcessFinished(t, activity.container());
		}
		indexChange(t, activity.container(), activity);
	}

	/** Closes the activity and follows the transitions whose conditions hold. */
	public void completeActivity(SharkTransaction t, WfActivity activity) throws BaseException {
		synchronized (this) {
			if (activity.state().startsWith("closed")) {
				throw new BaseException("Activity " + activity.key() + " is " + activity.state());
			}
			activity.setState("closed.completed");
		}
		WfProcess process = activity.container();
		Transitions transitions = transitionsAround(process.getDefinition(), activity.getDefinition().getId());
		List<Transition> taken = new ArrayList<>();
		Transition otherwise = null;
		for (Transition tr : transitions.toElements()) {
			if (!tr.getFrom().equals(activity.getDefinition().getId())) {
				continue;
			}
			String type = tr.getCondition().getType();
			if ("OTHERWISE".equals(type) || "DEFAULTEXCEPTION".equals(type)) {
				otherwise = otherwise == null ? tr : otherwise;
			} else if (ConditionEvaluator.holds(tr.getCondition().toValue(), process.process_context())) {
				taken.add(tr);
			}
		}
		if (taken.isEmpty() && otherwise != null) {
			taken.add(otherwise);
		}
		WfActivity block = activity.getBlock();
		for (Transition tr : taken) {
			Activity next = process.getDefinition().getActivity(tr.getTo());
			if (next != null && joined(process, next, transitions)) {
				runActivity(t, process, next, block);
			}
		}
		if (block != null) {
			checkBlockFinished(t, block);
		}
		checkProcessFinished(t, process);
		indexChange(t, process, activity);
	}

	/** A block activity completes once every activity its activity set started is closed. */
	private void checkBlockFinished(SharkTransaction t, WfActivity block) throws BaseException {
		synchronized (this) {
			if (block.state().startsWith("closed")) {
				return;
			}
			for (WfActivity a : block.container().getActivities()) {
				if (a.getBlock() == block && !a.state().startsWith("closed")) {
					return;
				}
			}
		}
		completeActivity(t, block);
	}

	/** An AND join starts the activity once every incoming transition has arrived. */
	private synchronized boolean joined(WfProcess process, Activity next, Transitions transitions) {
		if (!"AND".equals(next.getJoinType())) {
			return true;
		}
		String key = process.key() + "/" + next.getId();
		int arrived = joinArrivals.merge(key, 1, Integer::sum);
		if (arrived < incoming(transitions, next.getId())) {
			return false;
		}
		joinArrivals.remove(key);
		return true;
	}

	private Transitions transitionsAround(WorkflowProcess definition, String activityId) {
		for (ActivitySet set : definition.getActivitySets().toElements()) {
			if (set.getActivities().containsElement(activityId)) {
				return set.getTransitions();
			}
		}
		return definition.getTransitions();
	}

	private void checkProcessFinished(SharkTransaction t, WfProcess process) throws BaseException {
		synchronized (this) {
			if (!process.state().equals("open.running")) {
				return;
			}
			for (WfActivity a : process.getActivities()) {
				if (!a.state().startsWith("closed")) {
					return;
				}
			}
			process.setState("closed.completed");
		}
		WfActivity parent = process.getParentActivity();
		if (parent != null && !parent.state().startsWith("closed")) {
			subflowResults(parent, process);
			completeActivity(t, parent);
		}
	}

	// ---- automatic activities ----------------------------------------------------------------

	private static List<String> actualParameters(XMLElement toolOrSubFlow) {
		List<String> names = new ArrayList<>();
		XMLElement actual = toolOrSubFlow.getChild("ActualParameters");
		if (actual != null) {
			for (XMLElement p : actual.getChildren()) {
				names.add(p.toValue());
			}
		}
		return names;
	}

	/**
	 * Calls, for each tool of the activity, the static execute(AppParameter...) of the class that its
	 * application names (the application's AppName extended attribute, else the application Id), with
	 * the process id, the activity id and the transaction as far as execute takes them, and the actual
	 * parameters; values a task sets in a parameter that names a variable go back to it.
	 */
	private void runTools(SharkTransaction t, WfActivity activity) throws BaseException {
		WfProcess process = activity.container();
		for (XMLElement tool : activity.getDefinition().getTools()) {
			String appId = tool.getAttribute("Id");
			Application app = process.getDefinition().getApplications().getCollectionElement(appId);
			if (app == null) {
				app = process.getDefinition().getPackage().getApplications().getCollectionElement(appId);
			}
			ExtendedAttribute appName = app == null ? null : app.getExtendedAttributes().getFirstExtendedAttributeForName("AppName");
			String className = appName != null ? appName.getVValue() : appId;
			List<String> actual = actualParameters(tool);
			Map<String, Object> context = process.process_context();
			List<AppParameter> params = new ArrayList<>();
			for (String name : actual) {
				params.add(new AppParameter(context.containsKey(name) ? context.get(name) : literal(name)));
			}
			Method execute = findExecute(className, actual.size());
			SharkTransaction own = t == null ? Shark.getInstance().createTransaction() : null;
			AppParameter[] all = arguments(execute, params, process.key(), activity.key(), t == null ? own : t);
			try {
				execute.invoke(null, (Object[]) all);
				if (own != null) {
					own.commit();
				}
			} catch (InvocationTargetException ex) {
				if (own != null) {
					own.rollback();
				}
				throw new BaseException("Automatic activity " + activity.getDefinition().getId() + " failed", ex.getCause());
			} catch (IllegalAccessException ex) {
				throw new BaseException(ex);
			} finally {
				if (own != null) {
					own.release();
				}
			}
			List<FormalParameter> formal = app == null ? List.of() : app.getFormalParameters().toElements();
			Map<String, Object> results = new LinkedHashMap<>();
			for (int i = 0; i < actual.size(); i++) {
				boolean in = i < formal.size() && "IN".equals(formal.get(i).getMode());
				if (!in && context.containsKey(actual.get(i))) {
					results.put(actual.get(i), params.get(i).the_value);
				}
			}
			process.getContext().putAll(results);
		}
	}

	/**
	 * The arguments for execute: the parameters named processId, activityId and transaction (with
	 * or without a one-letter prefix such as s_) get the process id, the activity id and the
	 * transaction; without such names the first ones get them in that order. The others get the
	 * actual parameters in order.
	 */
	private static AppParameter[] arguments(Method execute, List<AppParameter> actual, Object processId, Object activityId,
			SharkTransaction t) {
		Parameter[] formal = execute.getParameters();
		int extra = formal.length - actual.size();
		AppParameter[] args = new AppParameter[formal.length];
		int named = 0;
		for (int i = 0; i < formal.length; i++) {
			String name = formal[i].isNamePresent() ? formal[i].getName().toLowerCase().replaceFirst("^[a-z]_", "") : "";
			Object special = name.equals("processid") ? processId : name.equals("activityid") ? activityId
					: name.equals("transaction") ? t : null;
			if (special != null) {
				args[i] = new AppParameter(special);
				named++;
			}
		}
		if (named != extra) {
			Object[] leading = { processId, activityId, t };
			args = new AppParameter[formal.length];
			for (int i = 0; i < extra; i++) {
				args[i] = new AppParameter(leading[i]);
			}
		}
		for (int i = 0, next = 0; i < args.length; i++) {
			if (args[i] == null) {
				args[i] = actual.get(next++);
			}
		}
		return args;
	}

	private static Object literal(String expression) {
		String e = expression.trim();
		if (e.length() >= 2 && (e.startsWith("\"") && e.endsWith("\"") || e.startsWith("'") && e.endsWith("'"))) {
			return e.substring(1, e.length() - 1);
		}
		return e;
	}

	private static Method findExecute(String className, int actualCount) throws BaseException {
		try {
			Method best = null;
			for (Method m : Class.forName(className.trim()).getMethods()) {
				boolean fits = m.getName().equals("execute") && java.lang.reflect.Modifier.isStatic(m.getModifiers())
						&& m.getParameterCount() >= actualCount && m.getParameterCount() <= actualCount + 3;
				for (Class<?> p : m.getParameterTypes()) {
					fits &= p == AppParameter.class;
				}
				if (fits && (best == null || m.getParameterCount() > best.getParameterCount())) {
					best = m;
				}
			}
			if (best == null) {
				throw new BaseException("No static execute(AppParameter...) for " + actualCount + " parameters in " + className);
			}
			return best;
		} catch (ClassNotFoundException ex) {
			throw new BaseException("No class " + className, ex);
		}
	}

	// ---- users and groups --------------------------------------------------------------------

	public synchronized boolean doesUserExist(String username) {
		return users.containsKey(username);
	}

	/** Keeps a user with real name, e-mail address and password digest. */
	public synchronized void putUser(String username, String realName, String email, String password) {
		users.put(username, new String[] { realName, email, MiscUtilities.passwordDigest(password) });
	}

	public synchronized void setPassword(String username, String password) {
		String[] user = users.get(username);
		if (user == null) {
			putUser(username, username, "", password);
		} else {
			user[2] = MiscUtilities.passwordDigest(password);
		}
	}

	public synchronized String getUserRealName(String username) {
		String[] user = users.get(username);
		return user == null || user[0].isEmpty() ? username : user[0];
	}

	public synchronized String getUserEMailAddress(String username) {
		String[] user = users.get(username);
		return user == null ? "" : user[1];
	}

	public synchronized void createGroup(String group, String description) {
		groups.put(group, description);
		groupMembers.computeIfAbsent(group, g -> new LinkedHashSet<>());
	}

	public synchronized boolean doesGroupExist(String group) {
		return groups.containsKey(group);
	}

	public synchronized String getGroupDescription(String group) {
		return groups.get(group);
	}

	public synchronized Set<String> getGroupMembers(String group) {
		return groupMembers.computeIfAbsent(group, g -> new LinkedHashSet<>());
	}
}
