/*
 * Assembles the ActivityInfo that describes a workflow activity for a form, in three ways. build
 * reads a live activity from the Shark engine inside a read-only transaction (buildBase). It then
 * adds the attached documents, page size and request data such as session, view and source.
 * buildSimple fills only the ids, user, locale and the process and activity definition ids.
 * buildPreviewMock needs no running process: it parses an XPDL string and a JSON context map and
 * fills the same kinds of fields from those definitions, with no documents.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.archive.FileFinder;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.util.FileSorter;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.PackageUtils;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.Document;
import com.valdador.pwfl.form.util.object.FormalParameterInfo;
import com.valdador.pwfl.form.util.object.FormalParameterMode;
import com.valdador.pwfl.transaction.support.SharkTransactionCallback;
import com.valdador.pwfl.transaction.support.SharkTransactionTemplate;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.FormalParameter;
import org.enhydra.shark.xpdl.elements.FormalParameters;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.TransactionStatus;

@Builder(value = "activityInfoBuilder")
public class ActivityInfoBuilderImpl implements ActivityInfoBuilder {

	/**
	 * Optional bean; when it is absent, buildDocuments returns an empty list instead of delegating
	 * to it.
	 */
	@Autowired(required = false)
	private DocumentBuilder documentBuilder;
	
	/**
	 * Runs every engine lookup inside one read-only Shark transaction. The catch blocks below
	 * unwrap the callback's checked exceptions, so callers see NotConnected, ConnectFailed and
	 * BaseException with their own types; any other exception becomes a RuntimeException.
	 */
	private ActivityInfo buildBase(final String processId, final String activityId, final Locale locale) throws TransactionException, BaseException, ConnectFailed, NotConnected {
		SharkTransactionTemplate transaction = new SharkTransactionTemplate();
		transaction.setReadOnly(true);
		try {
			return transaction.execute(new SharkTransactionCallback<ActivityInfo>() {
				public ActivityInfo doInSharkTransaction(SharkTransaction transaction, TransactionStatus status) throws Exception {
					WfActivity wfActivity = SharkFunctions.getWfActivity(transaction, processId, activityId);
					String processDefId = buildProcessDefId(transaction, processId);
					String activityDefId = buildActivityDefId(transaction, processId, activityId);
					Package pack = XpdlPackageManager.getInstance().getPackageByProcessId(transaction, processId);
					// The definition id resolved above selects this process's definition inside
					// the package; its data fields and formal parameters feed the info below.
					WorkflowProcess workflowProcess = pack.getWorkflowProcess(processDefId);
					AdminMisc adminMisc = Shark.getInstance().getAdminInterface().getAdminMisc();

					ActivityInfo info = new ActivityInfo();
					info.setProcessId(processId);
					info.setActivityId(activityId);
					info.setLocale(locale);
					info.setExtAttrs(buildExtendedAttributes(transaction, processId, activityId));
					info.setProcessExtAttrs(buildProcessExtendedAttributes(transaction,processId));
					info.setPackageId(pack.getId());
					info.setPackageVersion(pack.getInternalVersion());
					info.setProcessDefId(processDefId);
					info.setActivityDefId(activityDefId);
					info.setProcessName(buildProcessName(transaction, processId));
					info.setDataFields(workflowProcess.getDataFields());
					info.setActivityCtxMap(buildActivityContextMap(transaction, wfActivity));
					info.setActivityName(buildActivityName(transaction, wfActivity));
					info.setActivityDescription(buildActivityDescription(transaction, wfActivity));
					info.setDecimalSeparator(FormUtils.buildDecimalSeparator());
					info.setThousandSeparator(FormUtils.buildThousandSeparator());
					info.setLiveValidation(buildLiveValidation());
					// Must come after setActivityCtxMap, because parameter values are read back
					// from the context map stored above.
					info.setFormalParameters(buildFormalParameters(workflowProcess.getFormalParameters(), info.getActivityCtxMap()));
					info.setActivityCreatedTime(adminMisc.getActivityCreatedTime(transaction, processId, activityId));
					info.setPerformer(adminMisc.getActivityResourceUsername(transaction, processId, activityId));
					// Finish time is fetched only for the two closed states; for any other state
					// activityFinishedTime is left unset.
					if (wfActivity.state(transaction).equals("closed.completed")
							|| wfActivity.state(transaction).equals("closed.aborted")) {
						long startedTime = adminMisc.getActivityFinishTime(transaction, processId, activityId);
						info.setActivityFinishedTime(Optional.ofNullable(startedTime));
					}
					return info;
				}
			});
		} catch (TransactionException e) {
			// A TransactionException from the template is wrapped in a new TransactionException
			// rather than rethrown as is.
			throw new TransactionException(e);
		} catch (Exception e) {
			if (e instanceof NotConnected) {
				throw (NotConnected) e;
			}
			if (e instanceof ConnectFailed) {
				throw (ConnectFailed) e;
			}
			if (e instanceof BaseException) {
				throw (BaseException) e;
			}
			
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Builds the engine-backed base first, because document info needs the process and activity
	 * definition ids that buildBase sets.
	 */
	@Override
	public ActivityInfo build(String processId, String activityId, String userId, Locale locale, String sessionId, ActionUIFragment fragment, String processRightKey, Long viewId, String source) throws TransactionException, BaseException, ConnectFailed, NotConnected {
		ActivityInfo info = buildBase(processId, activityId, locale);
		// buildDocumentsInfo fills the object it is given and returns it, so the reassignment
		// keeps the same instance.
		info = buildDocumentsInfo(info, activityId, userId, fragment);
		info.setUiFragment(fragment);
		info.setUserId(userId);
		info.setPageSize(buildPageSize(userId));
		info.setSessionId(sessionId);
		info.setViewId(viewId);
		info.setProcessRightKey(processRightKey);
		info.setSource(source);
		return info;
	}

	private String[][] buildExtendedAttributes(SharkTransaction sharkTransaction, String processId, String activityId) throws BaseException {
		AdminMisc adminMisc = Shark.getInstance().getAdminInterface().getAdminMisc();
		return adminMisc.getActivitiesExtendedAttributeNameValuePairs(sharkTransaction, processId, activityId);
	}
	
	private String[][] buildProcessExtendedAttributes(SharkTransaction sharkTransaction, String processId) throws BaseException {
		AdminMisc adminMisc = Shark.getInstance().getAdminInterface().getAdminMisc();
		return adminMisc.getProcessExtendedAttributeNameValuePairs(sharkTransaction, processId);
	}
	
	/**
	 * Uses the caller's transaction; the overload without one below is what buildSimple uses,
	 * since no transaction is opened there.
	 */
	private String buildProcessDefId(SharkTransaction sharkTransaction, String processId) {
		return SharkFunctions.getProcessDefId(sharkTransaction, processId);
	}
	
	private String buildProcessDefId(String processId) {
		return SharkFunctions.getProcessDefId(processId);
	}

	private String buildActivityDefId(SharkTransaction sharkTransaction, String processId, String activityId) {
		return SharkFunctions.getActivityDefId(sharkTransaction, processId, activityId);
	}
	
	private String buildActivityDefId(String processId, String activityId) {
		return SharkFunctions.getActivityDefId(processId, activityId);
	}
	
	private String buildProcessName(SharkTransaction sharkTransaction, String processId) throws BaseException, ConnectFailed, NotConnected {
		WfProcess wfProcess = SharkFunctions.getWfProcess(sharkTransaction, processId);
		return wfProcess.name(sharkTransaction);
	}
	
	/**
	 * The process context serves as the activity context map; buildFormalParameters later reads
	 * parameter values from it by parameter id.
	 */
	private Map<String, Object> buildActivityContextMap(SharkTransaction sharkTransaction, WfActivity wfActivity) throws BaseException {
		return wfActivity.process_context(sharkTransaction);
	}
	
	private String buildActivityName(SharkTransaction sharkTransaction, WfActivity wfActivity) throws BaseException {
		return wfActivity.name(sharkTransaction);
	}
	
	private String buildActivityDescription(SharkTransaction sharkTransaction, WfActivity wfActivity) throws BaseException {
		return wfActivity.description(sharkTransaction);
	}
	
	/**
	 * Reads the ACTIVITYFORM_LIVEVALIDATION system parameter; build and buildPreviewMock both use
	 * it.
	 */
	private Boolean buildLiveValidation() {
		return SystemProperties.getBoolean(DefinedSystemParameter.ACTIVITYFORM_LIVEVALIDATION);
	}
	
	/*
	 * DOCUMENTS
	 */
	private ActivityInfo buildDocumentsInfo(ActivityInfo info, String activityId,
			String userId, ActionUIFragment fragment) {
		// The document list is fetched once and used for both the count and the document views, so
		// the two stay consistent.
		List<WfFile> activityDocuments = buildActivityDocuments(activityId);
		info.setNoOfDocuments(buildNoOfDocuments(activityDocuments));
		info.setDocuments(buildDocuments(activityDocuments, info.getProcessDefId(), info.getActivityDefId(), userId, fragment));
		return info;
	}

	/**
	 * In simulation no lookup is made and an empty list is returned. Otherwise the process id is
	 * found from the activity id, and documents come back sorted by the date they were attached to
	 * the process, passing the single name documentClass.
	 */
	private List<WfFile> buildActivityDocuments(String activityId) {
		if (SimulationUtils.isInSimulation()) {
			return new ArrayList<WfFile>();
		} else {
			FileFinder fileFinder = FinderFactory.getFileFinder();
			ProcessFinder processFinder = FinderFactory.getProcessFinder();
			String processId = processFinder.findProcessIdByActivityId(activityId);
			return fileFinder.getDocumentsFromActivity(processId, activityId, FileSorter.ATTACH_TO_PROCESS_DATE_SORTER, new String[] {"documentClass"});
		}
	}
	
	/**
	 * CollectionUtils.size counts a null list as 0, so the count is never null.
	 */
	private Integer buildNoOfDocuments(List<WfFile> activityDocuments) {
		return CollectionUtils.size(activityDocuments);
	}
	
	private List<Document> buildDocuments(List<WfFile> activityDocuments, String processDefId, String activityDefId,
			String userId, ActionUIFragment fragment) {
		// In simulation, or without a documentBuilder, the list is empty and documentBuilder is not called.
		if (SimulationUtils.isInSimulation() || documentBuilder == null) {
			return new ArrayList<Document>();
		}
		return documentBuilder.build(activityDocuments, processDefId, activityDefId, userId, fragment);
	}
	
	private Integer buildPageSize(String userId) {
		return FormUtils.buildPageSize(userId);
	}
	
	/**
	 * Fills ids, user and locale only; the definition ids are resolved through SharkFunctions with
	 * no transaction passed here. Extended attributes, context, documents and the other fields
	 * stay unset.
	 */
	@Override
	public ActivityInfo buildSimple(String processId, String activityId, String userId, Locale locale) {
		ActivityInfo info = new ActivityInfo();
		
		info.setProcessId(processId);
		info.setActivityId(activityId);
		info.setUserId(userId);
		info.setLocale(locale);
		info.setProcessDefId(buildProcessDefId(processId));
		info.setActivityDefId(buildActivityDefId(processId, activityId));
		
		return info;
	}
	
	@Override
	public ActivityInfo buildPreviewMock(String processDefId, String activityDefId, String contextMap, String xpdl, String userId, Locale locale, boolean showButtons, String numberfieldEmptyValue) {
	    Package pack = buildPackage(xpdl);
	    WorkflowProcess workflowProcess = pack.getWorkflowProcess(processDefId);
	    Activity activity = workflowProcess.getActivity(activityDefId);
	    Map<String, Object> activityContextMap = buildActivityContextMap(contextMap);
	   
	    ActivityInfo info = new ActivityInfo();
	                  
	    info.setLocale(locale);
	    info.setPackageId(pack.getId());
	    info.setProcessDefId(processDefId);
	    info.setActivityDefId(activityDefId);
	    // Keys are read as spelled, "ProccessId" and "ActivityId"; a missing key gives a null id,
	    // and a non-string value makes the cast throw ClassCastException.
	    info.setProcessId((String)activityContextMap.get("ProccessId"));
	    info.setActivityId((String)activityContextMap.get("ActivityId"));
	    info.setProcessExtAttrs(PackageUtils.transformExtendedAttributes(workflowProcess.getExtendedAttributes()));
	    info.setProcessName(workflowProcess.getName());
	    info.setExtAttrs(buildExtendedAttributes(activity));
	    info.setDataFields(workflowProcess.getDataFields());
	    info.setActivityCtxMap(activityContextMap);
	    info.setActivityName(activity.getName());
	    info.setActivityDescription(activity.getDescription());
	    info.setDocuments(new ArrayList<Document>());
	    info.setDecimalSeparator(FormUtils.buildDecimalSeparator());
	    info.setThousandSeparator(FormUtils.buildThousandSeparator());
	    info.setLiveValidation(buildLiveValidation());
	    info.setUserId(userId);
	    info.setPageSize(buildPageSize(userId));
	    info.setNoOfDocuments(0);
	    // Called after setActivityCtxMap, since parameter values are looked up in that map.
	    info.setFormalParameters(buildFormalParameters(workflowProcess.getFormalParameters(), info.getActivityCtxMap()));
	    info.setShowButtons(showButtons);
	    info.setNumberfieldEmptyValue(numberfieldEmptyValue);
	    info.setUiFragment(ActionUIFragment.FORM);
	    
	    return info;
	}

	private Package buildPackage(String xpdl) {
		return PackageUtils.buildPackage(xpdl);
	}

	private String[][] buildExtendedAttributes(Activity activity) {
		return PackageUtils.transformExtendedAttributes(activity.getExtendedAttributes());
	}	
	
	/**
	 * Blank or null input yields an empty mutable map. Otherwise Gson parses the JSON object and
	 * turns JSON numbers into Double values, so {"amount": 5} gives 5.0. Malformed JSON makes Gson
	 * throw.
	 */
	private Map<String, Object> buildActivityContextMap(String contextMap) {
		if(StringUtils.isNotBlank(contextMap)){
			return new Gson().fromJson(contextMap, new TypeToken<Map<String, Object>>() {}.getType());
		}
		return new HashMap<>();
	}
	
	/**
	 * Makes one entry per formal parameter, keyed by its id. Each entry holds the lowercased basic
	 * type name, the context value for that id (null when absent) and the mode parsed by enum
	 * name. A later parameter with a repeated id replaces the earlier entry.
	 */
	private Map<String, FormalParameterInfo> buildFormalParameters(FormalParameters formalParameters, Map<String, Object> activityContext) {
		Map<String, FormalParameterInfo> map = Maps.newHashMap();
		for(int i=0; i<formalParameters.size(); i++) {
			FormalParameter parameter = formalParameters.get(i);
			// Reads the basic type's name and lowercases it, so a basic type named INTEGER is
			// stored as integer.
			String rawType = parameter.getDataType().getDataTypes().getBasicType().getType().toLowerCase();
			
			Object value = activityContext.get(parameter.getId());
			if (value instanceof Date) {
				// Date values become text with a 24-hour clock, year-month-day then
				// hour:minute:second, in the JVM's default time zone; other values pass through
				// unchanged.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				value = dateFormat.format(value);
			}
			// valueOf throws IllegalArgumentException when the mode string is not exactly the name
			// of a FormalParameterMode constant.
			FormalParameterMode mode = FormalParameterMode.valueOf(parameter.getMode());  
			FormalParameterInfo parameterInfo = new FormalParameterInfo(value, rawType, mode);
			map.put(parameter.getId(), parameterInfo);
		}
		return map;
	}
	
}
