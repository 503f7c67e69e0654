/*
 * Builds the ordered list of result columns for an advanced process search from the user's search
 * form. Candidate columns come from four form sections in a fixed order: process details, activity
 * details, process variables, then extras. Each candidate takes its position and show-column flag
 * from an ExtraValueSearchModelDto. Candidates that are not shown are dropped, the rest are sorted
 * by position with missing positions last, and each is turned into an
 * AdvanceSearchResultColumnDto. Fixed headers get localized names and default to a NORMAL,
 * non-table STRING column unless an overload says otherwise, while process-variable columns get
 * their types from the resolver.
 */
package com.valdador.pwfl.web.dto.workflow.search;

import com.valdador.plugin.framework.PluginFramework;
import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.license.LicenseService;
import com.valdador.pwfl.search.AdvanceSearchVariableTypeResolver;
import com.valdador.pwfl.search.results.AdvanceSearchVariableType;
import com.valdador.pwfl.web.search.model.ActivityDetailsSearchModelDto;
import com.valdador.pwfl.web.search.model.ExtraValueSearchModelDto;
import com.valdador.pwfl.web.search.model.ExtrasSearchModelDto;
import com.valdador.pwfl.web.search.model.ProcessDetailsSearchModelDto;
import com.valdador.pwfl.web.search.model.ProcessVariablesSearchModelDto;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.RequiredArgsConstructor;
import lombok.Value;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor(onConstructor = @__(@Autowired))
@Component
public class SearchModelToColumnMapper {

    /**
     * Gates the document extra columns by feature name.
     */
    private final LicenseService licenseService;

    /**
     * Supplies the localized display name for each fixed header from a message key.
     */
    private final MessageHelperBean messageHelperBean;

    /**
     * Resolves the extended type, table flag and value type of a process variable from its process
     * definition id and variable id.
     */
    private final AdvanceSearchVariableTypeResolver advanceSearchVariableTypeResolver;

    /**
     * Lets an active plugin enable the attach-documents column in place of the license feature.
     */
    private final PluginFramework pluginFramework;

    /**
     * Stream.sorted is stable on this ordered stream, so columns with equal positions keep their
     * section order: process, activity, variables, extras.
     */
    public List<AdvanceSearchResultColumnDto> map(SearchFormModelDto searchFormModelDto) {

        // The section lists are added in a fixed order because that order is the tie-break for
        // equal positions.
        List<VariableWithPosition> variableWithPositions = new LinkedList<>();
        variableWithPositions.addAll(getProcessHeaders(searchFormModelDto.getProcessDetailsSearchModel()));
        variableWithPositions.addAll(getActivityHeaders(searchFormModelDto.getActivityDetailsSearchModel()));
        variableWithPositions.addAll(getProcessVariables(searchFormModelDto.getProcessVariablesSearchModel()));
        variableWithPositions.addAll(getExtrasHeaders(searchFormModelDto.getExtrasSearchModel()));

        // Hidden columns are filtered out before sorting, so their positions never affect the
        // order.
        return variableWithPositions.stream()
                .filter(VariableWithPosition::isPresent)
                .sorted(new VariableComparator())
                .map(variable -> new AdvanceSearchResultColumnDto(variable.getId(), variable.getName(), variable.getVariableExtendedType(), variable.isTableVariable(), variable.getVariableType()))
                .collect(Collectors.toList());
    }

    /**
     * Each getter chain is followed without null checks, so every nested field of the
     * process-details model must be set. Date columns are typed DATETIME, and the deadline-days
     * column is DEADLINE with INTEGER values.
     */
    private List<VariableWithPosition> getProcessHeaders(ProcessDetailsSearchModelDto processDetailsSearchModel) {
        List<VariableWithPosition> variableWithPositions = new LinkedList<>();
        variableWithPositions.add(buildVariableWithPosition("processType", messageHelperBean.getMessage("Typ_procesu"), processDetailsSearchModel.getProcessDefinitionId().getExtraValueSearchModel()));
        variableWithPositions.add(buildVariableWithPosition("processName", messageHelperBean.getMessage("Nazwa_procesu"), processDetailsSearchModel.getName().getExtraValueSearchModel()));
        variableWithPositions.add(buildVariableWithPosition("processDescription", messageHelperBean.getMessage("Opis_procesu"), processDetailsSearchModel.getDescription().getExtraValueSearchModel()));
        variableWithPositions.add(buildVariableWithPosition("processInitiator", messageHelperBean.getMessage("Inicjator"), processDetailsSearchModel.getInitiator().getExtraValueSearchModel()));
        variableWithPositions.add(buildVariableWithPosition("processState", messageHelperBean.getMessage("Status_procesu"), processDetailsSearchModel.getState().getExtraValueSearchModel()));
        variableWithPositions.add(buildVariableWithPosition("processCreatedData", messageHelperBean.getMessage("Data_rozpoczecia_procesu"), processDetailsSearchModel.getCreatedDate().getExtraValueSearchModel(), Types.DATETIME));
        variableWithPositions.add(buildVariableWithPosition("processFinishedDate", messageHelperBean.getMessage("Data_zakonczenia_procesu"), processDetailsSearchModel.getFinishedDate().getExtraValueSearchModel(), Types.DATETIME));
        variableWithPositions.add(buildVariableWithPosition("processDeadlineTimeDays", messageHelperBean.getMessage("Przekroczenie_terminu_w_dn"), processDetailsSearchModel.getDeadlineTimeDays().getExtraValueSearchModel(), AdvanceSearchVariableType.DEADLINE,false, Types.INTEGER));
        return variableWithPositions;
    }

    /**
     * Uses the same pattern as the process headers; here only the deadline-days column is
     * DEADLINE/INTEGER, while the deadline name stays a plain STRING.
     */
    private List<VariableWithPosition> getActivityHeaders(ActivityDetailsSearchModelDto activityDetailsSearchModel) {
        List<VariableWithPosition> variableWithPositions = new LinkedList<>();
        variableWithPositions.add(buildVariableWithPosition("activityName", messageHelperBean.getMessage("Nazwa_zadania"), activityDetailsSearchModel.getName().getExtraValueSearchModel()));
        variableWithPositions.add(buildVariableWithPosition("activityState", messageHelperBean.getMessage("Status_zadania"), activityDetailsSearchModel.getState().getExtraValueSearchModel()));
        variableWithPositions.add(buildVariableWithPosition("activityPerformer", messageHelperBean.getMessage("Wykonawca"), activityDetailsSearchModel.getPerformer().getExtraValueSearchModel()));
        variableWithPositions.add(buildVariableWithPosition("activityCreatedDate", messageHelperBean.getMessage("Data_rozpoczecia_zadania"), activityDetailsSearchModel.getCreatedDate().getExtraValueSearchModel(), Types.DATETIME));
        variableWithPositions.add(buildVariableWithPosition("activityFinishedDate", messageHelperBean.getMessage("Data_zakonczenia_zadania"), activityDetailsSearchModel.getFinishedDate().getExtraValueSearchModel(), Types.DATETIME));
        variableWithPositions.add(buildVariableWithPosition("activityDeadlineTimeDays", messageHelperBean.getMessage("Przekroczenie_terminu_zadania_w_dn"), activityDetailsSearchModel.getDeadlineTimeDays().getExtraValueSearchModel(), AdvanceSearchVariableType.DEADLINE, false, Types.INTEGER));
        variableWithPositions.add(buildVariableWithPosition("activityDeadlineName", messageHelperBean.getMessage("Przekroczenie_terminu"), activityDetailsSearchModel.getDeadlineName().getExtraValueSearchModel()));
        return variableWithPositions;
    }

    /**
     * Without a process definition id the resolver cannot be asked, so listed variables yield no
     * columns at all. The resolver is called three times per variable, once for each attribute.
     */
    private List<VariableWithPosition> getProcessVariables(ProcessVariablesSearchModelDto processVariablesSearchModelDto) {

        if (StringUtils.isBlank(processVariablesSearchModelDto.getProcessDefinitionId())) {
            return Collections.emptyList();
        }

        return processVariablesSearchModelDto.getVariables().stream()
                .map(variable -> buildVariableWithPosition(
                        variable.getId(),
                        variable.getName(),
                        variable.getValue().getExtraValueSearchModel(),
                        advanceSearchVariableTypeResolver.resolveVariableExtendedType(processVariablesSearchModelDto.getProcessDefinitionId(), variable.getId()),
                        advanceSearchVariableTypeResolver.isTableVariable(processVariablesSearchModelDto.getProcessDefinitionId(), variable.getId()),
                        advanceSearchVariableTypeResolver.resolveVariableType(processVariablesSearchModelDto.getProcessDefinitionId(), variable.getId())
                        )
                ).collect(Collectors.toList());
    }

    /**
     * Yields at most one "documentExtraColumn". The show-attached option is checked first and
     * returns early, so when both options are enabled the column takes its position and show flag
     * from show-attached.
     */
    private List<VariableWithPosition> getExtrasHeaders(ExtrasSearchModelDto extrasSearchModel) {
        List<VariableWithPosition> variableWithPositions = new LinkedList<>();

        // The null check comes first so that, through short-circuiting, neither the license lookup
        // nor the getter chain runs when the option is absent.
        if (extrasSearchModel.getShowAttachedDocuments() != null &&
                licenseService.hasFeature("process-search-documents-preview") &&
                extrasSearchModel.getShowAttachedDocuments().getExtraValueSearchModel().isShowColumn()) {
            variableWithPositions.add(buildVariableWithPosition("documentExtraColumn", messageHelperBean.getMessage("Dokumenty"), extrasSearchModel.getShowAttachedDocuments().getExtraValueSearchModel()));
            return variableWithPositions;
        }

        if (extrasSearchModel.getAllowAttachDocuments() != null &&
                (licenseService.hasFeature("process-search-documents-attach") || pluginFramework.isActive("com.valdador.plugin-wizards-attach-documents")) &&
                extrasSearchModel.getAllowAttachDocuments().getExtraValueSearchModel().isShowColumn()) {
            variableWithPositions.add(buildVariableWithPosition("documentExtraColumn", messageHelperBean.getMessage("Dokumenty"), extrasSearchModel.getAllowAttachDocuments().getExtraValueSearchModel()));
            return variableWithPositions;
        }

        return variableWithPositions;
    }

    /**
     * Defaults to a NORMAL, non-table STRING column.
     */
    private VariableWithPosition buildVariableWithPosition(String id, String name, ExtraValueSearchModelDto extraValueSearchModelDto) {
        return buildVariableWithPosition(id, name, extraValueSearchModelDto, AdvanceSearchVariableType.NORMAL, false, Types.STRING);
    }

    /**
     * Keeps the NORMAL, non-table defaults but takes the value type, as the date columns need.
     */
    private VariableWithPosition buildVariableWithPosition(String id, String name, ExtraValueSearchModelDto extraValueSearchModelDto, Type<?> type) {
        return buildVariableWithPosition(id, name, extraValueSearchModelDto, AdvanceSearchVariableType.NORMAL, false, type);
    }

    /**
     * Stores the value type as type.name(), a string, beside the extended type. A null position
     * from the DTO is passed through and later sorts last.
     */
    private VariableWithPosition buildVariableWithPosition(String id, String name, ExtraValueSearchModelDto extraValueSearchModelDto, AdvanceSearchVariableType variableType, boolean isTableVariable, Type<?> type) {
        return VariableWithPosition.builder()
                .id(id)
                .name(name)
                .position(extraValueSearchModelDto.getPosition())
                .isPresent(extraValueSearchModelDto.isShowColumn())
                .variableType(type.name())
                .variableExtendedType(variableType)
                .isTableVariable(isTableVariable)
                .build();
    }

    /**
     * Lombok makes this immutable with getters; the boolean isPresent keeps the accessor name
     * isPresent() that map() filters on.
     */
    @Value
    @Builder
    private static class VariableWithPosition {
        private final String id;
        private final String name;
        private final Integer position;
        private final boolean isPresent;
        private final String variableType;
        private final AdvanceSearchVariableType variableExtendedType;
        private final boolean isTableVariable;
    }


    /**
     * Orders by position ascending; entries without a position go last.
     */
    private static class VariableComparator implements Comparator<VariableWithPosition> {

        /**
         * Positions 2, null, 1 sort as 1, 2, null. Two null positions compare as equal, so their
         * section order is kept.
         */
        @Override
        public int compare(VariableWithPosition o1, VariableWithPosition o2) {
            if (o1.getPosition() != null && o2.getPosition() != null) {
                return o1.getPosition().compareTo(o2.getPosition());
            } else {
                if (o1.getPosition() == null && o2.getPosition() == null) {
                    return 0;
                } else {
                    if (o1.getPosition() == null) {
                        // A positive result puts the entry without a position after the one that
                        // has one.
                        return 1;
                    } else {
                        return -1;
                    }
                }
            }
        }
    }

}
