/*
 * Validates, saves and accepts workflow activity forms against the Shark engine, and previews the
 * same validation against an XPDL definition that is passed in. On acceptance, the process package
 * is loaded and submitted IN formal parameters are removed. An ActivityForm is then built and
 * given validators chosen by its checkForm flag, and it goes through Spring DataBinder validation
 * plus the validation-errors resolver. The result is one of three: reported errors, pending
 * confirmations, or an engine acceptance followed by a forward URL for the next activity or a
 * redirect. When a sequential source is given, the sequential activity cache may then rewrite that
 * forward URL. The caller's ActivityAcceptance is filled in place and returned, and the only
 * shared mutable state is the static COUNTER used for preview ids.
 */
package com.valdador.pwfl.form.service;

import com.google.common.collect.Lists;
import com.talrarex.database.workflow.activities.ActivityStatus;
import com.talrarex.database.workflow.activities.ActivityStatusManagerExtended;
import com.talrarex.enhydra.shark.WfActivityManager;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.NextActivityResult;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.util.PackageUtils;
import com.valdador.pwfl.form.util.object.ActivityAcceptance;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.ComboBoxesValidation;
import com.valdador.pwfl.form.util.object.Counter;
import com.valdador.pwfl.form.util.object.VariableSetErrorCell;
import com.valdador.pwfl.form.util.object.builder.ActivityFormBuilder;
import com.valdador.pwfl.form.util.object.builder.VariableListFormBuilder;
import com.valdador.pwfl.form.validator.ActivityFormValidator;
import com.valdador.pwfl.form.validator.CharactersValidator;
import com.valdador.pwfl.form.validator.ComboBoxValidator;
import com.valdador.pwfl.form.validator.ComboBoxesValidator;
import com.valdador.pwfl.form.validator.DataTypeValidator;
import com.valdador.pwfl.form.validator.MaxLengthValidator;
import com.valdador.pwfl.form.validator.RegexValidator;
import com.valdador.pwfl.form.validator.RequirementValidator;
import com.valdador.pwfl.form.validator.ValdadorFormValidator;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.transaction.SharkTransactional;
import com.valdador.pwfl.util.LzStringUtils;
import com.valdador.pwfl.workflow.activity.ActivityStatusType;
import com.valdador.pwfl.workflow.activity.OpenUserActivityState;
import com.valdador.pwfl.workflow.activity.sequential.SequentialActivityService;
import com.valdador.pwfl.workflow.activity.sequential.SequentialMode;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialActivity;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialActivityCache;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialCacheKeyId;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialCacheSourceType;
import com.valdador.pwfl.workflow.activity.sequential.cache.activities.SequentialCacheKeyUserActivities;
import com.valdador.pwfl.workflow.activity.sequential.cache.view.SequentialCacheKeyViewId;
import com.valdador.pwfl.workflow.form.exception.AcceptanceException;
import com.valdador.pwfl.workflow.form.validator.ValidationErrorsResolver;
import com.valdador.pwfl.workflow.form.validator.ValidationMetadata;
import com.valdador.pwfl.workflow.form.validator.error.Confirmation;
import com.valdador.pwfl.workflow.form.validator.error.ValidationError;
import com.valdador.pwfl.workflow.form.validator.error.ValidationErrors;
import com.valdador.pwfl.workflow.form.validator.error.VariableSetVariableValidationError;
import com.valdador.pwfl.workflow.form.validator.error.VariableValidationError;
import com.valdador.pwfl.workflow.simulation.duplicated.Simulation;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;
import com.valdador.pwfl.workflow.variable.VariableFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfbase.InvalidQuery;
import org.enhydra.shark.api.client.wfmodel.NotEnabled;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.enhydra.shark.xpdl.elements.FormalParameter;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;
import org.springframework.validation.BindingResult;
import org.springframework.validation.DataBinder;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Spring singleton service; apart from the static COUNTER it keeps no per-request state, so every
 * call works only on its arguments and the objects it builds.
 */
@Slf4j
@Service
public class FormServiceImpl implements FormService {

	@Autowired private VariableListFormBuilder variableListFormBuilder;
	@Autowired private ActivityFormBuilder activityFormBuilder;
	/**
	 * The field validators below are picked per form by buildValidators; activityFormValidator
	 * runs them through the DataBinder.
	 */
	@Autowired private RequirementValidator requirementValidator;
	@Autowired private MaxLengthValidator maxLengthValidator;
	@Autowired private CharactersValidator charactersValidator;
	@Autowired private DataTypeValidator dataTypeValidator;
	@Autowired private RegexValidator regexValidator;
	@Autowired private ComboBoxValidator comboBoxValidator;
	@Autowired private ActivityFormValidator activityFormValidator;
	/**
	 * Used only by the combo-box check path, which runs no other validator.
	 */
	@Autowired private ComboBoxesValidator comboBoxesValidator;
	@Autowired private FormTranslator formTranslator;
	@Autowired private SharkTransactionManager sharkTransactionManager;
	@Autowired private VariableFactory variableFactory;
	@Autowired private ValidationErrorsResolver validationErrorsResolver;
	/**
	 * Optional beans; resolveSequentialActivity reaches both of them only after a non-blank source
	 * has produced a cache key.
	 */
	@Autowired(required=false) private SequentialActivityCache sequentialActivityCache;
	@Autowired(required=false) private SequentialActivityService sequentialActivityService;

	/**
	 * Query parameter names for engine forward URLs; the non-simulation URL carries the process id
	 * under "processKey", while the simulation URL uses a literal "processId".
	 */
	private final String ACTIVITY_ID_PARAM_NAME = "activityId";
	private final String PROCESS_ID_PARAM_NAME = "processKey";
	private final String REDIRECT_PARAM_NAME = "redirect";
	/**
	 * Static, so one sequence is shared by every preview call; buildIdMock synchronizes on it.
	 */
	private static final Counter COUNTER = new Counter();
	/**
	 * Matches a leading URI scheme such as "http:" or "javascript:", meaning a letter followed by
	 * letters, digits, '+', '.' or '-' and then a colon.
	 */
	private static final Pattern URL_SCHEME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.\\-]*:");

	@Override
	@SharkTransactional
	public boolean save(String processId, String activityId, String userId,
			Map<?, ?> variables, Locale locale) 
	{
		// Any Throwable, including a failed package or definition lookup, is logged and turned
		// into a false result; nothing is rethrown.
		try {
			SharkTransaction sharkTransaction = sharkTransactionManager.getSharkTransaction();
			
			org.enhydra.shark.xpdl.elements.Package pack = 
					XpdlPackageManager.getInstance().getPackageByProcessId(sharkTransaction, processId);
			String processDefId = SharkFunctions.getProcessDefId(sharkTransaction, processId);
			String activityDefId = SharkFunctions.getActivityDefId(sharkTransaction, processId, activityId);
			WorkflowProcess process = pack.getWorkflowProcess(processDefId);
			Activity activity = process.getActivity(activityDefId);			
			// The IN-parameter filter runs before the form lists are built, so read-only values
			// never reach saveActivity.
			Map<?, ?> filteredVariables = filterReadOnlyFormalParameters(process, variables);
			
			List<VariableListForm> variablesListFormList = variableListFormBuilder.build(activity, filteredVariables);
			VariableListForm[] variablesListForm = variablesListFormList.toArray(new VariableListForm[]{});
			// Built with no action name and a false flag, unlike the accept path, which passes the
			// form's action name and checkForm.
			WfActivityManager wfActivityManager = new WfActivityManager(activityId, processId, userId, null, 
					false, variablesListForm);
			wfActivityManager.saveActivity(sharkTransaction);
			return true;
		} catch (Throwable throwable) {
			log.error(throwable.getMessage(), throwable);
			return false;
		}
	}
	
	@Override
	@SharkTransactional
	public ActivityAcceptance accept(ActivityAcceptance activityAcceptance, String processId, String activityId, 
			String actionName, String userId, String userPassword, Map<?, ?> variables, 
			boolean skipConfirmations, Locale locale, String redirect, Set<String> confirmedValidators, 
			String sessionId, SequentialMode sequentialMode, Long viewId, String source, 
			Boolean overrideAcceptConcurrently) {
		SharkTransaction sharkTransaction = sharkTransactionManager.getSharkTransaction();
		org.enhydra.shark.xpdl.elements.Package pack;
		Map<?, ?> filteredVariables;
		// If the package or definition lookup fails, the form is still built with a null package
		// and the unfiltered variables, so validation can still report errors.
		try {
			pack = XpdlPackageManager.getInstance().getPackageByProcessId(sharkTransaction, processId);
			String processDefId = SharkFunctions.getProcessDefId(sharkTransaction, processId);
			WorkflowProcess process = pack.getWorkflowProcess(processDefId);
			filteredVariables = filterReadOnlyFormalParameters(process, variables);
		} catch (Exception e) {
			pack = null;
			filteredVariables = variables;
		}
		
        ActivityForm activityForm = activityFormBuilder.build(pack, processId, activityId, actionName, userId, 
				userPassword, filteredVariables, skipConfirmations, locale, redirect);
        // The validator set depends on the checkForm value that the builder put on the form, not
        // on an argument of this method.
        activityForm.setValidators(buildValidators(activityForm.getCheckForm()));
        activityAcceptance = accept(activityAcceptance, sharkTransaction, activityForm, actionName, confirmedValidators, 
				overrideAcceptConcurrently);
		// Runs after acceptance because it reads success, confirmations and next-activity ids set
		// by the private accept.
		resolveSequentialActivity(activityAcceptance, processId, activityId, sessionId, sequentialMode, 
				userId, viewId, source);

		return activityAcceptance;
	}
	
	@Override
	@SharkTransactional
	public ActivityAcceptance acceptPreview(ActivityAcceptance activityAcceptance, String contextMap, String xpdl, String processDefId, String activityDefId, 
			String actionName, String userId, String userPassword, Map<?, ?> variables, boolean skipConfirmations, 
			Locale locale, Set<String> confirmedValidators) throws Exception
	{
		// The XPDL arrives LZ-string compressed and Base64 encoded and must be decompressed before
		// parsing; failures here propagate to the caller.
		xpdl = LzStringUtils.decompressFromBase64(xpdl);
		org.enhydra.shark.xpdl.elements.Package pack = buildPackage(xpdl);
		WorkflowProcess process = pack.getWorkflowProcess(processDefId);
		Map<?, ?> filteredVariables = filterReadOnlyFormalParameters(process, variables);
		// The form is mocked from the context map and definition ids, since no engine instance
		// exists for a preview.
		ActivityForm activityForm = activityFormBuilder.buildPreviewMock(contextMap, pack, processDefId, activityDefId, actionName, 
				userId, userPassword, filteredVariables, skipConfirmations, locale);        
        activityForm.setValidators(buildValidators(activityForm.getCheckForm()));

        // In a preview the transaction serves only the validation-errors resolver; no activity is
        // saved or accepted.
        SharkTransaction sharkTransaction = sharkTransactionManager.getSharkTransaction();
        activityAcceptance = acceptPreview(activityAcceptance, sharkTransaction, activityForm, pack, actionName, confirmedValidators);
        return activityAcceptance;
	}

	// Drops submitted values of IN formal parameters, which are read-only
	private Map<?, ?> filterReadOnlyFormalParameters(WorkflowProcess process, Map<?, ?> variables) {
		// Collects the ids of parameters whose mode is "IN"; for params A (IN) and B (OUT) and
		// submitted {A, B, C}, the result is {B, C}.
		List<FormalParameter> formalParameters = process.getFormalParameters().toElements();
		List<String> readOnlyFormalParameters = formalParameters.stream()
				.filter(formalParam -> formalParam.getMode().equals("IN"))
				.map(XMLCollectionElement::getId)
				.collect(Collectors.toList());
		// A new map is returned and the caller's map is left unchanged.
		Map<String, String[]> filteredVariables = new HashMap<>();
		
		// Each key must be a String and each value a String[], the request-parameter shape; any
		// other entry fails with ClassCastException.
		for (Map.Entry<?, ?> entry : variables.entrySet()) {
			String key = (String) entry.getKey();
			String[] value = (String[]) entry.getValue();
			
			if (!readOnlyFormalParameters.contains(key))
				filteredVariables.put(key, value);
		}
		return filteredVariables;
	}

	private org.enhydra.shark.xpdl.elements.Package buildPackage(String xpdl) {
		return PackageUtils.buildPackage(xpdl);
	}

	@Override
	public List<ValdadorFormValidator> buildValidators(Boolean checkForm) {
		// A null or false checkForm yields four validators: max length, characters, data type and
		// combo box. True adds requirement and regex in front, making six.
		List<ValdadorFormValidator> validators = new ArrayList<ValdadorFormValidator>();
        if (BooleanUtils.isTrue(checkForm)) {
        	validators.add(requirementValidator);
        	validators.add(regexValidator);
        }
        validators.add(maxLengthValidator);
        validators.add(charactersValidator);
        validators.add(dataTypeValidator);
        validators.add(comboBoxValidator);
        return validators;
	}
	
	/**
	 * Drives one acceptance attempt through three outcomes: errors (success false), confirmations
	 * to show (success true, nothing accepted), or the engine accept with a forward URL.
	 */
	private ActivityAcceptance accept(ActivityAcceptance activityAcceptance, 
			SharkTransaction sharkTransaction, ActivityForm activityForm, 
			String actionName, Set<String> confirmedValidators, Boolean overrideAcceptConcurrently) {
		// Set first so the process id is on the result even when validation fails.
		activityAcceptance.setProcessId(activityForm.getProcessId());
		// Variables are resolved before validation because the validators and the
		// ValidationMetadata both read the resolved values.
		activityForm.resolveVariables(variableFactory);
        BindingResult bindingResult = validateForm(activityForm);
        // Extended attributes of the running process come from the engine; an engine error gives
        // an empty array, so validation still runs without them.
        String[][] processExtAttrs = buildProcessExtendedAttributes(sharkTransaction, activityForm.getProcessId());
        final ValidationMetadata validationMeta = ValidationMetadata.builder()
        		.processId(activityForm.getProcessId())
				.activityId(activityForm.getActivityId())
				.actionName(actionName)
				.resolvedVariables(activityForm.getResolvedVariables())
				.processExtAttrs(processExtAttrs)
				.activityExtAttrs(activityForm.getExtAttrs())
				.confirmedValidators(confirmedValidators)
				.build();
        ValidationErrors errors = validationErrorsResolver.validate(sharkTransaction, validationMeta);
        // Fails if there are binder errors, resolver errors, or any callback validator was
        // invoked, even when that validator reported no error.
        if (bindingResult.hasErrors() || !errors.areEmpty() || !errors.getInvokedCallbackValidators().isEmpty()) {
        	activityAcceptance.setSuccess(false);
        	if (bindingResult.hasErrors()) {
	        	activityAcceptance.setErrors(readFieldErrors(bindingResult));
	        	activityAcceptance.setMessages(readGlobalErrors(bindingResult));
	        	activityAcceptance.setErrorCells(readErrorCells(bindingResult));
        	}
        	if (!errors.areEmpty()) {
	        	setValidationErrors(errors, activityAcceptance);
		    }
        	if (!errors.getInvokedCallbackValidators().isEmpty()) {
				activityAcceptance.setCallbackValidators(errors.getInvokedCallbackValidators());
		    }
        } else if (shouldAnalyzeConfirmations(bindingResult, errors.getConfirmations())) {
        	activityAcceptance.setConfirmations(readConfirmations(bindingResult));
        	setConfirmations(errors.getConfirmations(), activityAcceptance);
        	activityAcceptance.setSuccess(true);
        	
        } else {
        	try {
        		// A closed activity is not accepted again; the user is only forwarded to the
        		// redirect or the default view.
        		if (isActivityOpen(activityForm)) {
	        		WfActivityManager wfActivityManager = new WfActivityManager(activityForm.getActivityId(), 
							activityForm.getProcessId(), activityForm.getUserId(), activityForm.getActionName(), 
							activityForm.getCheckForm(), activityForm.getVariablesListForms().toArray(new VariableListForm[]{}));
	                wfActivityManager.setXpdl(new I18Nxpdl(activityForm.getLocale()));
	
	                // Simulation always accepts sequentially inside this transaction. Otherwise a
	                // non-null override forces concurrent (true) or sequential (false) mode, and
	                // null leaves the choice to acceptActivity.
	                if (SimulationUtils.isInSimulation()){
	                	wfActivityManager.acceptActivitySequentially(sharkTransaction);
	                }
	                else if(overrideAcceptConcurrently!=null) {
	                	if(overrideAcceptConcurrently) {
	                		wfActivityManager.acceptActivityConcurrently();
	                	}else {
	                		wfActivityManager.acceptActivitySequentially();
	                	}
	                }else {
	                	wfActivityManager.acceptActivity();
	                }
	                
                    activityAcceptance.setAuditSuccess(true);
                    // After a concurrent accept outside simulation, no next activity is looked up,
                    // because the forward goes straight to the redirect or default view.
                    if (wfActivityManager.isAcceptConcurrently() && !SimulationUtils.isInSimulation()) {
                    	activityAcceptance.setForwardUrl(getForwardUrl(activityForm));
                    	activityAcceptance.setSuccess(true);
	                } else {
	                    // May set a null forward URL when the engine reports forward type NONE.
	                    activityAcceptance.setForwardUrl(verifyNextActivity(sharkTransaction, activityForm, activityAcceptance));
	                    activityAcceptance.setSuccess(true);
	                }

        		} else {
        			activityAcceptance.setForwardUrl(getForwardUrl(activityForm));
                    activityAcceptance.setSuccess(true);
                }
        	} catch (Throwable throwable) {
        		// A user-facing AcceptanceException can be wrapped at any depth. Its message is
        		// shown as is; any other failure is logged and replaced with a generic translated
        		// message.
        		Throwable acceptanceException = acceptanceExceptionCause(throwable);
        		if (acceptanceException != null && !StringUtils.isBlank(acceptanceException.getMessage())) {
        			activityAcceptance.setMessages(buildErrorMessages(acceptanceException.getMessage()));
        			activityAcceptance.setSuccess(false);
        		} else {
	        		log.error(throwable.getMessage(), throwable);
	        		activityAcceptance.setMessages(buildActivityAcceptanceErrorMessages(activityForm));
	        		activityAcceptance.setSuccess(false);
        		}
        	}
        }
        return activityAcceptance;
	}
	
	private Throwable acceptanceExceptionCause(Throwable acceptanceException) {
		// Walks the cause chain from the outermost throwable. For RuntimeException caused by
		// AcceptanceException("x"), it returns the inner exception; with no match it returns null.
		do {
			if (acceptanceException instanceof AcceptanceException)
				return acceptanceException;
			acceptanceException = acceptanceException.getCause();
		} while (acceptanceException != null);
		return null;
	}
	
	/**
	 * Same decision tree as accept, without touching the engine. The error branch fills errors but
	 * leaves success as it already was on the passed object.
	 */
	private ActivityAcceptance acceptPreview(ActivityAcceptance activityAcceptance, SharkTransaction sharkTransaction, 
			ActivityForm activityForm, org.enhydra.shark.xpdl.elements.Package pack, String actionName, Set<String> confirmedValidators) {
		// Attributes are read from the package's process definition, since no process instance
		// exists to ask the engine.
		String[][] processExtAttrs = buildProcessExtendedAttributes(pack, activityForm.getProcessDefId());
		activityForm.resolveVariables(pack, variableFactory);
		BindingResult bindingResult = validateForm(activityForm);
		// Preview forms may have blank ids, so generated ids stand in for them when the resolver
		// needs them.
		ValidationMetadata validationMeta = ValidationMetadata.builder()
				.processId(buildProcessIdMock(activityForm))
				.activityId(buildActivityIdMock(activityForm))
				.actionName(actionName)
				.resolvedVariables(activityForm.getResolvedVariables())
				.processExtAttrs(processExtAttrs)
				.activityExtAttrs(activityForm.getExtAttrs())
				.confirmedValidators(confirmedValidators)
				.build();
		ValidationErrors errors = validationErrorsResolver.validate(sharkTransaction, validationMeta);
		
        if (bindingResult.hasErrors() || !errors.areEmpty() || !errors.getInvokedCallbackValidators().isEmpty()) {
        	if (bindingResult.hasErrors()) {
	        	activityAcceptance.setErrors(readFieldErrors(bindingResult));
	        	activityAcceptance.setMessages(readGlobalErrors(bindingResult));
	        	activityAcceptance.setErrorCells(readErrorCells(bindingResult));
        	}
			if (!errors.areEmpty()) {
				setValidationErrors(errors, activityAcceptance);
        	}
		 	if (!errors.getInvokedCallbackValidators().isEmpty()) {
				activityAcceptance.setCallbackValidators(errors.getInvokedCallbackValidators());
		 	}
        } else if (shouldAnalyzeConfirmations(bindingResult, errors.getConfirmations())) {
        	activityAcceptance.setConfirmations(readConfirmations(bindingResult));
        	setConfirmations(errors.getConfirmations(), activityAcceptance);
        	activityAcceptance.setSuccess(true);
        	
        } else {
        	activityAcceptance.setSuccess(true);
        }
        return activityAcceptance;
	}
	
	private String getForwardUrl(ActivityForm activityForm) {
		// Default target outside simulation; in simulation, the simulation work list filtered to
		// open activities is used instead.
		String defaultView = "ShowUserDefaultView.do?main=1";
		if (SimulationUtils.isInSimulation()){
			defaultView = "ShowWorkListSimulation.do?simulationId=" + Simulation.getInstance().getId()
					+ "&refreshActivities=true"
					+ "&activityState=" + OpenUserActivityState.OPEN.getValue();
		}
        // A local redirect on the form always wins over either default view.
        String redirect = getLocalRedirect(activityForm);
        return StringUtils.isNotEmpty(redirect) 
        		? redirect : defaultView;
	}
	
	// Accepts only redirects pointing to a location within this application
	private String getLocalRedirect(ActivityForm activityForm) {
		String redirect = activityForm.getRedirect();
		if (StringUtils.isEmpty(redirect)) {
			return null;
		}
		// The check runs on a normalized copy: tabs, CR and LF are removed, leading control
		// characters and spaces are stripped, and backslashes become slashes, as browser URL
		// parsing does. "\\host/x" therefore becomes "//host/x" and is rejected.
		String target = redirect.replaceAll("[\\t\\n\\r]", "")
				.replaceFirst("^[\\x00-\\x20]+", "")
				.replace('\\', '/');
		// Protocol-relative targets and any scheme-prefixed target are refused, while
		// "/app/list?x=1" passes; the original, not the normalized, string is returned.
		if (target.startsWith("//") || URL_SCHEME_PATTERN.matcher(target).find()) {
			return null;
		}
		return redirect;
	}
	
	private String[][] buildProcessExtendedAttributes(SharkTransaction sharkTransaction, String processId) {
		try {
			// Only BaseException is mapped to an empty result; other runtime failures from the
			// engine propagate.
			AdminMisc adminMisc = Shark.getInstance().getAdminInterface().getAdminMisc();
			return adminMisc.getProcessExtendedAttributeNameValuePairs(sharkTransaction, processId);
		} catch (BaseException e) {
			return new String[][] {};
		}
	}
	
	private String[][] buildProcessExtendedAttributes(org.enhydra.shark.xpdl.elements.Package pack, String processDefId) {
		// Reads attributes from the definition in the given package and converts them to
		// name/value pairs.
		WorkflowProcess workflowProcess = pack.getWorkflowProcess(processDefId);
	    ExtendedAttributes extAttrs = workflowProcess.getExtendedAttributes();
		return PackageUtils.transformExtendedAttributes(extAttrs);
	}
	
	private String buildProcessIdMock(ActivityForm activityForm) {
		// A real process id from the form is kept; only a blank one is replaced by a generated id.
		if (StringUtils.isNotBlank(activityForm.getProcessId())) {
			return activityForm.getProcessId();
		} else {
			return buildIdMock(activityForm.getProcessDefId());
		}
	}
	
	private String buildActivityIdMock(ActivityForm activityForm) {
		// Same rule for the activity id, using the activity definition id as the prefix.
		if (StringUtils.isNotBlank(activityForm.getActivityId())) {
			return activityForm.getActivityId();
		} else {
			return buildIdMock(activityForm.getActivityDefId());
		}
	}
	
	private String buildIdMock(String prefix) {
		// Increment and read happen under one lock, so concurrent previews get distinct numbers.
		// If the counter reads 4 before the call, prefix "ProcA" yields "ProcA_5".
		synchronized (COUNTER) {
			COUNTER.increment();
			StringBuilder mock = new StringBuilder(); 
			mock.append(prefix);
			mock.append("_");
			mock.append(COUNTER.getValue());
			return mock.toString();
		}
	}

	private void setValidationErrors(ValidationErrors errors, ActivityAcceptance activityAcceptance) {
		Map<String, Collection<ValidationError>> errorsMap = errors.getErrorsMap();
		// Every validator with errors is marked failed, even when its messages are then
		// suppressed.
		for (Map.Entry<String, Collection<ValidationError>> errorEntry : errorsMap.entrySet()) {
			String validatorId = errorEntry.getKey();
			activityAcceptance.addFailedValidator(validatorId);
			Collection<ValidationError> validatorErrors = errorEntry.getValue();
			// Messages from a validator that invoked a callback are not copied, because the client
			// handles that validator through the callback list.
			if (! errors.hasInvokedCallback(validatorId)) {
				for (ValidationError error : validatorErrors) {
					// The checks run in order: errors for a variable-set row become error cells,
					// variable errors are keyed by variable id, and any other error becomes a
					// general message.
					if (error instanceof VariableSetVariableValidationError variableSetError) {
						VariableSetErrorCell errorCell = new VariableSetErrorCell();
						errorCell.setVariableId(variableSetError.getVariableId());
						errorCell.setRowIndex(variableSetError.getRowIndex());
						errorCell.setMessage(variableSetError.getMessage());
						activityAcceptance.addErrorCell(errorCell);

					} else if (error instanceof VariableValidationError variableError) {
						activityAcceptance.addError(variableError.getVariableId(), variableError.getMessage());

					} else {
						activityAcceptance.addMessage(error.getMessage());
					}
				}
			}
		}
	}

	@Override
	public void skipValidatorCallbacks(ActivityAcceptance acceptance)
	{
		// Adds a generic message only when callbacks were invoked and nothing else would be shown,
		// so the user never gets a silent failure.
		if (!acceptance.getCallbackValidators().isEmpty() && !hasErrors(acceptance)) {
			acceptance.addMessage(MessageHelper.getMessage("Sprawdz_formularz"));
		}
	}


	private boolean hasErrors(ActivityAcceptance acceptance)
	{
		List<String> messages = acceptance.getMessages();
		List<VariableSetErrorCell> errorCells = acceptance.getErrorCells();
		Map<String, String> errors = acceptance.getErrors();
		// Assumes all three collections are non-null, as the getters are used without null checks.
		return ! messages.isEmpty() || ! errorCells.isEmpty() || !errors.isEmpty();
	}

	private void setConfirmations(List<Confirmation> confirmations,
			ActivityAcceptance activityAcceptance) {
		// Copies the resolver's confirmation fields into the form-layer Confirmation, which shares
		// its simple name and so is fully qualified here.
		for (Confirmation confirmation : confirmations) {
			com.valdador.pwfl.form.util.object.Confirmation conf = new com.valdador.pwfl.form.util.object.Confirmation();
			conf.setMessage(confirmation.getMessage());
			conf.setTitle(confirmation.getTitle());
			conf.setNo(confirmation.getNo());
			conf.setNoParams(confirmation.getNoParams());
			conf.setYesText(confirmation.getYesText());
			conf.setNoText(confirmation.getNoText());
			conf.setMessageType(confirmation.getMessageType());
			activityAcceptance.addConfirmation(conf);
		}
	}

	private BindingResult validateForm(ActivityForm activityForm) {
        // The binder only wraps the form, with no property binding; validate() applies
        // activityFormValidator, and errors collect in the returned BindingResult, whose target is
        // this form.
        DataBinder binder = new DataBinder(activityForm);
        binder.setValidator(activityFormValidator);
        binder.validate();
        
        return binder.getBindingResult();
	}
	
	private Map<String, String> readFieldErrors(BindingResult bindingResult) {
		Map<String, String> errors = new HashMap<String, String>();
		// Each field error is keyed by the bracketed variable id in its field path. A later error
		// for the same id overwrites the earlier one, and a path without brackets is keyed by "".
		if (CollectionUtils.isNotEmpty(bindingResult.getFieldErrors())) {
			for (FieldError fieldError : bindingResult.getFieldErrors()) {
				String variableId = buildVariableId(fieldError);
				String message = fieldError.getDefaultMessage();
				errors.put(variableId, message);
			}
		}
		return errors;
	}
	
	private String buildVariableId (FieldError fieldError) {
		// Takes the first bracket pair, non-greedy: "variables[amount]" gives "amount" and
		// "a[x].b[y]" gives "x".
		Pattern pattern = Pattern.compile("\\[(.+?)\\]");
		Matcher matcher = pattern.matcher(fieldError.getField());
		if (matcher.find())
			return matcher.group(1);
		else
			return "";
	}
	
	private List<String> readGlobalErrors(BindingResult bindingResult) {
		List<String> messages = new ArrayList<String>();
		if (CollectionUtils.isNotEmpty(bindingResult.getGlobalErrors())) {
			for (ObjectError objectError : bindingResult.getGlobalErrors()) {
				String message = objectError.getDefaultMessage();
				messages.add(message);
			}
		}
		return messages;
	}
	
	private List<VariableSetErrorCell> readErrorCells(BindingResult bindingResult) {
		// Error cells are not in the BindingResult itself; the validator stores them on the form,
		// which is recovered from the binding target.
		ActivityForm activityForm = (ActivityForm) bindingResult.getTarget();
		return activityForm.getErrorCells();
	}
	
	private boolean shouldAnalyzeConfirmations(BindingResult bindingResult, List<Confirmation> confirmations) {
		ActivityForm activityForm = (ActivityForm) bindingResult.getTarget();
		// Confirmations are shown only when skipConfirmations is not true (null counts as not
		// true) and either the form or the resolver produced some.
		return BooleanUtils.isNotTrue(activityForm.getSkipConfirmations()) 
				&& (CollectionUtils.isNotEmpty(activityForm.getConfirmations()) 
						|| CollectionUtils.isNotEmpty(confirmations));
	}
	
	private List<com.valdador.pwfl.form.util.object.Confirmation> readConfirmations(BindingResult bindingResult) {
		ActivityForm activityForm = (ActivityForm) bindingResult.getTarget();
		// Returns an empty list instead of null, so setConfirmations on the acceptance never
		// receives null.
		if (CollectionUtils.isEmpty(activityForm.getConfirmations())) {
			return Lists.newArrayList();
		}
		return activityForm.getConfirmations();
	}
	
	private boolean isActivityOpen(ActivityForm activityForm) throws Throwable {
		String processId = activityForm.getProcessId();
		String activityId = activityForm.getActivityId();
		ActivityStatus activityStatus = ActivityStatusManagerExtended.getActivityCurrentStatus(processId, activityId);
		
		// An activity already processing or finished successfully is treated as closed; with no
		// status record, the engine check alone decides.
		if (activityStatus != null 
				&& (activityStatus.getTypeAsEnum() == ActivityStatusType.PROCESSING 
					|| activityStatus.getTypeAsEnum() == ActivityStatusType.SUCCESSFUL)) {
			return false;
		}
		if (!WfActivityManager.verifyActivity(activityId, processId))
			return false;
		return true;
	}

	private String verifyNextActivity(SharkTransaction sharkTransaction, ActivityForm activityForm,
			ActivityAcceptance activityAcceptance) throws BaseException, ConnectFailed, NotConnected, NotEnabled, InvalidQuery {
		// The three empty strings are passed as fixed arguments; the lookup is keyed by user,
		// process, activity and action.
		NextActivityResult nextActivityResult = SharkFunctions.getNextWfActivityForUser(sharkTransaction, 
				activityForm.getUserId(), "", "", "", activityForm.getProcessId(), 
				activityForm.getActivityId(), activityForm.getActionName());
		Optional<WfActivity> nextActivity = nextActivityResult.nextActivity();
		// When there is a next activity, its ids are recorded on the acceptance, which
		// resolveSequentialActivity later reads, and the forward goes to that activity.
		if (nextActivity.isPresent()) {
			String nextActivityId = nextActivity.get().key(sharkTransaction);
			String nextActivityProcessId = nextActivity.get().container(sharkTransaction).key(sharkTransaction);
			activityAcceptance.setNextActivityId(nextActivityId);
			activityAcceptance.setNextActivityProcessId(nextActivityProcessId);
			return buildNextActivityUrl(activityForm, nextActivityId, nextActivityProcessId);
		}
		// Forward type NONE yields a null forward URL; any other type falls back to the redirect
		// or default view.
		if (nextActivityResult.forwardType() == NextActivityResult.ForwardType.NONE) {
			return null;
		} else {
			return getForwardUrl(activityForm);
		}
	}
	
	private String buildNextActivityUrl(ActivityForm activityForm, String nextActivityId, String processId) {
		StringBuffer url = new StringBuffer();
		// Simulation forwards to the simulation activity page with the simulation id; otherwise,
		// for example, "ProcesActivity.do?activityId=A1&processKey=P1".
		if (SimulationUtils.isInSimulation()){
			url.append("ProcessActivitySimulation.do");
			url.append("?");
			url.append("simulationId");
			url.append("=");
			url.append(Simulation.getInstance().getId());
			url.append("&");
			url.append(ACTIVITY_ID_PARAM_NAME);
			url.append("=");
			url.append(nextActivityId);
			url.append("&");
			url.append("processId");
			url.append("=");
			url.append(processId);
		} else {
			url.append("ProcesActivity.do");
			url.append("?");
			url.append(ACTIVITY_ID_PARAM_NAME);
			url.append("=");
			url.append(nextActivityId);
			url.append("&");
			url.append(PROCESS_ID_PARAM_NAME);
			url.append("=");
			url.append(processId);
		}
		
		// Only the redirect is URL-encoded, since it is itself a URL. "/app/list" becomes
		// "&redirect=%2Fapp%2Flist"; if encoding fails, the URL is returned without it.
		String redirectUrl = getLocalRedirect(activityForm);
		if (StringUtils.isNotEmpty(redirectUrl)) {
			try {
				StringBuilder redirect = new StringBuilder();
				redirect.append("&");
				redirect.append(REDIRECT_PARAM_NAME);
				redirect.append("=");
				redirect.append(URLEncoder.encode(redirectUrl, "UTF-8"));
				url.append(redirect.toString());
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
		return url.toString();
	}
	
	private List<String> buildActivityAcceptanceErrorMessages (ActivityForm activityForm) {
		// Wraps the translated generic acceptance failure message as the single entry of a new
		// list.
		return buildErrorMessages(buildActivityAcceptanceErrorMessage(activityForm));
	}
	
	private List<String> buildErrorMessages (String message) {
		List<String> messages = new ArrayList<String>();
		messages.add(message);
		return messages;
	}
	
	private String buildActivityAcceptanceErrorMessage(ActivityForm activityForm) {
		// The message key is looked up in the form's locale.
		return formTranslator.translateMessage(activityForm.getLocale(), "Wystapil_blad_podczas_akceptacji_zadania");
	}

	@Override
	public ComboBoxesValidation validateComboBoxes(String processId,
			String activityId, String userId, Map<?, ?> variables,
			boolean checkForm, Locale locale) {
		// Built from ids and variables only, without a package or preview context, and nothing is
		// saved or accepted.
		ActivityForm activityForm = activityFormBuilder.build(processId, activityId, 
				userId, variables, checkForm, locale);
        activityForm.setValidators(buildValidators(checkForm));
        // Resolved before validation so the combo-box validator sees the resolved values.
        activityForm.resolveVariables(variableFactory);
        return doValidateComboBoxes(activityForm);
	}
	
	private ComboBoxesValidation doValidateComboBoxes(ActivityForm activityForm) {
		ComboBoxesValidation comboBoxesValidation = new ComboBoxesValidation();
        // Only comboBoxesValidator runs here; the result reuses the same error readers as
        // acceptance.
        BindingResult bindingResult = validateComboBoxes(activityForm);
        if (bindingResult.hasErrors()) {
        	comboBoxesValidation.setSuccess(false);
        	comboBoxesValidation.setErrors(readFieldErrors(bindingResult));
        	comboBoxesValidation.setMessages(readGlobalErrors(bindingResult));
        	comboBoxesValidation.setErrorCells(readErrorCells(bindingResult));
        } else {
        	comboBoxesValidation.setSuccess(true);
        }
        return comboBoxesValidation;
	}

	private BindingResult validateComboBoxes(ActivityForm activityForm) {
        DataBinder binder = new DataBinder(activityForm);
        binder.setValidator(comboBoxesValidator);
        binder.validate();
        
        return binder.getBindingResult();
	}
	
	@SneakyThrows
	private void resolveSequentialActivity(ActivityAcceptance activityAcceptance, String processId, 
			String activityId, String sessionId, SequentialMode sequentialMode, String userId, 
			Long viewId, String source) 
	{
		// A blank source means the request did not come from a sequential list, so the forward URL
		// is left unchanged.
		if (StringUtils.isBlank(source))
			return;
		
		// An unknown source name throws IllegalArgumentException; the name is upper-cased with the
		// default locale.
		SequentialCacheSourceType sequentialCacheSourceType = SequentialCacheSourceType.valueOf(source.toUpperCase());
		SequentialCacheKeyId cacheKey;
		// VIEW needs a view id and USER_ACTIVITIES needs only the session; any other combination
		// disables sequential handling.
		if (sequentialCacheSourceType == SequentialCacheSourceType.VIEW && viewId != null) {
			cacheKey = new SequentialCacheKeyViewId(sessionId, viewId);
		} else if (sequentialCacheSourceType == SequentialCacheSourceType.USER_ACTIVITIES) {
			cacheKey = new SequentialCacheKeyUserActivities(sessionId);
		} else {
			return;
		}
		
		// Nothing changes unless the feature is on, the acceptance succeeded with no pending
		// confirmations, and this session's list is cached.
		if (!sequentialActivityService.hasFeature()
				|| !activityAcceptance.isSuccess() 
				|| !activityAcceptance.getConfirmations().isEmpty() 
				|| !sequentialActivityCache.isCached(cacheKey, sequentialCacheSourceType))
		{
			return;
		}
		
		// Always marks the current activity accepted in the cache before choosing where to go
		// next.
		sequentialActivityCache.markActivityAccepted(processId, activityId);
		// The engine found a next activity, so the cache links it after the current one and the
		// forward goes to it in the requested mode.
		if (activityAcceptance.getNextActivityId() != null) {
			SequentialActivity beforeActivity = new SequentialActivity(processId, activityId);
			SequentialActivity afterActivity = new SequentialActivity(activityAcceptance.getNextActivityProcessId(), 
					activityAcceptance.getNextActivityId());
			sequentialActivityCache.cacheNextActivity(cacheKey, sequentialCacheSourceType, beforeActivity, 
					afterActivity);
			
			SequentialActivity nextActivity = new SequentialActivity(processId, activityAcceptance.getNextActivityId());
			String newForwardUrl = buildProcessActivityUrl(activityAcceptance, nextActivity, sequentialMode, viewId, 
					source);
			activityAcceptance.setForwardUrl(newForwardUrl);
			
		} else if (sequentialMode != SequentialMode.DEFAULT) {
			Optional<SequentialActivity> optionalNext = sequentialActivityService.next(cacheKey, 
					sequentialCacheSourceType, processId, activityId, userId);
			if (optionalNext.isPresent()) {
				SequentialActivity nextActivity = optionalNext.get();
				if (nextActivity.getAccepted()) 
					sequentialMode = SequentialMode.VIEW;
				
				String newForwardUrl = buildSequentialForwardUrl(activityAcceptance, nextActivity, sequentialMode, 
						viewId, source);
				activityAcceptance.setForwardUrl(newForwardUrl);
			}
			
		} else {
			sequentialActivityCache.invalidate(sessionId);
		}
	}
	
	private String buildSequentialForwardUrl(ActivityAcceptance activityAcceptance, SequentialActivity nextActivity, 
			SequentialMode sequentialMode, Long viewId, String source) throws UnsupportedEncodingException 
	{
		// EDIT and DEFAULT reopen the activity form, while VIEW shows its history; the redirect
		// taken from the current forward URL travels along in either case.
		return switch (sequentialMode) {
			case EDIT, DEFAULT -> buildProcessActivityUrl(activityAcceptance, nextActivity, sequentialMode, viewId, source);
			case VIEW -> UriComponentsBuilder.fromUriString("ShowDetailHistory.do")
					.queryParam("histActivityId", nextActivity.getActivityId())
					.queryParam("ProcessId", nextActivity.getProcessId())
					.queryParam(REDIRECT_PARAM_NAME, URLEncoder.encode(getRedirect(activityAcceptance), "UTF-8"))
					.queryParam("viewId", viewId)
					.queryParam("acceptanceSource", source)
					.build().toUriString();
			default -> throw new IllegalArgumentException();
		};
	}
	
	private String buildProcessActivityUrl(ActivityAcceptance activityAcceptance, SequentialActivity nextActivity, 
			SequentialMode sequentialMode, Long viewId, String source) throws UnsupportedEncodingException 
	{
		// Prefers the process id that the engine returned for the next activity and falls back to
		// the cached activity's own process id.
		String nextActivityProcessId = activityAcceptance.getNextActivityProcessId();
		String processKey = StringUtils.isNotBlank(nextActivityProcessId) 
				? nextActivityProcessId : nextActivity.getProcessId();
		// build() runs without encode(), so the value already encoded by URLEncoder is inserted as
		// is. The mode is lower-cased, e.g. EDIT gives "mode=edit".
		return UriComponentsBuilder.fromUriString("ProcesActivity.do")
				.queryParam("activityId", nextActivity.getActivityId())
				.queryParam("processKey", processKey)
				.queryParam(REDIRECT_PARAM_NAME, URLEncoder.encode(getRedirect(activityAcceptance), "UTF-8"))
				.queryParam("mode", sequentialMode.name().toLowerCase())
				.queryParam("viewId", viewId)
				.queryParam("acceptanceSource", source)
				.build().toUriString();
	}
	
	// Prefers the redirect parameter carried by the forward URL over the URL itself
	private String getRedirect(ActivityAcceptance activityAcceptance) {
		// An empty forward URL gives "". For
		// "ProcesActivity.do?activityId=A&redirect=%2Fapp%2Flist", the result is "/app/list",
		// which keeps the redirect from being nested again.
		String forwardUrl = activityAcceptance.getForwardUrl();
		if (StringUtils.isNotEmpty(forwardUrl)) {
			return getRedirectParam(forwardUrl).orElse(forwardUrl);
		} else {
			return "";
		}
	}
	
	private Optional<String> getRedirectParam(String url) {
		try {
			// Parsing or decoding failures are logged and treated as no redirect parameter, so the
			// caller falls back to the whole URL.
			UriComponents builder = UriComponentsBuilder.fromUriString(url).build();
			MultiValueMap<String, String> queryParams = builder.getQueryParams();
			if (queryParams.containsKey(REDIRECT_PARAM_NAME)) {
				return Optional.ofNullable(URLDecoder.decode(queryParams.getFirst(REDIRECT_PARAM_NAME), 
						StandardCharsets.UTF_8.name()));
			} else {
				return Optional.empty();
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return Optional.empty();
		}
	}

}
