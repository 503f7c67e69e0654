package com.valdador.pwfl.web.support.form.cache;

import com.valdador.pwfl.web.search.model.SearchFormModelDto;

import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The advanced searches of the current session, by their ids (the session attribute of this
 * class's name holds them); the advanced search puts them there.
 */
@Component
public class SearchFormCache {

    public static final String SESSION_ATTRIBUTE = SearchFormCache.class.getName();

    public Optional<SearchFormModelDto> getSearchFormFromCache(String searchId) {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpSession session = attributes == null ? null : attributes.getRequest().getSession(false);
        Object cache = session == null ? null : session.getAttribute(SESSION_ATTRIBUTE);
        return cache instanceof Map<?, ?> forms ? Optional.ofNullable((SearchFormModelDto) forms.get(searchId)) : Optional.empty();
    }
}
