/*
 * Mutable form carrying archive search criteria: document class, index values keyed by Long, sort
 * field and direction, and index names to display.
 */
package com.valdador.pwfl.form.web.form;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class SearchDocumentsInArchiveWindowForm {

    private String activityId;
    private Long documentClassId;
    private Map<Long, Object> indexes;
    private String processId;
    private String sortBy;
    private String sortDirection;
    private List<String> displayedIndexNames;
}
