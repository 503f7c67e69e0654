package com.valdador.pwfl.workflow.activity.sequential.cache;

import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Component;

/**
 * The advanced search forms of a session, by their search ids, each as the client sends it
 * (Base64-encoded JSON of the form): the session attribute of this class's name holds them.
 */
@Component("sequentialSearchFormCache")
public class SearchFormCache {

    public static final String SESSION_ATTRIBUTE = SearchFormCache.class.getName();

    /** The encoded form cached under the id in the session; empty without a session or entry. */
    public Optional<String> getValueFromCache(HttpSession session, String searchId) {
        Object cache = session == null ? null : session.getAttribute(SESSION_ATTRIBUTE);
        return cache instanceof Map<?, ?> forms ? Optional.ofNullable((String) forms.get(searchId)) : Optional.empty();
    }
}
