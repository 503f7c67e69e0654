package com.valdador.pwfl.web.dto.variable.search;

import lombok.Data;

/**
 * The advanced search form of processes as the client sends and caches it (Base64-encoded JSON):
 * the process details, the activity details and the process variables searched.
 */
@Data
public class SearchFormModelDto {
    private ProcessDetailsSearchModelDto processDetailsSearchModel = new ProcessDetailsSearchModelDto();
    private ActivityDetailsSearchModelDto activityDetailsSearchModel = new ActivityDetailsSearchModelDto();
    private ProcessVariablesSearchModelDto processVariablesSearchModel = new ProcessVariablesSearchModelDto();
}
