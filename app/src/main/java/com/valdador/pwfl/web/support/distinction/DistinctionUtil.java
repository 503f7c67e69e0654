package com.valdador.pwfl.web.support.distinction;

import com.talrarex.util.AdvanceSearchResult;
import com.valdador.pwfl.distinction.DistinctionMapper;
import com.valdador.pwfl.distinction.VariableDistinguishService;
import com.valdador.pwfl.distinction.VariableDistinguishTable;
import com.valdador.pwfl.distinction.domain.Comparator;
import com.valdador.pwfl.distinction.domain.Condition;
import com.valdador.pwfl.distinction.dto.DistinctionDto;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.support.distinction.dto.ComparatorDto;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.client.wfmodel.WfProcess;

/**
 * The distinctions of search results: a row meets a distinction when its process's variable meets
 * each of the distinction's conditions (compared as numbers where both values are numbers, else as
 * text).
 */
public final class DistinctionUtil {

    /** Between a distinction's formatted conditions where the API shows them (as a line break). */
    private static final String LINE_BREAK = "[/br]";

    private DistinctionUtil() {
    }

    /** The distinctions of the view (by its id). */
    public static List<DistinctionDto> getDistinctions(String viewId) {
        DistinctionMapper mapper = SpringContext.getBean(DistinctionMapper.class);
        return distinctions(viewId).stream().map(mapper::toDistinctionDto).toList();
    }

    /** Adds to each result the distinctions it meets. */
    public static void distinguishValues(List<AdvanceSearchResult> results, List<DistinctionDto> distinctions) {
        for (AdvanceSearchResult result : results) {
            WfProcess process = SharkEngineManager.getInstance().getProcess(result.getProcessId());
            if (process == null) {
                continue;
            }
            for (DistinctionDto distinction : distinctions) {
                Object value = process.getContext().get(distinction.getVariableId());
                if (value != null && distinction.getConditions().stream().allMatch(condition -> meets(value.toString(), condition))) {
                    result.getDistinctions().add(distinction);
                }
            }
        }
    }

    /** The conditions as the API shows them: each its comparator's symbol and value, one a line. */
    public static String formatConditions(List<Condition> conditions) {
        return conditions.stream().map(DistinctionUtil::format).collect(Collectors.joining(LINE_BREAK));
    }

    /** Each distinction's variable value becomes its conditions as the pages and exports show them. */
    public static void formatConditionsToDisplay(List<VariableDistinguishTable> distinctions) {
        for (VariableDistinguishTable distinction : distinctions) {
            distinction.setVariableValue(DistinctionMapper.conditions(distinction.getVariableValue()).stream()
                    .map(DistinctionUtil::format).collect(Collectors.joining(", ")));
        }
    }

    /** The comparators the view's distinctions use, in their order. */
    public static List<ComparatorDto> getComparators(String viewId) {
        List<Comparator> used = distinctions(viewId).stream()
                .flatMap(distinction -> DistinctionMapper.conditions(distinction.getVariableValue()).stream())
                .map(Condition::comparator).distinct().sorted().toList();
        return used.stream().map(comparator -> new ComparatorDto(comparator.name(), comparator.getSymbol())).toList();
    }

    private static List<VariableDistinguishTable> distinctions(String viewId) {
        return SpringContext.getBean(VariableDistinguishService.class).getVariableDistinguishTablesForView(Long.valueOf(viewId));
    }

    private static String format(Condition condition) {
        return condition.comparator().getSymbol() + " " + StringUtils.defaultString(condition.value());
    }

    private static boolean meets(String value, Condition condition) {
        String wanted = StringUtils.defaultString(condition.value());
        int order = NumberUtils.isCreatable(value) && NumberUtils.isCreatable(wanted)
                ? new BigDecimal(value).compareTo(new BigDecimal(wanted)) : value.compareTo(wanted);
        return switch (condition.comparator()) {
            case EQUAL -> order == 0;
            case NOT_EQUAL -> order != 0;
            case GREATER -> order > 0;
            case GREATER_OR_EQUAL -> order >= 0;
            case LESS -> order < 0;
            case LESS_OR_EQUAL -> order <= 0;
            case CONTAINS -> value.contains(wanted);
        };
    }
}
