/*
 * Converts a search form model, split into process details, activity details, process variables
 * and extras, into arrays of AdvanceVariableForm entries. Each entry carries a field name, a
 * display label, the entered value or range, a search mode and column settings (shown, position,
 * sort, case flag). buildAdvanceFormVariables lays out a fixed slot map: slots 0–8 hold process
 * fields, 9–16 and 18 hold task fields, 17 holds the process definition id, 19 holds the one-row
 * results flag, and slots from 20 hold process variables. Shared private helpers turn each
 * ValueSearchModelDto into form values and turn booleans into checkbox strings.
 * buildAdvanceVariableFormExtras builds a separate two-entry array for the document columns, and
 * the class keeps no state beyond its two injected beans.
 */
package com.valdador.pwfl.web.dto.variable.search;

import com.talrarex.database.SearchMode;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemPropertiesBean;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.web.search.model.ActivityDetailsSearchModelDto;
import com.valdador.pwfl.web.search.model.ExtraValueSearchModelDto;
import com.valdador.pwfl.web.search.model.ExtrasSearchModelDto;
import com.valdador.pwfl.web.search.model.ProcessDetailsSearchModelDto;
import com.valdador.pwfl.web.search.model.ProcessVariablesSearchModelDto;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;
import com.valdador.pwfl.web.search.model.ValueSearchModelDto;
import com.valdador.pwfl.web.search.model.VariableSearchModelDto;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class AdvanceVariableFormBuilder {

    /**
     * Source of the configured form size, read again on each build.
     */
    private final SystemPropertiesBean systemPropertiesBean;
    /**
     * Resolves message keys into the labels of the fixed process and task fields; process variable
     * labels come from the variable model instead.
     */
    private final MessageHelperBean messageHelper;

    /**
     * Builds the full slot array for one search. The three sub-models are read from
     * searchFormModelDto without null checks, so each must be present. Each field's index is
     * decided by the builder method it is passed to, so the loop bounds here and the if chains in
     * those builders must stay in step.
     */
    public AdvanceVariableForm[] buildAdvanceFormVariables(SearchFormModelDto searchFormModelDto) {
        final int advanceFormSize = systemPropertiesBean.getLong(DefinedSystemParameter.STRUTS_FORM_SIZE).intValue();
        // The floor of 26 keeps the fixed slots 0–19 in range whatever the configured size, and
        // leaves at least six slots for process variables; for example, a configured size of 10
        // still gives 26 slots.
        int formSize = Math.max(advanceFormSize, 26);
        AdvanceVariableForm[] searchVariables = new AdvanceVariableForm[formSize];

        ActivityDetailsSearchModelDto activityDetailsSearchModelDto = searchFormModelDto.getActivityDetailsSearchModel();
        ProcessDetailsSearchModelDto processDetailsSearchModelDto = searchFormModelDto.getProcessDetailsSearchModel();
        ProcessVariablesSearchModelDto processVariablesSearchModelDto = searchFormModelDto.getProcessVariablesSearchModel();

        // Indexes 0–8 each select one process-detail field inside
        // buildProcessDetailsAdvanceVariableForm.
        for (int i = 0; i <= 8; i++) {
            searchVariables[i] = buildProcessDetailsAdvanceVariableForm(i, processDetailsSearchModelDto);
        }
        // Indexes 9–16 select task fields; 15 and 16 become checkbox-only entries.
        for (int i = 9; i <= 16; i++) {
            searchVariables[i] = buildActivityDetailsAdvanceVariableForm(i, activityDetailsSearchModelDto);
        }

        // Slot 17 is outside both loops because it holds the selected process definition id rather
        // than a searchable field.
        searchVariables[17] = buildForProcessAdvanceVariableForm(processVariablesSearchModelDto);
        // Slot 18 is another task field (the deadline name), built by the activity builder after
        // slot 17 is filled.
        searchVariables[18] = buildActivityDetailsAdvanceVariableForm(18, activityDetailsSearchModelDto);
        // Slot 19 carries only the one-row flag as a checkbox value.
        searchVariables[19] = buildResultsInOneRowVariableForm(processVariablesSearchModelDto.isShowResultsInOneRow());

        // With a blank process definition id the variable list is not read at all, and slots from
        // 20 stay null.
        if (StringUtils.isNotBlank(processVariablesSearchModelDto.getProcessDefinitionId())) {
            List<VariableSearchModelDto> processVariables = processVariablesSearchModelDto.getVariables();

            // Process variables fill slots from 20 upward in list order. When there are more than
            // formSize - 20 of them, the array is extended to hold them all. Slots after the last
            // variable stay null.
            if (processVariables.size() > formSize - 20) {
                // Worked example: formSize 26 leaves 6 variable slots; with 8 variables, 8 > 6, so
                // the array is copied to length 28, keeping slots 0–19 and leaving the new slots
                // null until the loop fills them.
                searchVariables = Arrays.copyOf(searchVariables, 20 + processVariables.size());
            }
            // The position is counted apart from the list, so each variable lands at 20 plus its
            // list index.
            int processVariablePosition = 20;
            for (VariableSearchModelDto processVariable : processVariables) {
                searchVariables[processVariablePosition] = buildProcessVariablesAdvanceVariableForm(processVariable);
                processVariablePosition++;
            }
        }

        return searchVariables;
    }

    /**
     * The label string is passed straight to setViewname rather than resolved through
     * messageHelper as the other fixed labels are.
     */
    private AdvanceVariableForm buildResultsInOneRowVariableForm(boolean isShowResultsInOneRow) {
        AdvanceVariableForm resultsInOneRow = new AdvanceVariableForm();
        resultsInOneRow.setName("resultsInOneRow");
        resultsInOneRow.setViewname("Wyswietl_wyniki_zmiennych__tabelarycznych_w_jednym_wierszu");
        resultsInOneRow.setValue(resolveCheckboxValue(isShowResultsInOneRow));
        return resultsInOneRow;
    }

    /**
     * Maps index 0–8 to a field name, a label and the matching value model, then fills the shared
     * value and column settings from that model. Every index except 5 must yield a value model
     * that has an extra-value model, since both are dereferenced without checks.
     */
    private AdvanceVariableForm buildProcessDetailsAdvanceVariableForm(int variableNumber, ProcessDetailsSearchModelDto processDetailsSearchModelDto) {
        AdvanceVariableForm advanceVariableForm = new AdvanceVariableForm();
        ValueSearchModelDto valueSearchModelDto = null;

        if (variableNumber == 0) {
            advanceVariableForm.setName("processType");
            advanceVariableForm.setViewname(messageHelper.getMessage("Typ_procesu"));
            valueSearchModelDto = processDetailsSearchModelDto.getProcessDefinitionId();
        } else if (variableNumber == 1) {
            advanceVariableForm.setName("procName");
            advanceVariableForm.setViewname(messageHelper.getMessage("Nazwa_procesu"));
            valueSearchModelDto = processDetailsSearchModelDto.getName();
        } else if (variableNumber == 2) {
            advanceVariableForm.setName("procDescr");
            advanceVariableForm.setViewname(messageHelper.getMessage("Opis_procesu"));
            valueSearchModelDto = processDetailsSearchModelDto.getDescription();
        } else if (variableNumber == 3) {
            advanceVariableForm.setName("procInitiator");
            advanceVariableForm.setViewname(messageHelper.getMessage("Inicjator"));
            valueSearchModelDto = processDetailsSearchModelDto.getInitiator();
        } else if (variableNumber == 4) {
            advanceVariableForm.setName("procStateSelect");
            advanceVariableForm.setViewname(messageHelper.getMessage("Status_procesu"));
            valueSearchModelDto = processDetailsSearchModelDto.getState();
        } else if (variableNumber == 5) {
            advanceVariableForm.setName("realizationPercent");
            advanceVariableForm.setViewname(messageHelper.getMessage("Procent_realizacji"));
            // The realization percent slot returns early with name and label only, so it never
            // gets a value, search mode or column settings.
            return advanceVariableForm;
        } else if (variableNumber == 6) {
            advanceVariableForm.setName("procStart");
            advanceVariableForm.setViewname(messageHelper.getMessage("Data_rozpoczecia"));
            valueSearchModelDto = processDetailsSearchModelDto.getCreatedDate();
        } else if (variableNumber == 7) {
            advanceVariableForm.setName("procFinish");
            advanceVariableForm.setViewname(messageHelper.getMessage("Data_zakonczenia"));
            valueSearchModelDto = processDetailsSearchModelDto.getFinishedDate();
        } else if (variableNumber == 8) {
            advanceVariableForm.setName("processDeadline");
            advanceVariableForm.setViewname(messageHelper.getMessage("Przekroczenie_terminu_w_dn"));
            valueSearchModelDto = processDetailsSearchModelDto.getDeadlineTimeDays();
        }

        // The search mode is RANGE when the value model has its range active, and SINGLE
        // otherwise.
        advanceVariableForm.setSearchMode(resolveSearchMode(valueSearchModelDto.isRangeActive()));
        setAdvanceVariableFormValues(advanceVariableForm, valueSearchModelDto);

        // The extra-value model supplies the column settings: the shown flag, position, sort
        // direction and the case flag that goes to setUpperCase.
        ExtraValueSearchModelDto extraValueSearchModelDto = valueSearchModelDto.getExtraValueSearchModel();
        advanceVariableForm.setActive(resolveCheckboxValue(extraValueSearchModelDto.isShowColumn()));
        // String.valueOf turns the position into text here, whereas buildAdvanceVariableFormExtras
        // uses Objects.toString with a null default.
        advanceVariableForm.setPosition(String.valueOf(extraValueSearchModelDto.getPosition()));
        advanceVariableForm.setSortType(buildSortType(extraValueSearchModelDto.getSortDirection()));
        advanceVariableForm.setUpperCase(resolveCheckboxValue(extraValueSearchModelDto.isIgnoreCase()));
        return advanceVariableForm;
    }

    /**
     * Lowercases a non-blank direction, so "DESC" becomes "desc"; null, empty or whitespace-only
     * input is returned as it came.
     */
    private String buildSortType(String sortDirection) {
        return StringUtils.isNotBlank(sortDirection) ? sortDirection.toLowerCase() : sortDirection;
    }

    /**
     * Handles task indexes 9–16 and 18 in two steps. The first chain picks a value model for 9–14.
     * The second handles 15 and 16 as checkbox-only entries that return early, and picks the
     * deadline-name model for 18. Indexes 9–14 and 18 then fall through to the shared value and
     * column settings below.
     */
    private AdvanceVariableForm buildActivityDetailsAdvanceVariableForm(int variableNumber, ActivityDetailsSearchModelDto activityDetailsSearchModelDto) {
        AdvanceVariableForm advanceVariableForm = new AdvanceVariableForm();
        ValueSearchModelDto valueSearchModelDto = null;
        if (variableNumber == 9) {
            advanceVariableForm.setName("taskName");
            advanceVariableForm.setViewname(messageHelper.getMessage("Nazwa_zadania"));
            valueSearchModelDto = activityDetailsSearchModelDto.getName();
        } else if (variableNumber == 10) {
            advanceVariableForm.setName("taskStateSelect");
            advanceVariableForm.setViewname(messageHelper.getMessage("Status_zadania"));
            valueSearchModelDto = activityDetailsSearchModelDto.getState();
        } else if (variableNumber == 11) {
            advanceVariableForm.setName("taskUser");
            advanceVariableForm.setViewname(messageHelper.getMessage("Wykonawca"));
            valueSearchModelDto = activityDetailsSearchModelDto.getPerformer();
        } else if (variableNumber == 12) {
            advanceVariableForm.setName("taskStart");
            advanceVariableForm.setViewname(messageHelper.getMessage("Data_rozpoczecia"));
            valueSearchModelDto = activityDetailsSearchModelDto.getCreatedDate();
        } else if (variableNumber == 13) {
            advanceVariableForm.setName("taskFinish");
            advanceVariableForm.setViewname(messageHelper.getMessage("Data_zakonczenia"));
            valueSearchModelDto = activityDetailsSearchModelDto.getFinishedDate();
        } else if (variableNumber == 14) {
            advanceVariableForm.setName("taskDeadline");
            advanceVariableForm.setViewname(messageHelper.getMessage("Przekroczenie_terminu_zadania_w_dn"));
            valueSearchModelDto = activityDetailsSearchModelDto.getDeadlineTimeDays();
        }

        if (variableNumber == 15) {
            advanceVariableForm.setName("onlyActiveTask");
            advanceVariableForm.setViewname(messageHelper.getMessage("Tylko_zadania_do_wykonania"));
            // The checkbox value is "on" when only activities to open are wanted and null
            // otherwise; no search mode or column settings are set.
            advanceVariableForm.setValue(resolveCheckboxValue(activityDetailsSearchModelDto.isOnlyActivitiesToOpen()));
            return advanceVariableForm;
        } else if (variableNumber == 16) {
            advanceVariableForm.setName("onlyLoggedUserTask");
            advanceVariableForm.setViewname(messageHelper.getMessage("Tylko_moje_zadania"));
            // The same checkbox pattern, applied to the only-my-activities flag.
            advanceVariableForm.setValue(resolveCheckboxValue(activityDetailsSearchModelDto.isOnlyMyActivities()));
            return advanceVariableForm;
        } else if (variableNumber == 18) {
            advanceVariableForm.setName("taskDeadlineName");
            advanceVariableForm.setViewname(messageHelper.getMessage("Nazwa_terminu_ostatecznego"));
            valueSearchModelDto = activityDetailsSearchModelDto.getDeadlineName();
        }

        // Reached only for 9–14 and 18, each of which has set valueSearchModelDto above.
        advanceVariableForm.setSearchMode(resolveSearchMode(valueSearchModelDto.isRangeActive()));
        setAdvanceVariableFormValues(advanceVariableForm, valueSearchModelDto);

        ExtraValueSearchModelDto extraValueSearchModelDto = valueSearchModelDto.getExtraValueSearchModel();
        advanceVariableForm.setActive(resolveCheckboxValue(extraValueSearchModelDto.isShowColumn()));
        advanceVariableForm.setPosition(String.valueOf(extraValueSearchModelDto.getPosition()));
        advanceVariableForm.setSortType(buildSortType(extraValueSearchModelDto.getSortDirection()));
        advanceVariableForm.setUpperCase(resolveCheckboxValue(extraValueSearchModelDto.isIgnoreCase()));

        return advanceVariableForm;
    }

    /**
     * Slot 17 entry: the value is the process definition id string as given, with no search mode
     * or column settings.
     */
    private AdvanceVariableForm buildForProcessAdvanceVariableForm(ProcessVariablesSearchModelDto processVariablesSearchModelDto) {
        AdvanceVariableForm advanceVariableForm = new AdvanceVariableForm();

        advanceVariableForm.setName("procDefId");
        advanceVariableForm.setViewname("n_a");
        advanceVariableForm.setValue(processVariablesSearchModelDto.getProcessDefinitionId());
        return advanceVariableForm;
    }

    /**
     * Builds one process-variable entry. The variable id becomes the form name and the variable's
     * own name becomes the label, so no message lookup takes place. Value, search mode and column
     * settings follow the same rules as the fixed fields.
     */
    private AdvanceVariableForm buildProcessVariablesAdvanceVariableForm(VariableSearchModelDto variableSearchModelDto) {
        AdvanceVariableForm advanceVariableForm = new AdvanceVariableForm();
        ValueSearchModelDto valueSearchModelDto = variableSearchModelDto.getValue();

        advanceVariableForm.setName(variableSearchModelDto.getId());
        advanceVariableForm.setViewname(variableSearchModelDto.getName());
        setAdvanceVariableFormValues(advanceVariableForm, valueSearchModelDto);
        advanceVariableForm.setSearchMode(resolveSearchMode(valueSearchModelDto.isRangeActive()));

        ExtraValueSearchModelDto extraValueSearchModelDto = valueSearchModelDto.getExtraValueSearchModel();
        advanceVariableForm.setActive(resolveCheckboxValue(extraValueSearchModelDto.isShowColumn()));
        advanceVariableForm.setPosition(String.valueOf(extraValueSearchModelDto.getPosition()));
        advanceVariableForm.setSortType(buildSortType(extraValueSearchModelDto.getSortDirection()));
        advanceVariableForm.setUpperCase(resolveCheckboxValue(extraValueSearchModelDto.isIgnoreCase()));
        return advanceVariableForm;
    }

    /**
     * In range mode, from and to go to value and value2, and any single value is ignored.
     * Otherwise a non-blank single value wins; if it is blank, the values are joined with ";", so
     * ["A","B"] gives "A;B", an empty list gives "" and a null list gives null. value2 is left
     * untouched outside range mode.
     */
    private void setAdvanceVariableFormValues(AdvanceVariableForm advanceVariableForm, ValueSearchModelDto valueSearchModelDto) {
        if (valueSearchModelDto.isRangeActive()) {
            advanceVariableForm.setValue(valueSearchModelDto.getFrom());
            advanceVariableForm.setValue2(valueSearchModelDto.getTo());
        } else {
            String value = StringUtils.isNotBlank(valueSearchModelDto.getValue()) ? valueSearchModelDto.getValue() :
                    StringUtils.join(valueSearchModelDto.getValues(), ";");
            advanceVariableForm.setValue(value);
        }
    }

    /**
     * Returns "on", the value a checked HTML checkbox submits by default, for true, and null for
     * false, so an unchecked box carries no value. It is used for every boolean flag in this
     * class, not only column visibility.
     */
    private String resolveCheckboxValue(boolean showColumn) {
        return showColumn ? "on" : null;
    }

    /**
     * Maps the range flag onto the string form of the matching SearchMode constant.
     */
    private String resolveSearchMode(boolean isRangeActive) {
        return isRangeActive ? SearchMode.RANGE.toString() : SearchMode.SINGLE.toString();
    }

    /**
     * Builds the two document-column entries: index 0 for previewing attached documents and index
     * 1 for attaching documents. Each gets only a name, the shown flag and a position, and both
     * sub-models and their extra-value models must be non-null.
     */
    public AdvanceVariableForm[] buildAdvanceVariableFormExtras(ExtrasSearchModelDto extrasSearchModelDto) {
        AdvanceVariableForm[] extra = new AdvanceVariableForm[2];

        AdvanceVariableForm documentsPreview = new AdvanceVariableForm();
        documentsPreview.setName("process-search-documents-preview");
        ExtraValueSearchModelDto showAttachedExtras = extrasSearchModelDto.getShowAttachedDocuments().getExtraValueSearchModel();
        documentsPreview.setActive(resolveCheckboxValue(showAttachedExtras.isShowColumn()));
        // Objects.toString with a null default keeps a missing position as null rather than the
        // text "null".
        documentsPreview.setPosition(Objects.toString(showAttachedExtras.getPosition(), null));
        extra[0] = documentsPreview;

        AdvanceVariableForm documentsAttach = new AdvanceVariableForm();
        documentsAttach.setName("process-search-documents-attach");
        ExtraValueSearchModelDto allowAttachExtras = extrasSearchModelDto.getAllowAttachDocuments().getExtraValueSearchModel();
        documentsAttach.setActive(resolveCheckboxValue(allowAttachExtras.isShowColumn()));
        documentsAttach.setPosition(Objects.toString(allowAttachExtras.getPosition(), null));
        extra[1] = documentsAttach;

        return extra;
    }

}
