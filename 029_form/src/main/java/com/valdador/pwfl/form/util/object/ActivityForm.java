package com.valdador.pwfl.form.util.object;

import com.google.common.collect.Maps;
import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.dcValidator.DataChooserValidator;
import com.valdador.pwfl.form.language.ActivityTranslationInfo;
import com.valdador.pwfl.form.validator.ValdadorFormValidator;
import com.valdador.pwfl.workflow.variable.Variable;
import com.valdador.pwfl.workflow.variable.VariableFactory;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.Generated;

import org.enhydra.shark.xpdl.elements.DataFields;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class ActivityForm implements ActivityTranslationInfo {

    private String actionName;
    private Map<String, Object> activityContext;
    private String activityDefId;
    private String activityId;
    private String redirect;
    private Boolean checkForm;
    private List<Confirmation> confirmations;
    private Map<String, String> contextCriteria;
    private List<ClassDefinition> customValidatorDefinitions;
    private DataFields dataFields;
    private List<String> dcIncluded;
    private List<String> dcExcluded;
    private List<VariableSetErrorCell> errorCells;
    private String[][] extAttrs;
    private Locale locale;
    private String packageId;
    private String packageVersion;
    private String processDefId;
    private String processId;
    private Boolean skipConfirmations;
    private String userId;
    private List<ValdadorFormValidator> validators;
    private List<VariableListForm> variablesListForms;
    private Map<String, String> variables;
    private Map<String, Variable> resolvedVariables;
    private DataChooserValidator validator;
    private Map<String, String[]> variableSetsSizes;
	
	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public Map<String, Object> getActivityContext() {
		return activityContext;
	}

	public void setActivityContext(Map<String, Object> activityContext) {
		this.activityContext = activityContext;
	}

	@Override
	public String getActivityDefId() {
		return activityDefId;
	}

	public void setActivityDefId(String activityDefId) {
		this.activityDefId = activityDefId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getRedirect() {
		return redirect;
	}

	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}

	public Boolean getCheckForm() {
		return checkForm;
	}

	public void setCheckForm(Boolean checkForm) {
		this.checkForm = checkForm;
	}

	public List<Confirmation> getConfirmations() {
		return confirmations;
	}

	public void setConfirmations(List<Confirmation> confirmations) {
		this.confirmations = confirmations;
	}

    public void setContextCriteria(Map<String, String> contextCriteria) {
        this.contextCriteria = contextCriteria;
    }

    public Map<String, String> getContextCriteria() {
        return contextCriteria;
    }

	public List<ClassDefinition> getCustomValidatorDefinitions() {
		return customValidatorDefinitions;
	}

	public void setCustomValidatorDefinitions(List<ClassDefinition> customValidatorDefinitions) {
		this.customValidatorDefinitions = customValidatorDefinitions;
	}

	public DataFields getDataFields() {
		return dataFields;
	}

	public void setDataFields(DataFields dataFields) {
		this.dataFields = dataFields;
	}

	public List<String> getDcIncluded() {
		return dcIncluded;
	}

	public void setDcIncluded(List<String> dcIncluded) {
		this.dcIncluded = dcIncluded;
	}

	public List<String> getDcExcluded() {
		return dcExcluded;
	}

	public void setDcExcluded(List<String> dcExcluded) {
		this.dcExcluded = dcExcluded;
	}

	public List<VariableSetErrorCell> getErrorCells() {
		return errorCells;
	}

	public void setErrorCells(List<VariableSetErrorCell> errorCells) {
		this.errorCells = errorCells;
	}

	public String[][] getExtAttrs() {
		return extAttrs;
	}

	public void setExtAttrs(String[][] extAttrs) {
		this.extAttrs = extAttrs;
	}

	@Override
	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	@Override
	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
	
	@Override
	@Generated
	public String getPackageVersion() {
		return packageVersion;
	}

	@Generated
	public void setPackageVersion(final String packageVersion) {
		this.packageVersion = packageVersion;
	}

    @Override
	public String getProcessDefId() {
		return processDefId;
	}

	public void setProcessDefId(String processDefId) {
		this.processDefId = processDefId;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public Boolean getSkipConfirmations() {
		return skipConfirmations;
	}

	public void setSkipConfirmations(Boolean skipConfirmations) {
		this.skipConfirmations = skipConfirmations;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Deprecated(since = "4.2", forRemoval = true)
	public String getUserPassword() {
		return "";
	}

	@Deprecated(since = "4.2", forRemoval = true)
	public void setUserPassword(String userPassword) {
	}

	public List<ValdadorFormValidator> getValidators() {
		return validators;
	}

	public void setValidators(List<ValdadorFormValidator> validators) {
		this.validators = validators;
	}

	public List<VariableListForm> getVariablesListForms() {
		return variablesListForms;
	}

	public void setVariablesListForms(List<VariableListForm> variablesListForms) {
		this.variablesListForms = variablesListForms;
	}

	public Map<String, String> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, String> variables) {
		this.variables = variables;
	}

	public DataChooserValidator getDataChooserValidator() {
		if (validator == null) {
			validator = new DataChooserValidator(processId, activityId, dataFields);
		}

		return validator;
	}

	public Map<String, String[]> getVariableSetsSizes() {
		return variableSetsSizes;
	}

	public void setVariableSetsSizes(Map<String, String[]> variableSetsSizes) {
		this.variableSetsSizes = variableSetsSizes;
	}

	public Map<String, Variable> getResolvedVariables() {
		return resolvedVariables;
	}

	public void resolveVariables(VariableFactory variableFactory) {
		Map<String, Object> context = mergeContexts(activityContext, variables);
		resolvedVariables = variableFactory.createImmutableVariables(processId, activityId, context, false);
	}

	public void resolveVariables(org.enhydra.shark.xpdl.elements.Package pack, VariableFactory variableFactory) {
		Map<String, Object> context = mergeContexts(activityContext, variables);
		resolvedVariables = variableFactory.createImmutableVariables(
				pack,
				processDefId,
				activityDefId,
				context,
				false
		);
	}

	private Map<String, Object> mergeContexts(Map<String, Object> activityContext, Map<String, String> formContext) {
		Map<String, Object> context = Maps.newHashMap();
		for (String id: activityContext.keySet()) {
			Object value = activityContext.get(id);
			String sValue = formContext.get(id);

			if (sValue == null && value != null & value instanceof Date) {
				LocalDateTime date = new LocalDateTime(value);
				sValue = date.toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
			}

			context.put(id, (sValue == null)?value:sValue);
		}

		return context;
	}

}
