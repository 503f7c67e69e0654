package com.valdador.pwfl.web.search.model;

import com.valdador.pwfl.view.ViewAccessLevel;

import lombok.Data;

/** A saved search view as the advanced search opens it: its form and how its results behave. */
@Data
public class SearchViewDto {
    private SearchFormModelDto searchFormModelDto;
    private ViewAccessLevel viewType;
    private boolean acceptFromAllPages;
    private boolean acceptManyTasks;
    private boolean showSearchResultOnResult;
    private boolean showVariables;
    private boolean showFormOnResult;
    private boolean showOnlyLatestActivityDetails;
    private boolean enableDocumentZipExport;
}
