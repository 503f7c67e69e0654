/*
 * Filters advanced-search results down to those whose activity would pass acceptance validation
 * for a group action, unless a system parameter turns the check off. Each result is checked in its
 * own Shark transaction. The action's ACTION_ACCEPT_BUTTON extended attribute must exist and be
 * visible on the group form. An ActivityForm is then built from the activity context and run
 * through Spring binder validation and the ValidationErrorsResolver. A result is kept only if
 * neither reports errors and no callback validator was invoked.
 */
package com.valdador.pwfl.web.controller.api.workflow.search;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemPropertiesBean;
import com.valdador.pwfl.form.service.FormService;
import com.valdador.pwfl.form.util.enumeration.ActionAcceptButtonDestination;
import com.valdador.pwfl.form.util.enumeration.XpdlExtendedAttribute;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.builder.ActivityFormBuilder;
import com.valdador.pwfl.form.validator.ActivityFormValidator;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.web.controller.api.workflow.search.cache.SearchResultMeta;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.form.validator.ValidationErrorsResolver;
import com.valdador.pwfl.workflow.form.validator.ValidationMetadata;
import com.valdador.pwfl.workflow.form.validator.error.ValidationErrors;
import com.valdador.pwfl.workflow.variable.VariableFactory;
import com.valdador.pwfl.xpdl.table.Table;
import com.valdador.pwfl.xpdl.table.XpdlTableService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.validation.BindingResult;
import org.springframework.validation.DataBinder;

@Slf4j
@Component
@RequiredArgsConstructor(onConstructor = @__({
        @Autowired
}))
public class AdvanceProcessSearchValidationHelper {

    private final SystemPropertiesBean systemProperties;
    private final ActivityService activityService;
    private final ActivityFormBuilder activityFormBuilder;
    private final ActivityFormValidator activityFormValidator;
    private final FormService formService;
    private final ValidationErrorsResolver validationErrorsResolver;
    private final XpdlTableService xpdlTableService;
    private final TransactionWrapper transactionWrapper;
    private final VariableFactory variableFactory;

    // When validation is disabled the same list instance comes back; otherwise a new list holds
    // the passing results in their original order.
    public List<SearchResultMeta> performActivityValidation(String actionName, List<SearchResultMeta> searchResultMetas, String userName) {
        if (isValidationDisabled()) {
            return searchResultMetas;
        }

        List<SearchResultMeta> validatedResults = new ArrayList<>();
        for (SearchResultMeta searchResultMeta : searchResultMetas) {
            if (isActivityValid(searchResultMeta, actionName, userName)) {
                validatedResults.add(searchResultMeta);
            }
        }
        return validatedResults;
    }

    private boolean isValidationDisabled() {
        return systemProperties.getBoolean(DefinedSystemParameter.DISABLE_GROUP_ACCEPTANCE_VALIDATION);
    }

    private boolean isActivityValid(SearchResultMeta searchResultMeta, String groupActionName, String userName) {
        // Validating each result in a separate transaction means a failure or exception for one
        // activity does not share transactional state with the others.
        return transactionWrapper.doInSharkTransaction((SharkTransaction sharkTransaction) ->
                validateActivityInTransaction(searchResultMeta, groupActionName, userName, sharkTransaction));
    }

    private boolean validateActivityInTransaction(SearchResultMeta searchResultMeta, String groupActionName,
                                                  String userName, SharkTransaction sharkTransaction) {
        String processId = searchResultMeta.getProcessId();
        String activityId = searchResultMeta.getActivityId();

        // An empty or null action name skips the attribute check and goes straight to form and
        // resolver validation; a named action that is missing or hidden rejects the result without
        // building a form.
        if (StringUtils.isNotEmpty(groupActionName) && !actionNameExistsAndVisible(processId, activityId, groupActionName, sharkTransaction)) {
            return false;
        }

        // The context is fetched once and shared by form building and by the resolver, so both
        // validate the same variable values.
        Map<String, Object> activityContext = activityService.getActivityContext(processId, activityId);
        ActivityForm activityForm = buildActivityForm(processId, activityId, userName, activityContext, groupActionName, sharkTransaction);

        BindingResult bindingResult = validateActivityForm(activityForm);
        ValidationErrors validationErrors = validateActivity(processId, activityId, groupActionName, activityContext, sharkTransaction);

        return isValidationSuccessful(bindingResult, validationErrors);
    }

    // @SneakyThrows lets checked exceptions from the form builder propagate without being
    // declared.
    @SneakyThrows
    private ActivityForm buildActivityForm(String processId, String activityId, String userName,
                                           Map<String, Object> activityContext,
                                           String actionName, SharkTransaction sharkTransaction) {
        Locale locale = LocaleContextHolder.getLocale();

        // checkForm comes from the matching action attribute and is false when the action is
        // absent or the lookup failed; it is passed both to the builder and to
        // formService.buildValidators.
        boolean checkForm = resolveCheckFormForAction(processId, activityId, actionName, sharkTransaction);
        Map<String, String[]> variables = buildVariables(activityContext);

        ActivityForm activityForm = activityFormBuilder.build(processId, activityId, userName, variables, checkForm, locale);
        // Tables are looked up by the definition ids taken from the built form, so the form must
        // be built before this call.
        List<Table> tables = xpdlTableService.getHeuristicGlobalTablesForActivity(activityForm.getProcessDefId(), activityForm.getActivityDefId(), LocaleContextHolder.getLocale());
        Map<String, String[]> variableSetsSizes = buildVariableSetsSizes(tables, variables);

        activityForm.setValidators(formService.buildValidators(checkForm));
        activityForm.setVariableSetsSizes(variableSetsSizes);

        activityForm.resolveVariables(variableFactory);

        return activityForm;
    }

    private boolean resolveCheckFormForAction(String processId, String activityId, String actionName, SharkTransaction sharkTransaction) {
        ActionInfo actionInfo = findActionNameInfo(processId, activityId, actionName, sharkTransaction);
        return actionInfo.checkForm();
    }

    // A missing destination counts as visible, as do ALL and GROUPFORM, so for example
    // destination=GROUPFORM passes while any other value hides the action from group acceptance.
    private boolean actionNameExistsAndVisible(String processId, String activityId, String actionName, SharkTransaction sharkTransaction) {
        ActionInfo actionInfo = findActionNameInfo(processId, activityId, actionName, sharkTransaction);
        String destination = actionInfo.destination();
        boolean isVisible = destination == null ||
                destination.equals(ActionAcceptButtonDestination.ALL.name()) ||
                destination.equals(ActionAcceptButtonDestination.GROUPFORM.name());
        return actionInfo.exists() && isVisible;
    }

    // Scans name/value pairs, where element 0 is the attribute name and element 1 its value, and
    // returns the first ACTION_ACCEPT_BUTTON whose parsed actionName equals the requested one. Any
    // exception is logged and reported as a non-existent action with checkForm false.
    private ActionInfo findActionNameInfo(String processId, String activityId, String actionName, SharkTransaction sharkTransaction) {
        try {
            String[][] extAttrs = Shark.getInstance()
                    .getAdminInterface()
                    .getAdminMisc()
                    .getActivitiesExtendedAttributeNameValuePairs(sharkTransaction, processId, activityId);

            for (String[] extAttr : extAttrs) {
                if (XpdlExtendedAttribute.ACTION_ACCEPT_BUTTON.name().equalsIgnoreCase(extAttr[0])) {
                    ActionInfo attributes = parseActionAttributes(extAttr[1]);
                    if (Objects.equals(actionName, attributes.actionName())) {
                        return new ActionInfo(attributes.actionName(), true, attributes.checkForm(), attributes.destination());
                    }
                }
            }
        } catch (Exception e) {
            log.warn("Failed to find actionName info for action: " + actionName, e);
        }
        // Fallback for no match or a failed lookup: exists is false, so callers reject the action
        // and use checkForm false.
        return new ActionInfo(null, false, false, null);
    }

    // The attribute value holds one "key=value" pair per line
    private ActionInfo parseActionAttributes(String attributeValue) {
        String actionName = null;
        boolean checkForm = false;
        String destination = null;

        // Keys match case-insensitively and a repeated key overwrites the earlier value. Lines
        // without "=" are ignored, and the limit of 2 keeps later "=" in the value. For example,
        // "actionName=Accept\ncheckForm=TRUE" yields name Accept, checkForm true and destination
        // null.
        final String[] lines = attributeValue.split("\n");
        for (String line : lines) {
            final String[] parts = line.split("=", 2);
            if (parts.length == 2) {
                final String key = parts[0].trim();
                final String value = parts[1].trim();
                if ("actionName".equalsIgnoreCase(key)) {
                    actionName = value;
                } else if ("checkForm".equalsIgnoreCase(key)) {
                    // Only "true", in any case, gives true; any other text gives false.
                    checkForm = Boolean.parseBoolean(value);
                } else if ("destination".equalsIgnoreCase(key)) {
                    destination = value;
                }
            }
        }

        // exists reflects only whether an actionName key was present.
        return new ActionInfo(actionName, actionName != null, checkForm, destination);
    }

    // exists separates a found action from the fallback returned when nothing matched.
    private record ActionInfo(String actionName, boolean exists, boolean checkForm, String destination) {
    }

    // A null result means no validators were set and is treated as having no binding errors.
    private BindingResult validateActivityForm(ActivityForm activityForm) {
        if (activityForm.getValidators() == null) {
            return null;
        }

        // The validator runs against the form object itself, and its errors are collected in the
        // binder's BindingResult.
        DataBinder binder = new DataBinder(activityForm);
        binder.setValidator(activityFormValidator);
        binder.validate();
        return binder.getBindingResult();
    }

    private ValidationErrors validateActivity(String processId, String activityId, String groupActionName,
                                              Map<String, Object> activityContext, SharkTransaction sharkTransaction) {
        // The resolver receives the same context map used to build the form, plus the group action
        // name.
        ValidationMetadata validationMetadata = ValidationMetadata.builder()
                .processId(processId)
                .activityId(activityId)
                .actionName(groupActionName)
                .activityContext(activityContext)
                .build();
        return validationErrorsResolver.validate(sharkTransaction, validationMetadata);
    }

    // All three must hold: any invoked callback validator fails the result even when no errors
    // were recorded.
    private boolean isValidationSuccessful(BindingResult bindingResult, ValidationErrors validationErrors) {
        boolean noBindingErrors = bindingResult == null || !bindingResult.hasErrors();
        boolean noValidationErrors = validationErrors.areEmpty();
        boolean noCallbackValidators = validationErrors.getInvokedCallbackValidators().isEmpty();
        return noBindingErrors && noValidationErrors && noCallbackValidators;
    }

    // Each context entry becomes a single-element array in the request-parameter shape the form
    // builder takes. A null value becomes an array holding one null.
    private Map<String, String[]> buildVariables(Map<String, Object> contextMap) {
        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
        // shared between calls. Dates render as, for example, 2020-01-02 03:04:05.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, String[]> variables = new HashMap<>();

        contextMap.forEach((key, value) -> {
            String formattedValue = formatValue(value, dateFormat);
            variables.put(key, new String[]{formattedValue});
        });

        return variables;
    }

    private String formatValue(Object value, SimpleDateFormat dateFormat) {
        if (value == null) {
            return null;
        }

        if (value instanceof Date date) {
            return dateFormat.format(date);
        }

        return value.toString();
    }

    // Keys follow the table's position in the list, so the second table's count is stored under
    // variable_set_1 as a one-element string array.
    private Map<String, String[]> buildVariableSetsSizes(List<Table> tables, Map<String, String[]> variables) {
        Map<String, String[]> variableSetsSizes = new HashMap<>();

        if (tables == null || tables.isEmpty()) {
            return variableSetsSizes;
        }

        for (int tableIndex = 0; tableIndex < tables.size(); tableIndex++) {
            Table table = tables.get(tableIndex);
            int rowCount = calculateTableRowCount(table, variables);

            String variableSetKey = "variable_set_" + tableIndex;
            variableSetsSizes.put(variableSetKey, new String[]{String.valueOf(rowCount)});
        }

        return variableSetsSizes;
    }

    // The first column's variable decides the row count. With variables from buildVariables every
    // array has exactly one element, so this returns 0 or 1.
    private int calculateTableRowCount(Table table, Map<String, String[]> variables) {
        if (table.getColumns() == null || table.getColumns().isEmpty()) {
            return 0;
        }

        String firstColumnVarId = table.getColumns().get(0).getVarId();
        if (!variables.containsKey(firstColumnVarId)) {
            return 0;
        }

        String[] columnValues = variables.get(firstColumnVarId);
        if (columnValues == null || columnValues.length == 0) {
            return 0;
        }

        // A single row whose cells are all blank counts as an empty table
        if (columnValues.length == 1) {
            // Columns whose variable is missing or empty are skipped. If every column is skipped,
            // allMatch is true and the row counts as empty.
            boolean allColumnsEmpty = table.getColumns().stream()
                    .map(column -> variables.get(column.getVarId()))
                    .filter(values -> values != null && values.length > 0)
                    .allMatch(values -> values[0] == null || values[0].trim().isEmpty());

            return allColumnsEmpty ? 0 : 1;
        }

        // With several values the row count is the number of values, for example 3 values give 3
        // rows.
        return columnValues.length;
    }

}
