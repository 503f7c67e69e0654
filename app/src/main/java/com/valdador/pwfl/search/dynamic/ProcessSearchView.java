package com.valdador.pwfl.search.dynamic;

import com.valdador.pwfl.web.search.model.SearchFormModelDto;

/** A process type's search view: its process definition, its kind and the search form it opens. */
public record ProcessSearchView(String processDefId, ProcessSearchViewType type, SearchFormModelDto searchFormModel) {
}
