package com.valdador.pwfl.web.support.form.cache;

import com.valdador.pwfl.distinction.dto.DistinctionBase64;

import java.util.List;

/** An advanced search as the session keeps it: its form (Base64-encoded JSON), its distinctions and what its results offer. */
public record SearchFormCachedItem(String encodedSearchForm, List<DistinctionBase64> distinctions,
        SearchResultActions searchResultActions) {
}
