/*
 * Runs the variable updates that go with accepting an activity through an action-accept button.
 * setVariables first parses the button definition. If the button lists variables-setter classes,
 * each one is loaded by reflection and run against an acceptance form, and its non-empty result is
 * merged into the process context. Variables are then built from that context, and the
 * variable-setter declarations read from the Shark activity and process extended attributes are
 * evaluated against them. The values to synchronize are merged back into the same processContext
 * map, which is both changed in place and returned.
 */
package com.valdador.pwfl.form.service;

import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.component.button.ActionAcceptButton;
import com.valdador.pwfl.form.component.button.builder.ActionAcceptButtonBuilder;
import com.valdador.pwfl.form.exception.CustomClassNotFoundException;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.ClassDefinition;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.builder.AcceptanceActivityFormBuilder;
import com.valdador.pwfl.form.util.object.builder.CustomParameterTableBuilder;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.form.AcceptanceService;
import com.valdador.pwfl.workflow.form.exception.AcceptanceException;
import com.valdador.pwfl.workflow.form.variablesetter.VariableSetterEvaluator;
import com.valdador.pwfl.workflow.form.variablesetter.declaration.VariableSetterDeclaration;
import com.valdador.pwfl.workflow.form.variablesetter.declaration.VariableSetterReader;
import com.valdador.pwfl.workflow.variable.Variable;
import com.valdador.pwfl.workflow.variable.VariableFactory;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class AcceptanceServiceImpl implements AcceptanceService {

	public static final Logger log = Logger.getLogger(AcceptanceServiceImpl.class);
	
	@Autowired
	private ActionAcceptButtonBuilder actionAcceptButtonBuilder;
	@Autowired
	private AcceptanceActivityFormBuilder acceptanceActivityFormBuilder;
	@Autowired
	private CustomParameterTableBuilder customParameterTableBuilder;
	@Autowired
	private FormTranslator formTranslator;
	@Autowired
	private VariableSetterReader variableSetterReader;
	@Autowired
	private VariableSetterEvaluator variableSetterEvaluator;
	@Autowired
	private VariableFactory variableFactory;
	

	@Override
	public Map<String, Object> setVariables(
			SharkTransaction transaction, 
			String processId, 
			String activityId, 
			String userId,
			Map<String, Object> processContext, 
			String actionAcceptButtonDefinition)
	throws AcceptanceException {
		ActionAcceptButton actionAcceptButton = buildActionAcceptButton(actionAcceptButtonDefinition);
		// CollectionUtils.isNotEmpty is false for both null and an empty list, so a button without
		// setter definitions skips building the acceptance form.
		if (CollectionUtils.isNotEmpty(actionAcceptButton.getVariablesSetterDefinitions())) {
			invokeVariablesSetters(transaction, processId, activityId, userId, processContext, actionAcceptButton);
		}
		// Variables are created only after the custom setters have run, so they include any values
		// those setters put into processContext.
		Map<String, Variable> variables = variableFactory.createVariables(processId, activityId, processContext, true); 
		ActivityContextMap activityContextMap = new ActivityContextMap(processId, activityId, variables);
		List<VariableSetterDeclaration> variableSetters = readVariableSetters(transaction, processId, activityId);
		for (VariableSetterDeclaration variableSetter : variableSetters) {
			variableSetterEvaluator.call(variableSetter, activityContextMap);
		}
		// putAll overwrites any existing keys with the evaluated values, and the caller gets back
		// the same map instance it passed in.
		processContext.putAll(activityContextMap.getValuesToSynchronize());
		return processContext;
	}

	private ActionAcceptButton buildActionAcceptButton(String actionAcceptButtonDefinition) {
		return actionAcceptButtonBuilder.build(actionAcceptButtonDefinition);
	}

	/**
	 * The form is built once and shared by every setter class, which run in their declared order.
	 * Each result is merged into processContext before the next class runs, so a later class can
	 * overwrite keys written by an earlier one.
	 */
	private Map<String, Object> invokeVariablesSetters(SharkTransaction transaction, String processId, String activityId,
			String userId, Map<String, Object> processContext, ActionAcceptButton actionAcceptButton)
	throws AcceptanceException {
		AcceptanceActivityForm form = acceptanceActivityFormBuilder.build(transaction, processId, activityId, userId, processContext, actionAcceptButton);
		for (ClassDefinition clazz : actionAcceptButton.getVariablesSetterDefinitions()) {
			String classpath = clazz.getClasspath();
			try {
				VariablesSetter variablesSetter = buildVariablesSetter(classpath);
				// Custom parameters are built for each class from the current context, so they
				// already reflect values set by earlier classes in the loop.
				Map<String, Object> result = variablesSetter.set(form, buildCustomParametersTable(processContext, clazz));
				if (MapUtils.isNotEmpty(result)) {
					processContext.putAll(result);
				}
			} catch (CustomClassNotFoundException e) {
				// This catch comes before the generic Exception catch, which is why load failures
				// get the not-found message rather than the runtime one.
				throw new AcceptanceException(buildVariablesSetterNotFoundErrorMessage(classpath));
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				// Any other failure, including an exception thrown inside set, is logged and
				// reported with the runtime message only, without the cause attached.
				throw new AcceptanceException(buildVariablesSetterRuntimeErrorMessage(classpath));
			}
		}
		return processContext;
	}

	private VariablesSetter buildVariablesSetter(String classpath)
			throws CustomClassNotFoundException {
		try {
			// The class needs a public no-argument constructor. A missing class or constructor, a
			// throwing constructor, or a class that is not a VariablesSetter (ClassCastException)
			// are all wrapped as CustomClassNotFoundException.
			return (VariablesSetter) Class.forName(classpath).getConstructor().newInstance();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new CustomClassNotFoundException(e);
		}
	}

	private CustomParameter[] buildCustomParametersTable(Map<String, Object> processContext, ClassDefinition clazz) {
		return customParameterTableBuilder.build(processContext, clazz);
	}

	/**
	 * Builds the translated text, a colon, the class name and a period, for example "<translated
	 * text>: some.pkg.Setter.". The locale comes from the current thread's LocaleContextHolder.
	 */
	private String buildVariablesSetterNotFoundErrorMessage(String classpath) {
		StringBuffer errorMessage = new StringBuffer();
		errorMessage.append(formTranslator.translateMessage(LocaleContextHolder.getLocale(), "Nie_znaleziono_klasy_uzupelniajacej_zmienne"));
		errorMessage.append(": ");
		errorMessage.append(classpath);
		errorMessage.append(".");
		return errorMessage.toString();
	}

	private String buildVariablesSetterRuntimeErrorMessage(String classpath) {
		StringBuffer errorMessage = new StringBuffer();
		errorMessage.append(formTranslator.translateMessage(LocaleContextHolder.getLocale(), "Blad_wykonania_klasy_uzupelniajacej_zmienne"));
		errorMessage.append(": ");
		errorMessage.append(classpath);
		errorMessage.append(".");
		return errorMessage.toString();
	}
	
	/**
	 * Activity attributes are read first, then process attributes. Any failure in reading or
	 * parsing them is wrapped in an AcceptanceException.
	 */
	private List<VariableSetterDeclaration> readVariableSetters(SharkTransaction st, String processId, String activityId)
			throws AcceptanceException {
		try {
			String[][] activityAttributes = readActivityExtendedAttributes(st, processId, activityId);
			String[][] processAttributes = readProcessExtendedAttributes(st, processId);
			return variableSetterReader.readFromExtendedAttributes(activityAttributes, processAttributes);
		} catch (Exception e) {
			throw new AcceptanceException(e);
		}
	}
	
	/**
	 * Name/value pairs are fetched through Shark's admin interface inside the caller's
	 * transaction.
	 */
	private String[][] readActivityExtendedAttributes(SharkTransaction st, String processId, String activityId)
			throws BaseException {
		AdminMisc adminMisc = Shark.getInstance().getAdminInterface().getAdminMisc();
		return adminMisc.getActivitiesExtendedAttributeNameValuePairs(st, processId, activityId);
	}
	
	private String[][] readProcessExtendedAttributes(SharkTransaction st, String processId) throws BaseException {
		AdminMisc adminMisc = Shark.getInstance().getAdminInterface().getAdminMisc();
		return adminMisc.getProcessExtendedAttributeNameValuePairs(st, processId);
	}
	
}
