/*
 * Opens a saved dynamic search view for a process definition and sends the browser to the advanced
 * process search. It looks up the view for the given processDefId and viewType and encodes its
 * search form model. It stores the model in the session's search form cache under a fresh random
 * id, then redirects with that id. Both request parameters are required.
 */
package com.talrarex.struts.action;

import com.google.common.cache.Cache;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.search.dynamic.ProcessSearchView;
import com.valdador.pwfl.search.dynamic.ProcessSearchViewService;
import com.valdador.pwfl.search.dynamic.ProcessSearchViewType;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.support.form.cache.SearchFormCache;
import com.valdador.pwfl.web.support.form.cache.SearchFormCachedItem;
import com.valdador.pwfl.web.support.form.cache.SearchResultActions;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProcessSearchViewAction extends Action {

    /**
     * Both beans are looked up once, when the action is created, and shared by every request.
     */
    private final ProcessSearchViewService processSearchViewService = SpringContext.getBean(ProcessSearchViewService.class);
    private final SearchFormCache searchFormCache = SpringContext.getBean(SearchFormCache.class);

    @Override
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
        String processDefId = request.getParameter("processDefId");
        String viewType = request.getParameter("viewType");
        // Blank, null or whitespace-only values for either parameter stop the request with a
        // translated message.
        if (StringUtils.isBlank(processDefId) || StringUtils.isBlank(viewType)) {
            throw new IllegalArgumentException(MessageHelper.getMessage("Niepoprawne_kryteria_wyszukiwania_widoku_dynamicznego"));
        }
        // valueOf needs the exact constant name; any other text throws IllegalArgumentException.
        ProcessSearchViewType processSearchViewType = ProcessSearchViewType.valueOf(viewType);
        Optional<ProcessSearchView> processSearchView = processSearchViewService.findViewForProcessDefIdAndType(processDefId, processSearchViewType);
        if (!processSearchView.isPresent()) {
            // A missing view ends the request with a RuntimeException that carries no message.
            throw new RuntimeException();
        }
        String encodedSearchFormModel = processSearchViewService.encodeSearchFormModel(processSearchView.get());

        Cache<String, SearchFormCachedItem> cache = searchFormCache.getCache(request.getSession(false));
        Map<String, SearchFormCachedItem> sessionCache = cache.asMap();

        // A random UUID gives each opened view its own cache entry, so two views opened in one
        // session do not overwrite each other.
        String searchId = UUID.randomUUID().toString();
        sessionCache.put(searchId, new SearchFormCachedItem(encodedSearchFormModel, Collections.emptyList(), new SearchResultActions(false, false, false)));

        // The format has one placeholder, so only searchId is put into the URL and the second
        // argument is not used; true makes Struts send a client redirect.
        return new ActionForward(String.format("AdvanceProcessSearch.do?searchId=%s&searchFormModel", searchId, encodedSearchFormModel), true);
    }

}
