/*
 * Suspends, in bulk, every workflow activity that a cached advanced search returns, then
 * re-renders the search page. execute looks up the cached search form by searchId, turns it into
 * search variables and runs the search one of two ways: through the Elastic service when both the
 * experimental feature and the system parameter are on, otherwise through DBManagement with a
 * separate count query. Nothing is suspended unless the total count is nonzero and equals the
 * amount the request sent. Each open activity is suspended on its own through the Shark
 * administration API, all found activities are re-indexed, and the outcome is written to the
 * session attributes processaction and message before control passes to
 * AdvanceProcessSearchAction.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.AdvanceVariableListComp;
import com.talrarex.util.OmitWhenEmptyException;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.elastic.search.ElasticValueSearchModelConverter;
import com.valdador.pwfl.elastic.search.model.ElasticSearchModel;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.search.AdvanceVariableFormBuilder;
import com.valdador.pwfl.search.elastic.ElasticAdvanceProcessSearchResults;
import com.valdador.pwfl.search.elastic.ElasticAdvanceProcessSearchService;
import com.valdador.pwfl.search.elastic.ElasticResultConverterParameters;
import com.valdador.pwfl.search.elastic.ElasticResultConverterParametersProvider;
import com.valdador.pwfl.search.elastic.ElasticResultToAdvanceSearchResultConverter;
import com.valdador.pwfl.util.SharkUtils;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;
import com.valdador.pwfl.web.support.form.cache.SearchFormCache;
import com.valdador.pwfl.workflow.activity.indexer.ActivityIndexingWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Suspends activities of processes searched using Advanced Search. This action is limited to processes that were listed after Advance search.
 *
 */
public class SuspendAdvanceSearchedProcessesAction extends Action {

    private static final Logger log = LoggerFactory.getLogger(SuspendAdvanceSearchedProcessesAction.class);
    /**
     * These collaborators are fetched from the Spring context once, when the class is initialised,
     * and are shared by every request this action serves.
     */
    private static final SearchFormCache searchFormCache = SpringContext.getBean(SearchFormCache.class);
    private static final AdvanceVariableFormBuilder advanceVariableFormBuilder = SpringContext.getBean(AdvanceVariableFormBuilder.class);
    private static final Experimental experimental = SpringContext.getBean(Experimental.class);
    private static final ElasticAdvanceProcessSearchService elasticAdvanceProcessSearchService = SpringContext.getBean(ElasticAdvanceProcessSearchService.class);
    private static final ElasticResultToAdvanceSearchResultConverter elasticResultToAdvanceSearchResultConverter = SpringContext.getBean(ElasticResultToAdvanceSearchResultConverter.class);
    private static final ElasticValueSearchModelConverter elasticValueSearchModelConverter = SpringContext.getBean(ElasticValueSearchModelConverter.class);
    private static final ElasticResultConverterParametersProvider elasticResultConverterParametersProvider = SpringContext.getBean(ElasticResultConverterParametersProvider.class);

    @Override
    public ActionForward execute(ActionMapping mapping, 
            ActionForm form,
            HttpServletRequest request, 
            HttpServletResponse response) {
     
        log.info("******************************AbortAdvanceSearchedProcessesAction********************");
        // getSession(false) does not create a session, so a missing session or one without
        // username goes to the welcome forward without searching or suspending.
        HttpSession session = request.getSession(false);
        I18N oMessage= new I18N(request);
        try{
            if (session == null || session.getAttribute("username")==null) 
                  return mapping.findForward("welcome");
            String userName = (String) session.getAttribute("username");
            // amount is the result count the page showed. It is parsed only after a nonzero count
            // is found, and a missing or non-numeric value then throws NumberFormatException,
            // which the outer catch turns into an error message.
            String amount = request.getParameter("amount");
            String searchId = request.getParameter("searchId");

            // With a blank searchId the whole search-and-suspend block is skipped and the request
            // goes straight to the search page.
            if (StringUtils.isNotBlank(searchId)) {
                // Elastic is used only when both the experimental flag and the system parameter
                // are true; otherwise the database search below runs.
                boolean isElasticFeatureEnabled = experimental.hasFeature(ExperimentalFeature.ELASTIC)
                        && SystemProperties.getBoolean(DefinedSystemParameter.ELASTIC_ENABLED);
                Optional<SearchFormModelDto> searchForm;
                ElasticSearchModel elasticSearchModel = null;
                SearchFormModelDto searchFormModelDto = null;
                ElasticAdvanceProcessSearchResults elasticAdvanceProcessSearchResults = null;
                // The search must already be in the cache under this id. A miss throws, and the
                // outer catch reports it as an error instead of suspending anything.
                searchForm = searchFormCache.getSearchFormFromCache(searchId);
                if (searchForm.isPresent()) {
                    searchFormModelDto = searchForm.get();
                } else {
                    throw new IllegalArgumentException("Search form is not cached");
                }
                AdvanceVariableForm[] searchVariable = advanceVariableFormBuilder.buildAdvanceFormVariables(searchFormModelDto);
                ArrayList<AdvanceVariableForm> alVariableList = new ArrayList<>();
                // Copying stops at the first null entry, so any entries after a null gap are left
                // out of the list.
                for(int i = 0; i < searchVariable.length && searchVariable[i] != null ; i++){
                    alVariableList.add(searchVariable[i]);
                    log.info(searchVariable[i].getName()+", "+searchVariable[i].getActive()+", "+searchVariable[i].getValue()+", " + searchVariable[i].getValue2()+", "+searchVariable[i].getSortType()+", "+ searchVariable[i].getPosition());
                }
                AdvanceVariableListComp avc = new AdvanceVariableListComp();
                // The sorted list is only handed to the Elastic result converter; the database
                // search below gets the unsorted searchVariable array.
                Collections.sort(alVariableList,avc);
                int iMaxPageSize = 0;

                DBManagement dbm = new DBManagement();
                Vector vCountQuery = new Vector();
                List<AdvanceSearchResult> alResult;
                if (isElasticFeatureEnabled) {
                    try {
                        // The count is read first and then used as the page size from offset 0, so
                        // one call fetches every hit. The count is then taken again from the
                        // results actually returned.
                        elasticSearchModel = elasticValueSearchModelConverter.fromSearchModel(searchFormModelDto, "", "ASC");
                        iMaxPageSize = (int) elasticAdvanceProcessSearchService.getCount(elasticSearchModel);
                        elasticAdvanceProcessSearchResults = elasticAdvanceProcessSearchService.search(elasticSearchModel, 0, iMaxPageSize);
                        iMaxPageSize = (int) elasticAdvanceProcessSearchResults.getCount();

                        ElasticResultConverterParameters.ElasticResultConverterParametersBuilder elasticResultConverterParametersBuilder = elasticResultConverterParametersProvider.getParameters(searchFormModelDto, null, null,
                                alVariableList, false, null, false, searchId, null, userName);
                        elasticResultConverterParametersBuilder.elasticAdvanceProcessSearchResults(elasticAdvanceProcessSearchResults);

                        alResult = elasticResultToAdvanceSearchResultConverter.convert(elasticResultConverterParametersBuilder.build());
                    } catch (OmitWhenEmptyException e) {
                        alResult = new ArrayList<>();
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                        alResult = null;
                        iMaxPageSize = 0;
                    }
                } else {
                    // The database search is expected to leave its count query in vCountQuery at
                    // index 0, which the size lookup below reads.
                    alResult = dbm.AdavanceProcessSearch(searchVariable, userName, 0, 0, 0, "", vCountQuery, true, request, null);
                }
                // Only the database path needs this second query, because the Elastic path has
                // already set iMaxPageSize. A null database result leaves the count at 0.
                if (alResult != null && !isElasticFeatureEnabled) {
                    String sCountQuery = (String) vCountQuery.get(0);
                    iMaxPageSize = dbm.getSizeAdavanceProcessSearch(searchVariable, userName, sCountQuery);
                }
                if (iMaxPageSize == 0) {
                    session.setAttribute("processaction", "error");
                    session.setAttribute("message", oMessage.getString("Zaden_proces_nie_zostal_usuniety"));
                } else if (iMaxPageSize != Integer.parseInt(amount)) {
                    session.setAttribute("processaction", "error");
                    session.setAttribute("message", oMessage.getString("Wykryto_tryb_wielooknowy") + " " + oMessage.getString("Zaden_proces_nie_zostal_usuniety"));
                } else {

                    int iCnt = 0;
                    for (int i = 0; i < alResult.size(); i++) {
                        AdvanceSearchResult result = (AdvanceSearchResult) alResult.get(i);
                        String sProcessId = result.getProcessId();
                        String sActivityId = result.getActivityId();
                        try {
                            // Each activity is fetched and suspended separately. A failure for one
                            // is logged as a warning and the loop moves on to the next, so a
                            // partial run is possible.
                            WfActivity wfActivity = SharkUtils.getExecutionAdministration().getActivity(sProcessId,sActivityId);

                            String sProcessName = wfActivity.container().name();
                            String sActivityName = wfActivity.name();
                            log.info("Suspending activity:" + sActivityName + " in process:" + sProcessName);

                            // Only activities whose state string begins with "open" are suspended
                            // and counted in iCnt; all others are just logged.
                            if (wfActivity.state().startsWith("open")) {
                                log.info("Suspending activity.");
                                wfActivity.suspend();
                                iCnt++;
                            } else
                                log.info("Nie można zawiesic zadania który nie jest uruchommione lub się zakończyło.");
                        } catch (Exception e) {
                            log.warn("Can't suspend activity." + e.getLocalizedMessage(), e);
                        }
                    }

                    // Every found activity is re-indexed, whether or not it was actually
                    // suspended, grouped as process id to its activity ids. For example, results
                    // (p1,a1), (p1,a2), (p2,a3) give {p1=[a1,a2], p2=[a3]}.
                    Map<String, List<String>> activitiesToIndex = alResult.stream()
                            .collect(Collectors.groupingBy(AdvanceSearchResult::getProcessId, Collectors.mapping(AdvanceSearchResult::getActivityId, Collectors.toList())));
                    ActivityIndexingWrapper.get().indexSync(activitiesToIndex, true);

                    session.setAttribute("processaction", "success");
                    session.setAttribute("message", oMessage
                            .getString("Liczba_zawieszonych_zadan")
                            + ": " + iCnt);
                }
            }
        } catch (Exception e) {
            // Any exception escaping the block above, including a cache miss, ends up here as an
            // error message that includes its localized text.
            log.error("Exception:" + e.getLocalizedMessage());
            session.setAttribute("processaction", "error");
            session.setAttribute("message", oMessage.getString("Wystapil_blad_podczas_zawieszania_zadan")
                            + ": " + e.getLocalizedMessage());
        }

        // The search action runs in every case past the session check, so the page is rebuilt and
        // shows the session message set above.
        AdvanceProcessSearchAction advanceProcessSearchAction = new AdvanceProcessSearchAction();
        return advanceProcessSearchAction.execute(mapping, form, request, response);
    }
}
