/*
 * Holds one view-result row: its process and activity ids and definition ids, column values keyed
 * by string, and the actions offered for the row.
 */
package com.valdador.pwfl.workflow.view;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * Represents single row in view result.
 */
@AllArgsConstructor
@Builder
@Data
public class ViewResultRow {

    private String processId;
    private String processDefId;

    private String activityId;
    private String activityDefId;

    private Map<String, ViewResultColumnValue> values;

    private List<ViewResultAction> actions;

}
