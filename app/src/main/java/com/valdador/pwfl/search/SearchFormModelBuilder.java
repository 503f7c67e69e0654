/*
 * Turns a flat list of named Struts form fields into the nested search form model. Each field is
 * sent by its name to a setter on the process details, activity details or process variables part
 * of one new SearchFormModelDto. Most values go through one conversion that chooses between a
 * range, a list and a single value and also carries the column options. The JSON path instead
 * reads the whole model in one call.
 */
package com.valdador.pwfl.search;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.SearchMode;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.valdador.pwfl.web.search.model.ActivityDetailsSearchModelDto;
import com.valdador.pwfl.web.search.model.ExtrasSearchModelDto;
import com.valdador.pwfl.web.search.model.ProcessDetailsSearchModelDto;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;
import com.valdador.pwfl.web.search.model.ValueSearchModelDto;
import com.valdador.pwfl.web.search.model.VariableSearchModelDto;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.stereotype.Component;

/**
 * Builds the advanced search form from the fields of the Struts search form (each field by its
 * name, as AdvanceVariableFormBuilder names them; a name of no fixed field is a process variable),
 * or from the form's JSON as a view keeps it.
 */
@Component
public class SearchFormModelBuilder {

    /**
     * Unknown JSON properties are ignored, so form JSON with properties this DTO does not declare
     * still reads instead of throwing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public SearchFormModelDto buildSearchFormModelWithTypeInfo(String searchFormModel) throws JsonProcessingException {
        return MAPPER.readValue(searchFormModel, SearchFormModelDto.class);
    }

    public SearchFormModelDto buildSearchFormModel(AdvanceVariableForm[] searchVariables) {
        SearchFormModelDto form = new SearchFormModelDto();
        ProcessDetailsSearchModelDto process = form.getProcessDetailsSearchModel();
        ActivityDetailsSearchModelDto activity = form.getActivityDetailsSearchModel();
        // Null entries and fields without a name are skipped. A repeated name overwrites the
        // earlier setter call for a fixed field, but adds a second entry for a process variable.
        for (AdvanceVariableForm variable : searchVariables) {
            if (variable == null || variable.getName() == null) {
                continue;
            }
            switch (variable.getName()) {
            case "processType" -> process.setProcessDefinitionId(value(variable));
            case "procName" -> process.setName(value(variable));
            case "procDescr" -> process.setDescription(value(variable));
            case "procInitiator" -> process.setInitiator(value(variable));
            case "procStateSelect" -> process.setState(value(variable));
            case "procStart" -> process.setCreatedDate(value(variable));
            case "procFinish" -> process.setFinishedDate(value(variable));
            case "processDeadline" -> process.setDeadlineTimeDays(value(variable));
            case "taskName" -> activity.setName(value(variable));
            case "taskStateSelect" -> activity.setState(value(variable));
            case "taskUser" -> activity.setPerformer(value(variable));
            case "taskStart" -> activity.setCreatedDate(value(variable));
            case "taskFinish" -> activity.setFinishedDate(value(variable));
            case "taskDeadline" -> activity.setDeadlineTimeDays(value(variable));
            case "taskDeadlineName" -> activity.setDeadlineName(value(variable));
            // These three flags take only the raw value through checked, so they keep no range,
            // list or column options.
            case "onlyActiveTask" -> activity.setOnlyActivitiesToOpen(checked(variable.getValue()));
            case "onlyLoggedUserTask" -> activity.setOnlyMyActivities(checked(variable.getValue()));
            // The variables' definition id is kept as the raw string, unlike processType above,
            // which goes through value.
            case "procDefId" -> form.getProcessVariablesSearchModel().setProcessDefinitionId(variable.getValue());
            case "resultsInOneRow" -> form.getProcessVariablesSearchModel().setShowResultsInOneRow(checked(variable.getValue()));
            // Matched only so that this field is dropped instead of reaching default and becoming
            // a process variable.
            case "realizationPercent" -> { }
            // Any other name is a process variable: the field's name becomes the variable id and
            // its view name the column label.
            default -> {
                VariableSearchModelDto processVariable = new VariableSearchModelDto();
                processVariable.setId(variable.getName());
                processVariable.setName(variable.getViewname());
                processVariable.setValue(value(variable));
                form.getProcessVariablesSearchModel().getVariables().add(processVariable);
            }
            }
        }
        return form;
    }

    /** The two extra columns: the documents' preview (index 0) and attaching documents (index 1). */
    public ExtrasSearchModelDto buildExtrasSearchModelDto(AdvanceVariableForm[] extras) {
        ExtrasSearchModelDto dto = new ExtrasSearchModelDto();
        // The array needs at least two entries; a shorter one throws
        // ArrayIndexOutOfBoundsException, and a null entry fails inside value.
        dto.setShowAttachedDocuments(value(extras[0]));
        dto.setAllowAttachDocuments(value(extras[1]));
        return dto;
    }

    private static ValueSearchModelDto value(AdvanceVariableForm variable) {
        ValueSearchModelDto dto = new ValueSearchModelDto();
        // Range mode wins over the semicolon split: in RANGE mode value and value2 become from and
        // to, even when value contains ';'.
        dto.setRangeActive(SearchMode.RANGE.toString().equals(variable.getSearchMode()));
        if (dto.isRangeActive()) {
            dto.setFrom(variable.getValue());
            dto.setTo(variable.getValue2());
        } else if (StringUtils.contains(variable.getValue(), ';')) {
            dto.setValues(variable.getValue().split(";"));
        } else {
            dto.setValue(variable.getValue());
        }
        dto.getExtraValueSearchModel().setShowColumn(checked(variable.getActive()));
        // Position is kept only when it is all digits: "3" gives 3, while "-1", " 3" or null give
        // null.
        dto.getExtraValueSearchModel().setPosition(NumberUtils.isDigits(variable.getPosition()) ? Integer.valueOf(variable.getPosition()) : null);
        // A blank sort type means no sorting; any other is upper-cased, so "asc" becomes "ASC".
        dto.getExtraValueSearchModel().setSortDirection(StringUtils.isBlank(variable.getSortType()) ? null : variable.getSortType().toUpperCase());
        dto.getExtraValueSearchModel().setIgnoreCase(checked(variable.getUpperCase()));
        return dto;
    }

    /**
     * Case-insensitive: "on", as an HTML checkbox sends it, or "true" count as checked; null and
     * any other text do not.
     */
    private static boolean checked(String value) {
        return "on".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }
}
