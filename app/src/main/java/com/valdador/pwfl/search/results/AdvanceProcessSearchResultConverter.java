/*
 * Each search hit becomes a row. The process is looked up in the Shark engine by id and, when the
 * hit names an activity, that activity is found among the process's activities by key. Fixed cells
 * are written first in a set order, then every process context variable, all into one
 * insertion-ordered map. Each cell is then paired with the colours of matching distinctions. The
 * paged and streaming entry points share this per-row conversion and differ only in whether a
 * total is carried.
 */
package com.valdador.pwfl.search.results;

import com.talrarex.util.AdvanceSearchResult;
import com.valdador.pwfl.distinction.dto.DistinctionDto;
import com.valdador.pwfl.search.CountedResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.springframework.stereotype.Component;

/**
 * The rows of the search's results from the engine's processes: a cell for each column the form
 * can show (SearchModelToColumnMapper's ids; those the engine keeps nothing for are empty) and one
 * for each variable of the process; a cell of a variable that a distinction of the row names
 * carries its colours.
 */
@Component
public class AdvanceProcessSearchResultConverter {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public AdvanceProcessSearchResults convert(CountedResult<AdvanceSearchResult> searchResults) {
        AdvanceProcessSearchResults results = new AdvanceProcessSearchResults();
        results.setData(searchResults.getData().stream().map(this::convert).toList());
        results.setTotal(searchResults.getTotal());
        return results;
    }

    public Stream<AdvanceProcessSearchResultsRow> convert(Stream<AdvanceSearchResult> searchResults) {
        return searchResults.map(this::convert);
    }

    private AdvanceProcessSearchResultsRow convert(AdvanceSearchResult result) {
        Map<String, String> cells = new LinkedHashMap<>();
        // A process the engine does not return gives null, and every cell taken from the process
        // then becomes the empty string.
        WfProcess process = SharkEngineManager.getInstance().getProcess(result.getProcessId());
        // The activity is looked up only when both the process and an activity id exist; an id
        // that matches no key gives blank activity cells.
        WfActivity activity = process == null || result.getActivityId() == null ? null
                : process.getActivities().stream().filter(a -> a.key().equals(result.getActivityId())).findFirst().orElse(null);
        cells.put("processType", result.getProcessDefinitionId());
        cells.put("processName", process == null ? "" : process.name());
        cells.put("processDescription", "");
        cells.put("processInitiator", process == null ? "" : process.getRequester());
        cells.put("processState", process == null ? "" : process.state());
        // The process's created date is its first activity's created time; an empty activity list
        // gives an empty cell.
        cells.put("processCreatedData", process == null || process.getActivities().isEmpty() ? "" : date(process.getActivities().get(0).getCreatedTime()));
        cells.put("processFinishedDate", "");
        cells.put("processDeadlineTimeDays", "");
        cells.put("activityName", activity == null ? "" : activity.name());
        cells.put("activityState", activity == null ? "" : activity.state());
        cells.put("activityPerformer", activity == null ? "" : Objects.toString(activity.getResourceUsername(), ""));
        cells.put("activityCreatedDate", activity == null ? "" : date(activity.getCreatedTime()));
        cells.put("activityFinishedDate", activity == null ? "" : date(activity.getFinishTime()));
        cells.put("activityDeadlineTimeDays", "");
        cells.put("activityDeadlineName", "");
        cells.put("documentExtraColumn", "");
        if (process != null) {
            // Context variables come after the fixed cells, so a variable whose id equals a fixed
            // column id replaces that cell's value but keeps its earlier position in the
            // LinkedHashMap. Date values are formatted, and null values become empty strings.
            process.getContext().forEach((variable, value) -> cells.put(variable, value instanceof Date date ? date(date.getTime()) : Objects.toString(value, "")));
        }
        List<AdvanceProcessSearchResultValue> values = new ArrayList<>();
        cells.forEach((column, value) -> values.add(new AdvanceProcessSearchResultValue(column, value, colours(result, column))));
        return AdvanceProcessSearchResultsRow.builder().processId(result.getProcessId()).activityId(result.getActivityId()).values(values).build();
    }

    private static Map<String, String> colours(AdvanceSearchResult result, String column) {
        Map<String, String> colours = new LinkedHashMap<>();
        // When several distinctions name the same column, the later one's colours overwrite the
        // earlier ones; a column no distinction names gets an empty map.
        for (DistinctionDto distinction : result.getDistinctions()) {
            if (column.equals(distinction.getVariableId())) {
                colours.put("color", distinction.getColor());
                colours.put("backgroundColor", distinction.getBackgroundColor());
                colours.put("icon", distinction.getIcon() == null ? null : Base64.getEncoder().encodeToString(distinction.getIcon()));
            }
        }
        return colours;
    }

    private static String date(long time) {
        // A zero or negative time counts as unset and gives an empty cell. A new SimpleDateFormat
        // is made for each call because that class is not thread-safe and this component is a
        // shared singleton.
        return time <= 0 ? "" : new SimpleDateFormat(DATE_FORMAT).format(new Date(time));
    }
}
