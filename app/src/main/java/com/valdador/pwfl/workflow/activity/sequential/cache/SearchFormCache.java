package com.valdador.pwfl.workflow.activity.sequential.cache;

import com.valdador.pwfl.web.support.form.cache.SearchFormCachedItem;

import java.util.Optional;

import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The advanced search forms of a session, by their search ids, each as the client sends it
 * (Base64-encoded JSON of the form): read from the session's cache of the advanced search
 * (web.support.form.cache.SearchFormCache), where the search caches them.
 */
@Component("sequentialSearchFormCache")
public class SearchFormCache {

    @Autowired
    private com.valdador.pwfl.web.support.form.cache.SearchFormCache searchFormCache;

    /** The encoded form cached under the id in the session; empty without a session or entry. */
    public Optional<String> getValueFromCache(HttpSession session, String searchId) {
        return searchFormCache.getValueFromCache(session, searchId).map(SearchFormCachedItem::encodedSearchForm);
    }
}
