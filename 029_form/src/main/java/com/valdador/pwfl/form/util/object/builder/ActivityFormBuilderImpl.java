/*
 * Assembles ActivityForm objects for a workflow activity, either from a live process instance
 * inside a Shark transaction or, for previews, from an XPDL definition alone. Both live paths
 * resolve definition ids and build the variable and context data through buildBase, then take
 * extended attributes from the Shark admin interface. The preview path instead parses a JSON
 * context and reads attributes straight from the activity definition. Where an action name is
 * given, the matching action-accept button found among those attributes supplies the form's
 * validation settings, so the attributes must be on the form first. In the live paths, failures
 * are logged and the caller gets a form with empty extended attributes rather than an exception.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.form.component.button.ActionAcceptButton;
import com.valdador.pwfl.form.component.button.builder.ActionAcceptButtonBuilder;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.PackageUtils;
import com.valdador.pwfl.form.util.enumeration.XpdlExtendedAttribute;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.transaction.SharkTransactional;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.simulation.duplicated.Simulation;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataFields;
import org.enhydra.shark.xpdl.elements.FormalParameter;
import org.enhydra.shark.xpdl.elements.FormalParameters;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Registered under the name activityFormBuilder; the class keeps no per-call state in fields, so
 * each build works only on its own locals.
 */
@Slf4j
@Builder("activityFormBuilder")
public class ActivityFormBuilderImpl implements ActivityFormBuilder {

	/**
	 * Supplies the current Shark transaction; both live build methods fetch it first and pass it
	 * to every Shark lookup.
	 */
	@Autowired
	private SharkTransactionManager sharkTransactionManager;
	
	/**
	 * Parses action-accept button attribute values and provides the fallback button when no
	 * attribute matches.
	 */
	@Autowired
	private ActionAcceptButtonBuilder actionAcceptButtonBuilder;
	
	@Autowired
	private VariableListFormBuilder variableListFormBuilder;
	
	/**
	 * Optional injection: the field is set only when a matching bean exists, and only the
	 * non-simulation branch of buildActivityContextMap reads it.
	 */
	@Autowired(required = false)
	private ActivityService activityService;

	@Override
	@SharkTransactional
	public ActivityForm build(Package pack, String processId, String activityId, String actionName, String userId, String userPassword, Map<?, ?> variables, boolean skipConfirmations, Locale locale, String redirect) {
		ActivityForm activityForm = new ActivityForm();
		SharkTransaction sharkTransaction;
		try {
			sharkTransaction = sharkTransactionManager.getSharkTransaction();
			
			if(pack != null) {
				activityForm  = buildBase(sharkTransaction, processId, activityId, userId, variables, locale, pack);
				activityForm.setActionName(actionName);
				activityForm.setSkipConfirmations(skipConfirmations);
				activityForm.setRedirect(redirect);
				
				// Must follow buildBase, because the button is chosen from the extended attributes
				// that buildBase stored on the form; this step also overwrites the validation
				// defaults set there.
				buildActionAcceptButton(actionName, activityForm);
			} else {
				throw new Exception("Error occurred while loading package.");
			}
		} catch(Exception ex) {
			log.error("Error occurred during building activity form", ex);
			activityForm.setExtAttrs(new String[][]{});
		}
		return activityForm;
	}
	
	/**
	 * Copies the check-form flag, the custom validators and the included and excluded dc lists
	 * from the selected button onto the form, replacing the empty defaults.
	 */
	private void buildActionAcceptButton(String actionName, ActivityForm activityForm) {
		ActionAcceptButton actionAcceptButton = buildActionAcceptButton(activityForm.getExtAttrs(), actionName);
		activityForm.setCheckForm(actionAcceptButton.getCheckForm());
		activityForm.setCustomValidatorDefinitions(actionAcceptButton.getValidatorDefinitions());
		activityForm.setDcIncluded(actionAcceptButton.getDcIncluded());
		activityForm.setDcExcluded(actionAcceptButton.getDcExcluded());
	}
	
	private ActivityForm buildBase(SharkTransaction sharkTransaction, String processId, String activityId, String userId, 
			Map<?, ?> variables, Locale locale, Package pack) {
		
		// Resolves the definition ids of the running instance through Shark, then looks the
		// activity up in the given package by those ids.
		String processDefId = buildProcessDefId(sharkTransaction, processId);
		String activityDefId = buildActivityDefId(sharkTransaction, processId, activityId);
		Activity activity = pack.getWorkflowProcess(processDefId).getActivity(activityDefId);

		DataFields dataFields = buildDataFields(pack, processDefId);
		ActivityForm activityForm = buildBase(activity, userId, variables, locale);

		activityForm.setProcessId(processId);
		activityForm.setActivityId(activityId);
		activityForm.setActivityContext(buildActivityContextMap(processId, activityId));
			
		// If the Shark attribute lookup throws, every setter after it in this block is skipped.
		// The form keeps its variables and context but gets empty attributes and no package id,
		// version, definition ids or data fields.
		try {
			String[][] extAttrs = buildExtendedAttributes(sharkTransaction, processId, activityId);
			activityForm.setExtAttrs(extAttrs);
			activityForm.setPackageId(pack.getId());
			activityForm.setPackageVersion(pack.getInternalVersion());
			activityForm.setProcessDefId(processDefId);
			activityForm.setActivityDefId(activityDefId);
			activityForm.setDataFields(dataFields);
		} catch(Exception ex) {
		    activityForm.setExtAttrs(new String[][]{});
		}
		return activityForm;
	}
	
	/**
	 * Holds what live and preview forms share. The variable map is derived from the list forms, so
	 * those must be built first. The check-form flag and the three lists start as false or empty
	 * and are replaced only when an action-accept button is applied.
	 */
	private ActivityForm buildBase(Activity activity, String userId, Map<?, ?> variables, Locale locale) {
		ActivityForm activityForm = new ActivityForm();
		
		activityForm.setUserId(userId);
		activityForm.setLocale(locale);
		activityForm.setVariablesListForms(buildVariableListForms(activity, variables));
		activityForm.setVariables(buildVariables(activityForm.getVariablesListForms()));
		activityForm.setVariableSetsSizes(buildVariableSetsSizes(variables));
		activityForm.setContextCriteria(buildContextCriteria(variables));
		activityForm.setCheckForm(false);
		activityForm.setCustomValidatorDefinitions(new ArrayList<>());
		activityForm.setDcIncluded(new ArrayList<>());
		activityForm.setDcExcluded(new ArrayList<>());
	
		return activityForm;
	}

	private Map<String, Object> buildActivityContextMap(String processId, String activityId) {
		// In simulation, the context comes from the simulation's own activity service instead of
		// the injected one.
		if (SimulationUtils.isInSimulation()) {
			return Simulation.getInstance().getContext().getActivityService()
					.getActivityContext(processId, activityId);
		} else {
			return activityService.getActivityContext(processId, activityId);
		}
	}
	
	private List<VariableListForm> buildVariableListForms(Activity activity, Map<?, ?> variables) {
		return variableListFormBuilder.build(activity, variables);
	}
	
	/**
	 * Maps each list form's variable id to its value; with duplicate ids the later entry wins, and
	 * a null or empty list yields an empty map.
	 */
	private Map<String, String> buildVariables(List<VariableListForm> variablesListForms) {
		Map<String, String> variables = new HashMap<String, String>();
		if(CollectionUtils.isNotEmpty(variablesListForms)) {
			for(VariableListForm variablesListForm : variablesListForms) {
				variables.put(variablesListForm.getVarID(), variablesListForm.getVarValue());
			}
		}
		return variables;
	}
	
	/**
	 * Reads the String[] stored under the #contextCriteria key and merges every non-blank entry,
	 * parsed as a JSON object, into one map. Later entries overwrite earlier keys, so the entries
	 * {a:1} then {a:2} give a=2. A missing key yields an empty map.
	 */
	private Map<String, String> buildContextCriteria(Map<?, ?> variables) {
		Map<String, String> criteria = new HashMap<String, String>();
		String[] contextCriteriaParams = (String[])variables.get("#contextCriteria");
        if (contextCriteriaParams != null) {
            for (String contextCriteria : contextCriteriaParams) {
               if (StringUtils.isNotBlank(contextCriteria)) {
                      Gson gson = new GsonBuilder().create();
                      criteria.putAll(gson.fromJson(contextCriteria, Map.class));
               }
            }
        }
        return criteria;
	}
	
	private String[][] buildExtendedAttributes(SharkTransaction sharkTransaction, String processId, String activityId) throws BaseException {
		AdminMisc adminMisc = Shark.getInstance().getAdminInterface().getAdminMisc();
		return adminMisc.getActivitiesExtendedAttributeNameValuePairs(sharkTransaction, processId, activityId);
	}
	
	private String buildProcessDefId(SharkTransaction sharkTransaction, String processId) {
		return SharkFunctions.getProcessDefId(sharkTransaction, processId);
	}
	
	private String buildActivityDefId(SharkTransaction sharkTransaction, String processId, String activityId) {
		return SharkFunctions.getActivityDefId(sharkTransaction, processId, activityId);
	}
	
	private DataFields buildDataFields(Package pack, String processDefId) {
		WorkflowProcess workflowProcess = pack.getWorkflowProcess(processDefId);
        return workflowProcess.getDataFields();
	}
	
	/**
	 * Scans the attribute rows, reading index 0 as the name and index 1 as the value. Only rows
	 * recognised as action-accept buttons are parsed, and the first whose action name equals
	 * actionName wins, with two nulls counting as equal. For button rows for approve then reject
	 * and an actionName of reject, the second row is returned; with no match, the default button
	 * is used.
	 */
	private ActionAcceptButton buildActionAcceptButton(String[][] extAttrs, String actionName) {
		for(String[] extAttr : extAttrs) {
			String extAttrName = extAttr[0];
			String extAttrValue = extAttr[1];
			switch(XpdlExtendedAttribute.getAttribute(extAttrName)) {
				case ACTION_ACCEPT_BUTTON:
					ActionAcceptButton actionAcceptButton = actionAcceptButtonBuilder.build(extAttrValue);
					if(StringUtils.equals(actionAcceptButton.getActionName(), actionName)) {
						return actionAcceptButton;
					}
					break;
			}
		}
		return buildDefaultActionAcceptButton();
	}
	
	private ActionAcceptButton buildDefaultActionAcceptButton() {
		return actionAcceptButtonBuilder.buildDefault();
	}
	
	/**
	 * Collects variable-set sizes from keys carrying the #size_vs_ marker: the key #size_vs_items
	 * with value {3} becomes items mapped to {3}. Every key is cast to String, and every marked
	 * value is cast to String[].
	 */
	private Map<String, String[]> buildVariableSetsSizes(Map<?, ?> variables) {
		Map<String, String[]> varSetsWithSizes = new HashMap<String, String[]>();
		if (MapUtils.isEmpty(variables)) {
			return varSetsWithSizes;
		}
		for (Object variable : variables.keySet()) {
			String currentVariableId = (String) variable;
			if (currentVariableId.startsWith("#size_vs_")) {
				String variableSetId = currentVariableId.replace("#size_vs_", "");
				varSetsWithSizes.put(variableSetId, (String[]) ((Map<String,Object>) variables).get(currentVariableId));
			}
		}
		return varSetsWithSizes;
	}

	@SharkTransactional
	@Override
	public ActivityForm build(String processId, String activityId, String userId, Map<?, ?> variables, boolean checkForm, Locale locale) {
		ActivityForm activityForm = new ActivityForm();
		SharkTransaction sharkTransaction;
		try {
			sharkTransaction = sharkTransactionManager.getSharkTransaction();
			Package pack = XpdlPackageManager.getInstance().getPackageByProcessId(sharkTransaction, processId);
			activityForm  = buildBase(sharkTransaction, processId, activityId, userId, variables, locale, pack);
			activityForm.setCheckForm(checkForm);
		} catch(Exception ex) {
		    log.error("Error occurred during building activity form", ex);
		    activityForm.setExtAttrs(new String[][]{});
		}
		return activityForm;
	}
	
	@Override
	public ActivityForm buildPreviewMock(String contextMap, Package xpdlPackage, String processDefId, String activityDefId, String actionName, 
			String userId, String userPassword, Map<?, ?> variables, boolean skipConfirmations, Locale locale) {
		
		WorkflowProcess workflowProcess = xpdlPackage.getWorkflowProcess(processDefId);
		Activity activity = workflowProcess.getActivity(activityDefId);
		Map<String, Object> activityContextMap = buildActivityContextMap(contextMap, workflowProcess);
		
		ActivityForm activityForm = buildBase(activity, userId, variables, locale);	
		activityForm.setPackageId(xpdlPackage.getId());
		activityForm.setProcessDefId(processDefId);
		activityForm.setActivityDefId(activityDefId);
		activityForm.setProcessId((String)activityContextMap.get("ProccessId"));
		activityForm.setActivityId((String)activityContextMap.get("ActivityId"));
		activityForm.setActivityContext(activityContextMap);
		activityForm.setActionName(actionName);
		activityForm.setSkipConfirmations(skipConfirmations);
		activityForm.setExtAttrs(buildExtendedAttributes(activity));
		activityForm.setDataFields(workflowProcess.getDataFields());
		
		buildActionAcceptButton(actionName, activityForm);
		
		return activityForm;
	}
	
	/**
	 * A blank string starts from an empty map; otherwise the JSON is parsed into a
	 * string-to-object map before missing variable ids are filled in.
	 */
	private Map<String, Object> buildActivityContextMap(String contextMap, WorkflowProcess workflowProcess){
		Map<String, Object> map = new HashMap<String, Object>();
		if (StringUtils.isNotBlank(contextMap)){
		    map = new Gson().fromJson(contextMap, new TypeToken<Map<String, Object>>() {}.getType());
		}
		return supplyActivityContextMap(map, workflowProcess);
	}
	
	/**
	 * Adds a null-valued entry for each data field and formal parameter id not already present,
	 * keeping supplied values; the passed map is changed in place and returned. A context of
	 * {amount: 5} with data fields amount and owner becomes {amount: 5, owner: null}.
	 */
	private Map<String, Object> supplyActivityContextMap(Map<String, Object> contextMap, WorkflowProcess workflowProcess){
		DataFields dataFields = workflowProcess.getDataFields();
		FormalParameters formalParameters = workflowProcess.getFormalParameters();
		if(!dataFields.isEmpty()) {
			for (int i = 0; i < dataFields.size(); i++) {
				DataField dataField = dataFields.get(i);
				String id = dataField.getId();
				if(!contextMap.containsKey(id)) {
					contextMap.put(dataField.getId(), null);
				}
			}
		} 
		
		if (!formalParameters.isEmpty()) {
			for (int i = 0; i < formalParameters.size(); i++) {
				FormalParameter formalParameter = formalParameters.get(i);
				String id = formalParameter.getId();
				if(!contextMap.containsKey(id)) {
					contextMap.put(formalParameter.getId(), null);
				}
			}
		} 
		return contextMap;
	}
	
	/**
	 * Converts the definition's extended attributes through PackageUtils, so the preview path can
	 * select a button without a runtime attribute lookup.
	 */
	private String[][] buildExtendedAttributes(Activity activity){
        return PackageUtils.transformExtendedAttributes(activity.getExtendedAttributes());
    }
	
}
