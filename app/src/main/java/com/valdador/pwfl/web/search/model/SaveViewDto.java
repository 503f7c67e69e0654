package com.valdador.pwfl.web.search.model;

import lombok.Data;

/** A search view as the advanced search saves it: its name and description, its form and how its results behave. */
@Data
public class SaveViewDto {
    private String name;
    private String description;
    private SearchFormModelDto searchFormModel;
    private boolean showFormOnResult;
    private boolean showSearchResultOnResult;
    private boolean acceptManyTasks;
    private boolean acceptFromAllPages;
    private boolean showOnlyLatestActivityDetails;
    private boolean enableDocumentZipExport;
}
