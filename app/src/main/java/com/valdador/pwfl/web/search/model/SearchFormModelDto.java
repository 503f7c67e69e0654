package com.valdador.pwfl.web.search.model;

import lombok.Data;

/**
 * The advanced search form of processes as the client sends and caches it (Base64-encoded JSON):
 * the process details, the activity details, the process variables searched and the extra columns.
 */
@Data
public class SearchFormModelDto {
    private ProcessDetailsSearchModelDto processDetailsSearchModel = new ProcessDetailsSearchModelDto();
    private ActivityDetailsSearchModelDto activityDetailsSearchModel = new ActivityDetailsSearchModelDto();
    private ProcessVariablesSearchModelDto processVariablesSearchModel = new ProcessVariablesSearchModelDto();
    private ExtrasSearchModelDto extrasSearchModel = new ExtrasSearchModelDto();
}
