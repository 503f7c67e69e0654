package com.talrarex.enhydra.shark;

import com.talrarex.database.workflow.activities.ActivityStatusManagerExtended;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.form.component.button.builder.ActionAcceptButtonBuilder;
import com.valdador.pwfl.form.util.enumeration.XpdlExtendedAttribute;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.ActivityStatusType;
import com.valdador.pwfl.workflow.form.AcceptanceService;
import com.valdador.pwfl.workflow.form.exception.AcceptanceException;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.InvalidData;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * Saves and accepts one activity of a user: the submitted variables go into the process, and
 * accepting then completes the activity. Each acceptance is recorded as processing, then
 * successful or failed.
 */
public class WfActivityManager {

	private final String activityId;
	private final String processId;
	private final String userId;
	private final String actionName;
	private final VariableListForm[] variables;
	private boolean acceptConcurrently;

	private static java.util.concurrent.ThreadPoolExecutor acceptancePool;

	/**
	 * Prepares the pool that accepts activities in the background, sized by the system parameters
	 * ActivityAcceptancePool.*.
	 */
	public static synchronized void prepareActivityAcceptancePool() {
		int maximumPoolSize = SystemProperties.getLong(DefinedSystemParameter.ACTIVITYACCEPTANCEPOOL_MAXIMUMPOOLSIZE).intValue();
		long keepAliveTime = SystemProperties.getLong(DefinedSystemParameter.ACTIVITYACCEPTANCEPOOL_KEEPALIVETIME);
		acceptancePool = new java.util.concurrent.ThreadPoolExecutor(maximumPoolSize, maximumPoolSize, keepAliveTime,
				TimeUnit.SECONDS, new LinkedBlockingQueue<>());
		acceptancePool.allowCoreThreadTimeOut(true);
	}

	/**
	 * Stops taking acceptances and waits for the running ones: ActivityAcceptancePool.terminationTimeout
	 * seconds, or without limit when it is negative.
	 */
	public static synchronized void terminateActivityAcceptancePool() throws InterruptedException {
		if (acceptancePool == null) {
			return;
		}
		acceptancePool.shutdown();
		long timeout = SystemProperties.getLong(DefinedSystemParameter.ACTIVITYACCEPTANCEPOOL_TERMINATIONTIMEOUT);
		acceptancePool.awaitTermination(timeout < 0 ? Long.MAX_VALUE : timeout, TimeUnit.SECONDS);
	}

	/**
	 * The action name picks the activity's accept button whose variables setters run on acceptance;
	 * the form check is not used here, callers pass it still.
	 */
	public WfActivityManager(String activityId, String processId, String userId, String actionName, Boolean checkForm,
			VariableListForm... variables) {
		this.activityId = activityId;
		this.processId = processId;
		this.userId = userId;
		this.actionName = actionName;
		this.variables = variables;
	}

	/**
	 * For saving the form of an activity as it stands. The engine's connection is the program's,
	 * so the administrator's name and password are not used here; callers pass them still.
	 */
	public WfActivityManager(String activityId, String processId, String userId, String actionName) {
		this(activityId, processId, userId, actionName, null);
	}

	public WfActivityManager(VariableListForm[] variables, String activityId, String processId, String adminName,
			String adminPassword, String userId, String actionName, Boolean checkForm) {
		this(activityId, processId, userId, actionName, checkForm, variables);
	}

	/**
	 * Accepting others' activities, as a group acceptance does; the manager checks no ownership of
	 * its own (the engine's assignments decide who may accept), so callers' say is all this keeps.
	 */
	public void setIgnoreOwnership(boolean ignoreOwnership) {
	}

	/**
	 * The translations are not used here; callers set them still.
	 */
	public void setXpdl(I18Nxpdl xpdl) {
	}

	/**
	 * True when the activity exists and is open.
	 */
	public static boolean verifyActivity(String activityId, String processId) {
		try {
			WfActivity activity = SharkFunctions.getWfActivity(null, processId, activityId);
			return activity != null && activity.state().startsWith("open");
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * Writes the submitted variables into the process, each read as the type its data field
	 * declares.
	 */
	public void saveActivity(SharkTransaction transaction) throws BaseException, InvalidData {
		Map<String, Object> values = buildValues(transaction);
		if (!values.isEmpty()) {
			SharkFunctions.getWfActivity(transaction, processId, activityId).set_result(transaction, values);
		}
	}

	/**
	 * Saves in a transaction of its own.
	 */
	public void saveActivity() throws Exception {
		SharkTransaction transaction = Shark.getInstance().createTransaction();
		try {
			saveActivity(transaction);
			transaction.commit();
		} catch (Exception e) {
			transaction.rollback();
			throw e;
		} finally {
			transaction.release();
		}
	}

	/**
	 * Runs the variables setters of the activity's accept button of this action (its
	 * ACTION_ACCEPT_BUTTON extended attribute) and writes their values into the process.
	 */
	private void setVariables(SharkTransaction transaction) throws BaseException, InvalidData {
		ActionAcceptButtonBuilder buttonBuilder = SpringContext.getBean(ActionAcceptButtonBuilder.class);
		for (ExtendedAttribute button : SharkFunctions.getActivityDefinition(transaction, processId, activityId)
				.getExtendedAttributes().getElementsForName(XpdlExtendedAttribute.ACTION_ACCEPT_BUTTON.name())) {
			if (StringUtils.equals(buttonBuilder.build(button.getVValue()).getActionName(), actionName)) {
				WfActivity activity = SharkFunctions.getWfActivity(transaction, processId, activityId);
				try {
					activity.set_result(transaction, SpringContext.getBean(AcceptanceService.class).setVariables(transaction,
							processId, activityId, userId, new LinkedHashMap<>(activity.process_context(transaction)),
							button.getVValue()));
				} catch (AcceptanceException e) {
					throw new BaseException(e.getMessage(), e);
				}
				return;
			}
		}
	}

	public void acceptActivity() throws Exception {
		acceptActivitySequentially();
	}

	/**
	 * Accepts in a transaction of its own.
	 */
	public void acceptActivitySequentially() throws Exception {
		SharkTransaction transaction = Shark.getInstance().createTransaction();
		try {
			acceptActivitySequentially(transaction);
			try {
				transaction.commit();
			} catch (Exception e) {
				ActivityStatusManagerExtended.addActivityStatus(processId, activityId, userId, ActivityStatusType.FAILED, e.getMessage());
				throw e;
			}
		} catch (Exception e) {
			transaction.rollback();
			throw e;
		} finally {
			transaction.release();
		}
	}

	public void acceptActivitySequentially(SharkTransaction transaction) throws BaseException, InvalidData {
		ActivityStatusManagerExtended.addActivityStatus(processId, activityId, userId, ActivityStatusType.PROCESSING);
		try {
			saveActivity(transaction);
			setVariables(transaction);
			SharkFunctions.getWfActivity(transaction, processId, activityId).complete(transaction);
		} catch (BaseException | InvalidData | RuntimeException e) {
			ActivityStatusManagerExtended.addActivityStatus(processId, activityId, userId, ActivityStatusType.FAILED, e.getMessage());
			throw e;
		}
		ActivityStatusManagerExtended.addActivityStatus(processId, activityId, userId, ActivityStatusType.SUCCESSFUL);
	}

	/**
	 * Accepts in the background; the activity shows as processing until it is done.
	 */
	public void acceptActivityConcurrently() {
		acceptConcurrently = true;
		ActivityStatusManagerExtended.addActivityStatus(processId, activityId, userId, ActivityStatusType.PROCESSING);
		Runnable acceptance = () -> {
			try {
				acceptActivitySequentially();
			} catch (Exception e) {
				org.apache.log4j.Logger.getLogger(WfActivityManager.class).error(e.getMessage(), e);
			}
		};
		if (acceptancePool != null) {
			acceptancePool.execute(acceptance);
		} else {
			new Thread(acceptance, "accept-" + activityId).start();
		}
	}

	public boolean isAcceptConcurrently() {
		return acceptConcurrently;
	}

	private Map<String, Object> buildValues(SharkTransaction transaction) {
		Map<String, Object> values = new LinkedHashMap<>();
		if (variables == null || variables.length == 0) {
			return values;
		}
		WorkflowProcess process = SharkFunctions.getWorkflowProcess(transaction, processId);
		for (VariableListForm variable : variables) {
			DataField dataField = process.getDataField(variable.getVarID());
			if (dataField != null) {
				values.put(variable.getVarID(), read(dataField, variable.getVarValue()));
			}
		}
		return values;
	}

	private Object read(DataField dataField, String value) {
		if (value == null || value.isEmpty()) {
			return "STRING".equals(basicType(dataField)) ? value : null;
		}
		switch (basicType(dataField)) {
			case "INTEGER":
				return Long.valueOf(value.trim());
			case "FLOAT":
				return Double.valueOf(value.trim().replace(',', '.'));
			case "BOOLEAN":
				return Boolean.valueOf(value.trim());
			default:
				return value;
		}
	}

	private String basicType(DataField dataField) {
		return dataField.getDataType().getDataTypes().getBasicType().getType();
	}

}
