/*
 * Holds one full-text search request: a phrase, selected document class ids, a content flag,
 * paging offset and limit, and a sort that defaults to descending score.
 */
package com.valdador.pwfl.web.controller.api.documents.fulltextsearch;

import com.valdador.pwfl.search.SortDirection;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class DocumentFullTextSearchDto {

    private String phrase;
    private List<Long> selectedClasses;
    private Boolean showContent;
    private Integer start;
    private Integer limit;
    private String sortBy = "score";
    private SortDirection sortDirection = SortDirection.DESC;
}
