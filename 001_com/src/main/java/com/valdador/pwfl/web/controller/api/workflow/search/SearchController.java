/*
 * Exposes the JSON endpoints for process search: feature and system-parameter flags, saving search
 * views with an audit record, and loading a saved view as a SearchViewDto. Loading prefers the
 * view's stored JSON search form model. If that model is blank or cannot be parsed, it falls back
 * to rebuilding the form from the view's individual stored search-variable rows. The fallback
 * assigns every known criterion a numeric slot and sorts the criteria by that slot. It also writes
 * view flags into the HTTP session and request. Failures are wrapped in ServiceException, which
 * the local handlers turn into a RestResult with status 400; any other exception gets status 500.
 */
package com.valdador.pwfl.web.controller.api.workflow.search;

import static com.talrarex.database.authorization.RightTreeBuilder.builder;
import static com.talrarex.util.Authorization.CheckRight;
import static com.valdador.pwfl.administration.configuration.DefinedSystemParameter.AGGREGATE_ARRAY_VARIABLES_ENABLED;
import static com.valdador.pwfl.administration.configuration.DefinedSystemParameter.CASE_SENSITIVE_DISABLED;
import static com.valdador.pwfl.administration.configuration.DefinedSystemParameter.ELASTIC_ENABLED;
import static com.valdador.pwfl.administration.configuration.DefinedSystemParameter.ELASTIC_MAX_RESULT_WINDOW;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_SAVE_VIEW;
import static com.valdador.pwfl.view.ViewAccessLevel.PRIVATE;
import static com.valdador.pwfl.view.ViewAccessLevel.PUBLIC;
import static org.apache.commons.lang3.StringUtils.isBlank;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.common.collect.ImmutableMap;
import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.DBManagement;
import com.talrarex.database.SearchMode;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.ActivityVariable;
import com.talrarex.util.ProcesType;
import com.talrarex.util.ProcessVariableHelper;
import com.talrarex.util.SearchProcessVariable;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.plugin.framework.PluginFramework;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.configuration.SystemPropertiesBean;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.license.LicenseService;
import com.valdador.pwfl.search.SearchFormModelBuilder;
import com.valdador.pwfl.search.SearchViewService;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.view.ViewAccessLevel;
import com.valdador.pwfl.web.search.model.SaveViewDto;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;
import com.valdador.pwfl.web.search.model.SearchViewDto;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.util.SessionUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.DynaActionForm;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping("search")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
@Slf4j
public class SearchController {

    private final LicenseService licenseService;
    private final SystemPropertiesBean systemPropertiesBean;
    private final SearchFormModelBuilder searchFormBuilder;
    private final PluginFramework pluginFramework;
    private final Experimental experimental;
    private final UserService userService;
    private final SearchViewService searchViewService;

    @ResponseBody
    @RequestMapping("feature/preview")
    public Boolean hasPreviewFeature() {
        // Answers only from the license feature, with no plugin check, unlike the attach flag
        // below.
        return licenseService.hasFeature("process-search-documents-preview");
    }

    @ResponseBody
    @RequestMapping("feature/attach")
    public Boolean hasAttachFeature() {
        // Attach is offered when either the license grants the feature or the named plugin is
        // active, so a missing license can be covered by the plugin.
        return licenseService.hasFeature("process-search-documents-attach") || pluginFramework.isActive("com.valdador.plugin-wizards-attach-documents");
    }

    @ResponseBody
    @RequestMapping("parameter/resultsInOneRow")
    public Boolean getResultsInOneRow() {
        // These parameter endpoints return the current system property value on every call, so
        // changes to the properties show up without restarting the controller.
        return SystemProperties.getBoolean(AGGREGATE_ARRAY_VARIABLES_ENABLED);
    }

    @ResponseBody
    @RequestMapping("parameter/elasticEnabled")
    public Boolean getElasticEnabled() {
        return SystemProperties.getBoolean(ELASTIC_ENABLED);
    }

    @ResponseBody
    @RequestMapping("parameter/elasticMaxResultWindow")
    public Long getElasticMaxResultWindow() {
        return SystemProperties.getLong(ELASTIC_MAX_RESULT_WINDOW);
    }

    @ResponseBody
    @RequestMapping("parameter/caseSensitiveDisabled")
    public Boolean getCaseSensitiveDisabled() {
        return SystemProperties.getBoolean(CASE_SENSITIVE_DISABLED);
    }

    /**
     * Updates an existing view and writes an AUDIT_SAVE_VIEW entry whose outcome follows whether
     * the service call threw.
     */
    @RequestMapping(value = "view/form/save/{id}", method = RequestMethod.POST)
    public ResponseEntity<?> updateView(HttpServletRequest request, @PathVariable Long id, @RequestBody SaveViewDto saveViewDto) {
        // Audit parameters are built before the update so that a failed save is audited with the
        // same view id and settings as a successful one.
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_SAVE_VIEW).params(buildAuditParams(id, saveViewDto));
        try {
            searchViewService.updateSearchView(id, saveViewDto);
        } catch(Exception e) {
            log.error("Exception: "+e.getLocalizedMessage(), e);
            auditBuilder.buildFailure(request);
            // Rethrown after the failure audit so the exception handlers below still pick the HTTP
            // status.
            throw e;
        }

        auditBuilder.buildSuccess(request);
        return new ResponseEntity<>(HttpStatus.OK);
    }

    /**
     * Creates a new view owned by the logged-in user and returns its generated id as {"viewId":
     * n}.
     */
    @RequestMapping(value = "view/form/save", method = RequestMethod.POST)
    public ResponseEntity<?> addView(HttpServletRequest request, @RequestBody SaveViewDto saveViewDto) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_SAVE_VIEW);
        // Built with a null id, so the map first holds "" under viewId, and a failure audit keeps
        // that empty value.
        Map<String, Object> auditParams = buildAuditParams(null, saveViewDto);
        User user  = userService.getUser(SessionUtils.getLoggedUserName());
        long viewId;
        try {
            // New views are always stored with PRIVATE access, whatever the DTO says.
            viewId = searchViewService.addSearchView(saveViewDto, ViewAccessLevel.PRIVATE, user);
        } catch(Exception e) {
            log.error("Exception: "+e.getLocalizedMessage(), e);
            auditBuilder.params(auditParams).buildFailure(request);
            throw e;
        }

        // Replaces the "" placeholder with the real id, so only a success audit records the new
        // view's number.
        auditParams.put("viewId", viewId);

        auditBuilder.params(auditParams).buildSuccess(request);
        return new ResponseEntity<>(ImmutableMap.of("viewId", viewId), HttpStatus.OK);
    }


    /**
     * Tries the JSON search form model first and falls back to rebuilding from stored variable
     * rows only when that model is blank or cannot be parsed. Other failures propagate as
     * ServiceException.
     */
    @ResponseBody
    @RequestMapping(value = "/view/form/{id}", method = RequestMethod.GET)
    public SearchViewDto getViewById(@PathVariable Long id) {
        try {
            return getSearchViewById(id);
        } catch (MalformedSearchFormValue | MissingSearchFormValue e) {
            // The fallback runs with isFilters false, so it also stores the view id in the
            // session.
            return getSearchViewById(id, false);
        }
    }

    /**
     * Private marker exceptions thrown by the JSON loader and caught only in getViewById to
     * trigger the row-based fallback; they never reach a client.
     */
    private static class MalformedSearchFormValue extends RuntimeException {
    }

    private static class MissingSearchFormValue extends RuntimeException {
    }

    /**
     * Builds the view from its stored JSON search form model plus the flag columns of the view
     * record.
     */
    private SearchViewDto getSearchViewById(@NonNull Long id) {
        DBManagement dbm = new DBManagement();
        UserSearchViewTable userSearchViewTable = dbm.getUserSearchView(String.valueOf(id));
        SearchViewDto searchViewDto = new SearchViewDto();

        String searchFormModel = userSearchViewTable.getSearchFormModel();
        // A blank model means the view has only row-based criteria, so the caller switches to the
        // row-based loader.
        if (isBlank(searchFormModel)) {
            throw new MissingSearchFormValue();
        }

        try {
            SearchFormModelDto searchFormModelDto = searchFormBuilder.buildSearchFormModelWithTypeInfo(searchFormModel);
            searchViewDto.setSearchFormModelDto(searchFormModelDto);

            // A view counts as PUBLIC only when it is stored as public (any letter case) and the
            // current user is not its owner. Example: a public view owned by u1 loads as PUBLIC
            // for u2 but as PRIVATE for U1, because the owner check ignores case.
            ViewAccessLevel viewAccessLevel = PUBLIC.name().equalsIgnoreCase(userSearchViewTable.getAccessLevel())
                    && !userSearchViewTable.getUserName().equalsIgnoreCase(UserContext.current().getUser().getUserName())
                    ? PUBLIC : PRIVATE;

            searchViewDto.setViewType(viewAccessLevel);
            // Boolean.parseBoolean yields false for null and for any text other than "true" in any
            // case, so unset columns read as false.
            searchViewDto.setAcceptFromAllPages(Boolean.parseBoolean(userSearchViewTable.getAcceptFromAllPages()));
            searchViewDto.setAcceptManyTasks(Boolean.parseBoolean(userSearchViewTable.getAcceptManyTasks()));
            searchViewDto.setShowSearchResultOnResult(Boolean.parseBoolean(userSearchViewTable.getShowSearchResultOnResult()));
            // Process-variable criteria are shown only when the model names a process definition.
            searchViewDto.setShowVariables(isNotBlank(searchFormModelDto.getProcessVariablesSearchModel().getProcessDefinitionId()));
            searchViewDto.setShowFormOnResult(Boolean.parseBoolean(userSearchViewTable.getShowFormOnResult()));
            searchViewDto.setShowOnlyLatestActivityDetails(userSearchViewTable.isShowOnlyLatestActivityDetails());
            searchViewDto.setEnableDocumentZipExport(userSearchViewTable.isEnableDocumentZipExport());
            return searchViewDto;
        } catch (JsonMappingException | JsonParseException e) {
            log.debug("Search form model object: " + searchFormModel);
            log.error("Error occurred when processing search form value: ", e);
            throw new MalformedSearchFormValue();
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Always uses the row-based loader, with isFilters true, so the current session view id is
     * left untouched.
     */
    @ResponseBody
    @RequestMapping(value = "/view/filters/{id}", method = RequestMethod.GET)
    public SearchViewDto getViewFiltersById(@PathVariable Long id) {
        return getSearchViewById(id, true);
    }

    /**
     * Rebuilds the search form from the view's stored variable rows. Each criterion gets a slot
     * number and is placed in a TreeMap by slot; the two extras go into a fixed two-element array.
     * The method then turns both into the form model. If no user name is found, the whole block is
     * skipped and an empty form with null access level and all flags false is returned.
     */
    private SearchViewDto getSearchViewById(Long id, boolean isFilters) {
        // Keyed by slot number, so criteria come out in slot order later regardless of the order
        // the rows were read.
        SortedMap<Integer, AdvanceVariableForm> searchVariable = new TreeMap<>();
        // Pre-filled so the extras model can be built even when the view stores neither extra.
        AdvanceVariableForm[] extraSearchVariable = new AdvanceVariableForm[2];
        extraSearchVariable[0] = new AdvanceVariableForm();
        extraSearchVariable[1] = new AdvanceVariableForm();

        boolean showVariables = false;

        ViewAccessLevel viewAccessLevel = null;
        boolean showSearchResultOnResult = false;
        boolean acceptManyTasks = false;
        boolean acceptFromAllPages = false;
        boolean showFormOnResult = false;
        boolean showOnlyLatestActivityDetails = false;
        boolean enableDocumentZipExport = false;
        try {
            int iMax = 0;

            HttpServletRequest request = SessionUtils.getCurrentRequest();
            // getSession(false) returns the existing session without creating one.
            HttpSession session = request.getSession(false);

            String userName = SessionUtils.getLoggedUserName();
            if (StringUtils.isNotBlank(userName)) {
                List<ProcesType> alNewProcTypes = new ArrayList<>();
                List<ProcesType> alProcTypes = SearchProcessVariable.SearchProcessesTypes(request);
                DynaActionForm advanceSearchForm = new DynaActionForm();
                // Both containers are put into the Struts form map by reference, so the entries
                // filled in below are the same objects the form holds.
                advanceSearchForm.getMap().put("variable", searchVariable);
                advanceSearchForm.getMap().put("extra", extraSearchVariable);

                // Fixed slots 0 to 19 for the built-in process, task and option criteria; stored
                // rows with these names land at these positions.
                HashMap<String, Integer> hmVariables = new HashMap<>();
                hmVariables.put("processType", 0);// podstawowe dane procesu
                hmVariables.put("procName", 1);
                hmVariables.put("procDescr", 2);
                hmVariables.put("procInitiator", 3);
                hmVariables.put("procStateSelect", 4);
                hmVariables.put("realizationPercent", 5);
                hmVariables.put("procStart", 6);
                hmVariables.put("procFinish", 7);
                hmVariables.put("processDeadline", 8);
                hmVariables.put("taskName", 9);//podstawowe dane zadania
                hmVariables.put("taskStateSelect", 10);
                hmVariables.put("taskUser", 11);
                hmVariables.put("taskStart", 12);
                hmVariables.put("taskFinish", 13);
                hmVariables.put("taskDeadline", 14);
                hmVariables.put("onlyActiveTask", 15);//inne opcje wyszukiwania
                hmVariables.put("onlyLoggedUserTask", 16);
                hmVariables.put("procDefId", 17);
                hmVariables.put("taskDeadlineName", 18);
                hmVariables.put("resultsInOneRow", 19);

                // Extras are matched by their extra name rather than by the criterion name, and
                // map to the two elements of extraSearchVariable.
                HashMap<String, Integer> extraVariables = new HashMap<>();
                extraVariables.put("process-search-documents-preview", 0);
                extraVariables.put("process-search-documents-attach", 1);

                // Process variables are numbered from here on, just after the last fixed slot
                // (19).
                int iStartVarNr = 20;

                Connection con = null;

                try {
                    // One connection is shared by all right checks in the loop and is closed in
                    // the finally block even if a check or variable count throws.
                    con = DBManagement.ConnectToDB();
                    for (int i = 0; i < alProcTypes.size(); i++) {
                        ProcesType procType = alProcTypes.get(i);
                        String rightType = builder().system().workflow().processes().view()
                                .custom(procType.getSProcTypeId())
                                .build();
                        // A CheckRight result of 0 admits the process type: it is kept, and iMax
                        // is raised to its variable count if that count is larger.
                        if (CheckRight(rightType, userName, false, con) == 0) {
                            //pobieranie informacji o procesie
                            alNewProcTypes.add(procType);
                            Long variablesSize = XpdlPackageManager.getInstance().getVariablesCount(procType.getSPackageId(), procType.getSProcTypeId());
                            if (variablesSize > iMax) {
                            	iMax = variablesSize.intValue();
                            }
                        }
                    }
                    // Orders the admitted process types by name, ignoring case.
                    sortProcessesByName(alNewProcTypes);
                } finally {
                    DBManagement.CloseConnection(con);
                }

                String sViewId = id.toString();
                if (sViewId == null || sViewId.compareToIgnoreCase("") == 0) {
                    throw new Exception("Brak parametru viewId");
                }

                DBManagement dbm = new DBManagement();
                UserSearchViewTable userSearchViewTable = dbm.getUserSearchView(sViewId);
                // Loads every stored criterion row of the view; the rows are read as raw list
                // elements and cast one by one.
                ArrayList alAdvVariables = dbm.GetAllAdvanceSearchVariableInView(sViewId);
                AdvanceSearchVariableTable advSearchVariable;
                HashMap<String, String> variablesSubTypes = new HashMap<>();
                HashMap<String, String> variablesTypes = new HashMap<>();
                showVariables = false;

                // The first row named procDefId decides which process definition supplies the
                // variable slots.
                Optional<AdvanceSearchVariableTable> processDefVariable = (Optional<AdvanceSearchVariableTable>) alAdvVariables.stream()
                        .filter(variable -> "procDefId".equals(((AdvanceSearchVariableTable) variable).getName()))
                        .findFirst();

                if(processDefVariable.isPresent()) {
                    // get all variables, put into variables
                    String procDefId = processDefVariable.get().getValue();
                    if (StringUtils.isNotBlank(procDefId)) {

                        showVariables = true;
                        ProcessVariableHelper processVariableHelper = new ProcessVariableHelper();
                        // Each variable of that process is given the next slot in list order.
                        // Example: variables x and y get slots 20 and 21. A variable whose name
                        // matches a fixed key such as taskName overwrites that key's slot, and
                        // null entries consume no slot.
                        ArrayList alVariables = processVariableHelper.getVariablesForProcess(processDefVariable.get().getValue());
                        ActivityVariable actVar;
                        for (int iVarSetLength = 0; iVarSetLength < alVariables.size(); iVarSetLength++) {
                            //wczytanie zmiennych
                            actVar = (ActivityVariable) alVariables.get(iVarSetLength);
                            if (actVar != null) {
                                hmVariables.put(actVar.getM_sVariableName(), iStartVarNr);
                                variablesSubTypes.put(actVar.getM_sVariableName(), actVar.getM_sSubType());
                                variablesTypes.put(actVar.getM_sVariableName(), actVar.getM_sVariableType());
                                iStartVarNr++;
                            }
                        }
                    }
                }

                // Rows with a null or empty name are skipped. Rows whose name has no slot are kept
                // only when they are extras with a known extra name; any other such row is
                // dropped.
                for (int i = 0; i < alAdvVariables.size(); i++) {
                    advSearchVariable = (AdvanceSearchVariableTable) alAdvVariables.get(i);
                    String name = advSearchVariable.getName();
                    if (name == null || name.compareToIgnoreCase("") == 0) {
                        continue;
                    }
                    Integer iIntObj = hmVariables.get(name);
                    if (iIntObj == null) {
                        if (advSearchVariable.isExtra()) {
                            String extraName = advSearchVariable.getExtraName();
                            Integer index = extraVariables.get(extraName);
                            if (index != null) {
                                // The row's values are copied onto the pre-created extra at that
                                // index, so a later row with the same extra name overwrites an
                                // earlier one.
                                extraSearchVariable[index].setName(extraName);
                                extraSearchVariable[index].setValue(advSearchVariable.getValue());
                                extraSearchVariable[index].setValue2(advSearchVariable.getValue2());
                                extraSearchVariable[index].setPosition(advSearchVariable.getPosition());
                                extraSearchVariable[index].setActive(advSearchVariable.getActive());
                                extraSearchVariable[index].setSortType(advSearchVariable.getSortType());
                                extraSearchVariable[index].setUpperCase(advSearchVariable.getUppercase());
                            }
                        }
                    } else {
                        int iPos = iIntObj;
                        String value = advSearchVariable.getValue();
                        String value2 = advSearchVariable.getValue2();
                        SearchMode searchMode = advSearchVariable.getSearchMode();

                        AdvanceVariableForm searchVariableAtPosition = new AdvanceVariableForm();

                        searchVariableAtPosition.setName(name);
                        searchVariableAtPosition.setValue(value);
                        searchVariableAtPosition.setValue2(value2);
                        searchVariableAtPosition.setPosition(advSearchVariable.getPosition());
                        searchVariableAtPosition.setActive(advSearchVariable.getActive());
                        String showFilter = advSearchVariable.getShowFilter();
                        searchVariableAtPosition.setShowFilter(showFilter);
                        String disableFilter = advSearchVariable.getDisableFilter();
                        searchVariableAtPosition.setDisableFilter(disableFilter);
                        searchVariableAtPosition.setSortType(advSearchVariable.getSortType());
                        searchVariableAtPosition.setUpperCase(advSearchVariable.getUppercase());


                        String variableType = variablesTypes.get(name);
                        // When no mode is stored, INTEGER and FLOAT variables default to RANGE, as
                        // does any criterion with a non-blank second value; everything else
                        // defaults to SINGLE. Example: a TEXT variable with value "a" and blank
                        // value2 becomes SINGLE, and with value2 "b" becomes RANGE. A stored mode
                        // always wins.
                        if (searchMode == null && ("INTEGER".equals(variableType) || "FLOAT".equals(variableType))) {
                            searchVariableAtPosition.setSearchMode(SearchMode.RANGE.name());
                        } else if (searchMode == null && isNotBlank(value2)) {
                            searchVariableAtPosition.setSearchMode(SearchMode.RANGE.name());
                        } else if (searchMode == null) {
                            searchVariableAtPosition.setSearchMode(SearchMode.SINGLE.name());
                        } else {
                            searchVariableAtPosition.setSearchMode(searchMode.name());
                        }
                        // Two rows with the same name share one slot, so the later row replaces
                        // the earlier.
                        searchVariable.put(iPos, searchVariableAtPosition);
                    }

                }
                String owner = userSearchViewTable.getUserName();
                // valueOf on the upper-cased text throws for an unknown level, and the catch below
                // turns that into a ServiceException.
                viewAccessLevel = ViewAccessLevel.valueOf(userSearchViewTable.getAccessLevel().toUpperCase());
                // Same rule as the JSON loader, except the viewer here is the session user name:
                // only a non-owner sees a public view as PUBLIC.
                if (viewAccessLevel.equals(ViewAccessLevel.PUBLIC) && !owner.equalsIgnoreCase(userName)) {
                    viewAccessLevel = ViewAccessLevel.PUBLIC;
                } else {
                    viewAccessLevel = ViewAccessLevel.PRIVATE;
                }

                String sShowSearchResultOnResult = userSearchViewTable.getShowSearchResultOnResult();
                // The flag is true only for "true" in any letter case; null or any other text
                // gives false.
                showSearchResultOnResult =( sShowSearchResultOnResult!=null
                		&& sShowSearchResultOnResult.compareToIgnoreCase("true")==0);
                
                String sAcceptManyTasks = userSearchViewTable.getAcceptManyTasks();
                String sAcceptFromAllPages = userSearchViewTable.getAcceptFromAllPages();
                String showFormOnResultSetting = userSearchViewTable.getShowFormOnResult();
                showFormOnResult = showFormOnResultSetting != null && showFormOnResultSetting.equalsIgnoreCase("true");
                showOnlyLatestActivityDetails = userSearchViewTable.isShowOnlyLatestActivityDetails();
                enableDocumentZipExport = userSearchViewTable.isEnableDocumentZipExport();
                
                // acceptFromAllPages can be true only when acceptManyTasks is true. Both are
                // mirrored into the session as the strings "TRUE"/"FALSE" alongside the DTO
                // booleans.
                if(sAcceptManyTasks!=null && sAcceptManyTasks.compareToIgnoreCase("true")==0)
        		{	acceptManyTasks = true;
        			session.setAttribute("acceptManyTasks", "TRUE");
        			
        			if(sAcceptFromAllPages!=null && sAcceptFromAllPages.equalsIgnoreCase("true") )
        			{
        				acceptFromAllPages = true;
        				session.setAttribute("acceptFromAllPages", "TRUE");
        			}
        			else
        			{
        				acceptFromAllPages = false;
        				session.setAttribute("acceptFromAllPages", "FALSE");
        			}
        		}
        		else
        		{
        			acceptManyTasks = false;
        			session.setAttribute("acceptManyTasks", "FALSE");
        			acceptFromAllPages = false;
        			session.setAttribute("acceptFromAllPages", "FALSE");
        		}

                // The view id always goes on the request, but the filters endpoint keeps it out of
                // the session so the view currently stored there stays the same.
                request.setAttribute("viewId", sViewId);

                if (!isFilters) {
                    session.setAttribute("viewId", sViewId);
                }
            }
        } catch (Exception e) {
            log.error("Error occurred when loading search view: ", e);
            throw new ServiceException(e);
        }


        // Copies the TreeMap values into a list in ascending slot order, closing any gaps.
        // Example: slots 0, 3 and 20 become list indices 0, 1 and 2. The AtomicInteger serves as a
        // counter the lambda can increment.
        List<AdvanceVariableForm> searchVariableList = new ArrayList<>();
        AtomicInteger counter = new AtomicInteger(0);
        searchVariable.keySet().forEach(
                key -> searchVariableList.add(counter.getAndIncrement(), searchVariable.get(key))
        );

        // The extras model is built from the two-element array and attached separately from the
        // ordered criteria.
        SearchFormModelDto searchFormModelDto = searchFormBuilder.buildSearchFormModel(searchVariableList.toArray(new AdvanceVariableForm[0]));
        searchFormModelDto.setExtrasSearchModel(searchFormBuilder.buildExtrasSearchModelDto(extraSearchVariable));

        SearchViewDto searchViewDto = new SearchViewDto();
        searchViewDto.setSearchFormModelDto(searchFormModelDto);
        searchViewDto.setViewType(viewAccessLevel);
        searchViewDto.setAcceptFromAllPages(acceptFromAllPages);
        searchViewDto.setAcceptManyTasks(acceptManyTasks);
        searchViewDto.setShowSearchResultOnResult(showSearchResultOnResult);
        searchViewDto.setShowVariables(showVariables);
        searchViewDto.setShowFormOnResult(showFormOnResult);
        searchViewDto.setShowOnlyLatestActivityDetails(showOnlyLatestActivityDetails);
        searchViewDto.setEnableDocumentZipExport(enableDocumentZipExport);
        return searchViewDto;
    }

    /**
     * Sorts in place by process type name, ignoring case. A null entry compares lower than any
     * non-null one, so nulls move to the front; two nulls compare equal.
     */
    private void sortProcessesByName(List<ProcesType> procTypes) {
        procTypes.sort((proc1, proc2) -> {
            if(proc1 != null && proc2 != null) {
                String procName1 = proc1.getSProcTypeName();
                String procName2 = proc2.getSProcTypeName();
                return procName1.compareToIgnoreCase(procName2);
            } else {
                return proc1 != null ? 1 : proc2 != null? -1 : 0;
            }
        });
    }

    /**
     * Returns a mutable HashMap so callers can add entries after it is built. A null view id is
     * recorded as "", and the remaining values mirror the DTO's name, description and display
     * flags.
     */
    private Map<String, Object> buildAuditParams(Long viewId, SaveViewDto saveViewDto) {
        Map<String, Object> params = new HashMap<>();
        String viewIdParam = viewId != null ? viewId.toString() : "";
        params.put("viewId", viewIdParam);
        params.put("searchViewName", saveViewDto.getName());
        params.put("searchViewDescr", saveViewDto.getDescription());
        params.put("showFormOnResult", saveViewDto.isShowFormOnResult());
        params.put("showSearchResultOnResult", saveViewDto.isShowSearchResultOnResult());
        params.put("acceptManyTasks", saveViewDto.isAcceptManyTasks());
        params.put("acceptFromAllPages", saveViewDto.isAcceptFromAllPages());
        params.put("showOnlyLatestActivityDetails", saveViewDto.isShowOnlyLatestActivityDetails());
        params.put("enableDocumentZipExport", saveViewDto.isEnableDocumentZipExport());
        return params;
    }

    /**
     * Spring picks the most specific matching handler, so ServiceException and its subclasses get
     * 400 with the message, while the handler below takes every other exception.
     */
    @ExceptionHandler(ServiceException.class)
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleBadRequestException(ServiceException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * Any exception not covered above leaves as 500, with its message in the RestResult and logged
     * at info level only.
     */
    @ExceptionHandler(Exception.class)
    @ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
    @ResponseBody
    public RestResult handleException(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }
}
