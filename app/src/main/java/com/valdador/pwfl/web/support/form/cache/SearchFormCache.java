package com.valdador.pwfl.web.support.form.cache;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.valdador.pwfl.distinction.dto.DistinctionBase64;
import com.valdador.pwfl.web.dto.variable.search.AdvanceVariableFormBuilder;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;

import java.io.IOException;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The advanced searches of a session by their ids (the session attribute of this class's name
 * holds them, each for an hour after it was last read): the form, its distinctions and what its
 * results offer. Without an id the current request's session is meant.
 */
@Component
public class SearchFormCache {

    public static final String SESSION_ATTRIBUTE = SearchFormCache.class.getName();

    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Autowired
    private AdvanceVariableFormBuilder advanceVariableFormBuilder;

    @SuppressWarnings("unchecked")
    public Cache<String, SearchFormCachedItem> getCache(HttpSession session) {
        synchronized (session) {
            Object cache = session.getAttribute(SESSION_ATTRIBUTE);
            if (!(cache instanceof Cache)) {
                cache = CacheBuilder.newBuilder().expireAfterAccess(Duration.ofHours(1)).build();
                session.setAttribute(SESSION_ATTRIBUTE, cache);
            }
            return (Cache<String, SearchFormCachedItem>) cache;
        }
    }

    public void cacheSearchForm(HttpSession session, String searchId, SearchFormCachedItem item) {
        getCache(session).put(searchId, item);
    }

    public Optional<SearchFormCachedItem> getValueFromCache(HttpSession session, String searchId) {
        return session == null || searchId == null ? Optional.empty() : Optional.ofNullable(getCache(session).getIfPresent(searchId));
    }

    public Optional<SearchFormCachedItem> getValueFromCache(String searchId) {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        return getValueFromCache(attributes == null ? null : attributes.getRequest().getSession(false), searchId);
    }

    /** The form of the search; empty when none is cached under the id. */
    public Optional<SearchFormModelDto> getSearchFormFromCache(String searchId) {
        return getValueFromCache(searchId).map(item -> decode(item.encodedSearchForm()));
    }

    /** The fields of the Struts search form for the search's form. */
    public Optional<AdvanceVariableForm[]> getSearchVariablesFromCache(String searchId) {
        return getSearchFormFromCache(searchId).map(advanceVariableFormBuilder::buildAdvanceFormVariables);
    }

    public List<DistinctionBase64> getDistinctionsFromCache(String searchId) {
        return getValueFromCache(searchId).map(SearchFormCachedItem::distinctions).orElse(Collections.emptyList());
    }

    /** What the search's results offer; nothing for a search not cached. */
    public SearchResultActions getSearchResultActionsFromCache(String searchId) {
        return getValueFromCache(searchId).map(SearchFormCachedItem::searchResultActions)
                .orElse(new SearchResultActions(false, false, false));
    }

    private static SearchFormModelDto decode(String encodedSearchForm) {
        try {
            return MAPPER.readValue(Base64.getDecoder().decode(encodedSearchForm), SearchFormModelDto.class);
        } catch (IOException | IllegalArgumentException e) {
            throw new MissingSearchCriteriaException(e.getMessage());
        }
    }
}
