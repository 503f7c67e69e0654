/*
 * Serves the advanced process and activity search under "search/advance", and every request works
 * from search criteria cached under a searchId. A client stores the form through form/cache first;
 * paging, export, bulk actions and document download then read it back by searchId. Paging asks
 * the search service for four pages at once, returns the first, and keeps the other three in
 * short-lived caches keyed by searchId, page and sort. File exports and document ZIP downloads
 * take two steps: a POST stores the selected rows in a temp-file cache and returns a URI carrying
 * an id, and a GET with that id reads and drops them. The "all found" bulk actions act on
 * process/activity pairs that cacheFoundProcesses must have stored first, and each bulk action
 * writes an audit entry.
 */
package com.valdador.pwfl.web.controller.api.workflow.search;

import static com.valdador.pwfl.administration.configuration.DefinedSystemParameter.ADDITIONAL_CAPTCHA_CONFIRMATION;
import static com.valdador.pwfl.administration.configuration.DefinedSystemParameter.BULK_PROCESS_DELETION_CONFIRMATION_THRESHOLD;
import static com.valdador.pwfl.administration.configuration.DefinedSystemParameter.CHECK_TEXT_AS_NUMBER_IN_ADVANCE_SEARCH_EXPORT;
import static com.valdador.pwfl.administration.configuration.DefinedSystemParameter.ELASTIC_MAX_RESULT_WINDOW;
import static com.valdador.pwfl.administration.configuration.DefinedSystemParameter.EXPORT_DOCUMENTS_ONLY_USED_CLASSES_OPTION;
import static com.valdador.pwfl.workflow.search.SearchResultActionSection.SearchType.ACTIVITY;
import static com.valdador.pwfl.workflow.search.SearchResultActionSection.SearchType.PROCESS;
import static org.apache.commons.lang3.ObjectUtils.defaultIfNull;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.ImmutableMap;
import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.Authorization;
import com.talrarex.util.MimeTypeResolver;
import com.valdador.plugin.framework.web.WebFragmentsManager;
import com.valdador.plugin.framework.web.support.MenuItem;
import com.valdador.pwfl.administration.configuration.SystemPropertiesBean;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.FileFinder;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.fileName.FileNameService;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.cache.PlusWorkflowTempFileCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.config.DefaultCacheConfig;
import com.valdador.pwfl.cache.config.TempFileCacheConfig;
import com.valdador.pwfl.distinction.DistinctionMapper;
import com.valdador.pwfl.distinction.dto.DistinctionBase64;
import com.valdador.pwfl.distinction.dto.DistinctionDto;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.stream.StreamExportColumn;
import com.valdador.pwfl.export.model.stream.StreamExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.AdvanceProcessSearchDBHelper;
import com.valdador.pwfl.search.AdvanceProcessSearchHelper;
import com.valdador.pwfl.search.AdvanceProcessSearchService;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SearchFormModelBuilder;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.ViewVariablesToSearchModelMapper;
import com.valdador.pwfl.search.results.AdvanceProcessSearchResultConverter;
import com.valdador.pwfl.search.results.AdvanceProcessSearchResults;
import com.valdador.pwfl.search.results.AdvanceProcessSearchResultsRow;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.Exceptions;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.view.ViewService;
import com.valdador.pwfl.view.dto.ViewDto;
import com.valdador.pwfl.view.exception.NoPermissionToProcessException;
import com.valdador.pwfl.view.exception.ViewDoesNotExistException;
import com.valdador.pwfl.web.controller.api.workflow.search.cache.SearchResultMeta;
import com.valdador.pwfl.web.controller.api.workflow.search.cache.SearchResultMetaCache;
import com.valdador.pwfl.web.controller.api.workflow.search.cache.exception.SearchCriteriaNotCachedException;
import com.valdador.pwfl.web.dto.workflow.search.AdvanceSearchResultColumnDto;
import com.valdador.pwfl.web.dto.workflow.search.AdvanceSearchResultContext;
import com.valdador.pwfl.web.dto.workflow.search.ExportDtoToSearchResultsRowMapper;
import com.valdador.pwfl.web.dto.workflow.search.ExtrasSearchModelToExtrasMapper;
import com.valdador.pwfl.web.dto.workflow.search.GroupAcceptanceButtons;
import com.valdador.pwfl.web.dto.workflow.search.GroupAcceptanceContextDto;
import com.valdador.pwfl.web.dto.workflow.search.SearchModelToColumnMapper;
import com.valdador.pwfl.web.dto.workflow.search.SearchResultsRowExportDto;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;
import com.valdador.pwfl.web.support.ajax.ResponseMessageLevel;
import com.valdador.pwfl.web.support.ajax.RestResponse;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.distinction.DistinctionUtil;
import com.valdador.pwfl.web.support.form.cache.MissingSearchCriteriaException;
import com.valdador.pwfl.web.support.form.cache.SearchFormCache;
import com.valdador.pwfl.web.support.form.cache.SearchFormCachedItem;
import com.valdador.pwfl.web.support.form.cache.SearchResultActions;
import com.valdador.pwfl.web.ui.section.SectionHolder;
import com.valdador.pwfl.web.util.SessionUtils;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialActivityCache;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialActivityProvider;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialCacheSourceType;
import com.valdador.pwfl.workflow.activity.sequential.cache.view.SequentialActivityViewMapper;
import com.valdador.pwfl.workflow.activity.sequential.cache.view.SequentialCacheKeyViewId;
import com.valdador.pwfl.workflow.form.exception.AcceptanceException;
import com.valdador.pwfl.workflow.search.ActivitySearchQuery;
import com.valdador.pwfl.workflow.search.ProcessSearchQuery;
import com.valdador.pwfl.workflow.search.SearchQuery;
import com.valdador.pwfl.workflow.search.SearchResultActionSection;
import com.valdador.pwfl.workflow.search.SearchResultActionSection.SearchType;
import com.valdador.pwfl.workflow.support.DownloadFileEventManager;
import com.valdador.pwfl.workflow.support.OpenedFileContext;
import com.valdador.pwfl.workflow.support.ReadFileEventManager;

import io.swagger.annotations.ApiOperation;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.PostConstruct;
import javax.naming.NoPermissionException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.AccessLevel;
import lombok.ToString;
import lombok.Value;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.SpreadsheetVersion;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("search/advance")
public class AdvanceProcessSearchController {

	/**
	 * Regex character class for < > : " / \ | ? * and nothing else. exportDocumentsToZip replaces
	 * each match with "_" before using a name as a ZIP entry, so a file name "a:b?c" becomes
	 * "a_b_c".
	 */
	private static final String RESERVED_CHARACTERS = "[<>:\"/\\\\|?*]";
	
	@Autowired
	private SearchFormCache searchFormCache;
	@Autowired
	private SearchModelToColumnMapper searchModelToColumnMapper;
	@Autowired
	private AdvanceProcessSearchService advanceProcessSearchService;
	@Autowired
	private ViewService viewService;
	@Autowired
	private ExportService exportService;
	@Autowired
	private AdvanceProcessSearchHelper advanceProcessSearchHelper;
	@Autowired
	private SequentialActivityCache sequentialActivityCache;
	@Autowired
	private MessageHelperBean messageHelper;
	@Autowired
	private WebFragmentsManager webFragmentsManager;
	@Autowired
	private SectionHolder sectionHolder;
	@Autowired
	private AdvanceProcessSearchResultConverter advanceProcessSearchResultConverter;
	@Autowired
	private SearchResultMetaCache searchResultMetaCache;
	@Autowired
	private AdvanceProcessSearchGroupOperationsHelper advanceProcessSearchGroupOperationsHelper;
	@Autowired
	private AdvanceProcessSearchValidationHelper advanceProcessSearchValidationHelper;
	@Autowired
	private ExtrasSearchModelToExtrasMapper extrasSearchModelToExtrasMapper;
	@Autowired
	private ExportDtoToSearchResultsRowMapper exportDtoToSearchResultsRowMapper;
	@Autowired
	private SequentialActivityViewMapper sequentialActivityViewMapper;
	@Autowired
	private DistinctionMapper distinctionMapper;
	@Autowired
	private SearchFormModelBuilder searchFormBuilder;
	@Autowired
	private AdvanceProcessSearchDBHelper advanceProcessSearchDBHelper;
	@Autowired
	private BulkProcessOperationCancellationRegistry bulkProcessOperationCancellationRegistry;
	@Autowired
	private ViewVariablesToSearchModelMapper viewVariablesToSearchModelMapper;
	@Autowired
	private CacheFactory cacheFactory;

	/**
	 * Per searchId, records the sort field, sort direction and page size that the prefetched pages
	 * were cut with, plus the page numbers stored. invalidatePrefetchedPages uses it to rebuild
	 * every page key and drop the pages together.
	 */
	private PlusWorkflowCache<String, PrefetchingInfo> prefetchingInfoCache;
	/**
	 * One prefetched page per key, holding the full total and the rows of that page. Entries live
	 * 70 seconds after writing and are never refreshed, so a page can expire while the info entry
	 * still lists it; getIfPresent then returns null and the search runs again.
	 */
	private PlusWorkflowCache<PrefetchingPageKey, CountedResult<AdvanceSearchResult>> prefetchingPageCache;
	/**
	 * Holds the rows or process/activity pairs that a POST stores for a later export or download
	 * GET, keyed by a UUID. Readers invalidate an entry as soon as they read it, so each id works
	 * once.
	 */
	private PlusWorkflowTempFileCache exportCache;
	/**
	 * Runs once after injection, because the caches are built from the autowired cacheFactory.
	 * Until it runs all three cache fields are null.
	 */
	@PostConstruct
	private void initCache() {
		// The info entry lives one minute after its last write. invalidateOnSortingOrPageSizeChange
		// and getResultsFromCache rewrite it on every page request that has it.
		this.prefetchingInfoCache = cacheFactory.createCache(
			SystemCacheId.SEARCH_PREFETCHING_INFO_CACHE,
			DefaultCacheConfig.builder()
				.expireAfterWrite(Duration.ofMinutes(1))
				.build()
		);
		// Gets ten seconds more than the info cache; see the field comment for what happens when a
		// page outlives its info entry.
		this.prefetchingPageCache = cacheFactory.createCache(
			SystemCacheId.SEARCH_PREFETCHING_PAGE_CACHE,
			DefaultCacheConfig.builder()
				.expireAfterWrite(Duration.ofMinutes(1).plusSeconds(10))
				.build()
		);
		// Default settings; how long exports stay stored is left to TempFileCacheConfig.
		this.exportCache = cacheFactory.createTempFileCache(
			SystemCacheId.ADVANCE_PROCESS_SEARCH_EXPORT_CACHE,
			TempFileCacheConfig.builder().build()
		);
	}

	/**
	 * Turns a missing cached form or an unknown view into HTTP 400 with the exception message in a
	 * failed RestResult, and logs the message at info level.
	 */
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	@ExceptionHandler({ MissingSearchCriteriaException.class, ViewDoesNotExistException.class })
	public @ResponseBody RestResult handleBadRequest(Throwable t) {
		log.info(t.getMessage());
		return new RestResult(false, t.getMessage());
	}

	/**
	 * Turns both permission exceptions into HTTP 403 with the message; unlike the 400 handler it
	 * logs nothing.
	 */
	@ResponseStatus(HttpStatus.FORBIDDEN)
	@ExceptionHandler({ NoPermissionToProcessException.class, NoPermissionException.class })
	public @ResponseBody RestResult handleNoPermissionToProcessException(Throwable t) {
		return new RestResult(false, t.getMessage());
	}

	/**
	 * Builds what the result page needs before it loads rows: the columns, the extras, whether it
	 * is an activity search, admin rights, captcha and deletion-threshold settings, and the
	 * group-acceptance setup. It fails with MissingSearchCriteriaException, and so HTTP 400, when
	 * no form is cached for searchId.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody @RequestMapping(value = "{searchId}/context", method = RequestMethod.GET)	
	public AdvanceSearchResultContext getAdvanceSearchResultsContext(@PathVariable String searchId, @RequestParam(required = false) Long viewId) throws MissingSearchCriteriaException {
		SearchFormModelDto searchForm = searchFormCache.getSearchFormFromCache(searchId)
			.orElseThrow(() -> new MissingSearchCriteriaException(messageHelper.getMessage("Niepoprawne_kryteria_wyszukiwania")));
		
		// The actions are stored next to the form in the same cache entry and are read separately
		// here.
		SearchResultActions searchResultActions = searchFormCache.getSearchResultActionsFromCache(searchId);
		
        String userName = SessionUtils.getLoggedUserName();
		List<AdvanceSearchResultColumnDto> advanceSearchResultColumnDto = searchModelToColumnMapper.map(searchForm);
		
		// The group-acceptance helper runs only when the cached actions enable it; otherwise the
		// context is disabled and carries null.
		GroupAcceptanceContextDto groupAcceptanceContextDto = searchResultActions.groupAcceptance()
				? advanceProcessSearchGroupOperationsHelper.getGroupAcceptanceContextDto(searchForm, viewId, searchResultActions.groupAcceptance())
				: new GroupAcceptanceContextDto(false, null);
		
		return AdvanceSearchResultContext.builder()
			.advanceSearchResultColumns(advanceSearchResultColumnDto)
			.advanceProcessSearchExtras(extrasSearchModelToExtrasMapper.map(searchForm.getExtrasSearchModel()))
			.isActivitySearch(advanceProcessSearchHelper.isActivitySearch(searchForm))
			.isAdminMode(advanceProcessSearchHelper.canExecuteAdminActionsOnResults(searchForm, userName))
			.isCaptchaConfirmation(systemProperties.getBoolean(ADDITIONAL_CAPTCHA_CONFIRMATION))
			.bulkProcessDeletionConfirmationThreshold(systemProperties.getLong(BULK_PROCESS_DELETION_CONFIRMATION_THRESHOLD))
			.showSearchResultOnResult(advanceProcessSearchHelper.getShowSearchResultOnResult(viewId))
			.groupAcceptanceContext(groupAcceptanceContextDto)
			.showOnlyLatestActivityDetails(searchResultActions.showOnlyLatestActivityDetails())
			.enableDocumentZipExport(advanceProcessSearchHelper.getEnableDocumentZipExport(viewId))
			.showExportDocumentsOnlyUsedClassesOption(systemProperties.getBoolean(EXPORT_DOCUMENTS_ONLY_USED_CLASSES_OPTION))
			.build();
	}
	
	/**
	 * Returns the accept buttons for one process/activity definition pair. It passes the activity
	 * name from the cached form's activity details, so the form must have those details.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody @RequestMapping(value = "{searchId}/context/groupAcceptance/processDefinitionId/{processDefinitionId}/activityDefinitionId/{activityDefinitionId}", method = RequestMethod.GET)	
	public GroupAcceptanceButtons getAdvanceSearchResultsGroupAcceptanceButtons(@PathVariable String searchId, @PathVariable String processDefinitionId, @PathVariable String activityDefinitionId) {
		SearchFormModelDto searchFormModel = searchFormCache.getSearchFormFromCache(searchId)
				.orElseThrow(() -> new MissingSearchCriteriaException(messageHelper.getMessage("Niepoprawne_kryteria_wyszukiwania")));
		
		return advanceProcessSearchGroupOperationsHelper.getGroupAcceptanceButtons(processDefinitionId, activityDefinitionId, searchFormModel.getActivityDetailsSearchModel().getName());
	}
	
	/**
	 * Returns one page of results, with highlighting applied and, on request, the result menu. The
	 * offset start and page size limit are unboxed, so callers send both. A cached page is used
	 * when one exists for the same searchId, page number and sort. Otherwise four pages are
	 * queried from start; for example start 40, limit 20 asks for 80 rows from row 40, returns
	 * rows 40–59, and caches pages 3, 4 and 5.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody @RequestMapping(value = "{searchId}", method = RequestMethod.GET)
	public AdvanceProcessSearchResults getAdvanceSearchResult(HttpServletRequest request, @PathVariable String searchId, @RequestParam(required = false) Integer start,
															  @RequestParam(required = false) Integer limit, @RequestParam(required = false) String sortBy, @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection,
															  @RequestParam(required = false, defaultValue = "false") boolean appendWizards) throws IOException {
		
		String userName = SessionUtils.getLoggedUserName();
		SearchFormModelDto searchFormModel = searchFormCache.getSearchFormFromCache(searchId)
			.orElseThrow(() -> new MissingSearchCriteriaException(messageHelper.getMessage("Niepoprawne_kryteria_wyszukiwania")));

		// Read early because generateMenu needs it when wizards are requested.
		boolean isActivitySearch = advanceProcessSearchHelper.isActivitySearch(searchFormModel);
		
		// Must run before the page lookup so that pages cut with a different sort or page size are
		// dropped before they can be returned.
		invalidateOnSortingOrPageSizeChange(searchId, sortBy, sortDirection, limit);
		
		// Integer division turns the row offset into a page number: start 40, limit 20 gives page
		// 2. An offset that is not a multiple of limit is rounded down, for example start 45 also
		// gives page 2.
		int page = start / limit;
		var prefetchingPageKey = new PrefetchingPageKey(searchId, page, sortBy, sortDirection);
		// On a hit the database is not queried at all and the cached total is reused.
		CountedResult<AdvanceSearchResult> searchResults = prefetchingPageCache.getIfPresent(prefetchingPageKey);
		
		if (searchResults == null) {
			// jesli danych nie ma akurat w cache to przeszukuje DB
			CountedResult<AdvanceSearchResult> extendedSearchResults = advanceProcessSearchService.search(searchId, searchFormModel, userName, start, limit*4, sortBy, sortDirection, false);
			// pierwsza strona trafia do wyniku, kolejne 3 strony z DB sa odkladane w cache
			searchResults = getResultsFromCache(searchId, start, limit, sortBy, sortDirection, extendedSearchResults);
		}

		// getResultsFromCache returns null when the total is non-zero but no rows came back, for
		// example an offset past the last row. The client then gets an empty page with total 0.
		if (searchResults == null) {
			AdvanceProcessSearchResults advanceProcessSearchResults = new AdvanceProcessSearchResults();
			advanceProcessSearchResults.setData(Collections.emptyList());
			advanceProcessSearchResults.setTotal(0);
			return advanceProcessSearchResults;
		}

		// pobranie wyniesionych wariancji jesli je ma wiec podmiana wartości i wyglad
		try {
			// Highlighting rules stored with the form are mapped to DTOs and applied to the result
			// rows in place. Any failure is only logged, so the page is still returned, just
			// without highlighting.
			var distinctions = searchFormCache.getDistinctionsFromCache(searchId)
					.stream()
					.map(distinctionMapper::toDistinctionDto)
					.collect(Collectors.toList());
			
			DistinctionUtil.distinguishValues(searchResults.getData(), distinctions);
		} catch (Exception e) {
			log.error("Błąd podczas wyróżniania wartości", e);
		}

		// Conversion happens after highlighting so the converted DTOs carry the changed values.
		AdvanceProcessSearchResults searchResultsDto = advanceProcessSearchResultConverter.convert(searchResults);
		
		// The session's sequential-activity entries are cleared whenever a plain search page is
		// served. The view variant fills that cache instead.
		sequentialActivityCache.invalidate(request.getSession(false).getId());
		
		// The menu needs the raw search variables, which are cached apart from the form; if they
		// are missing the request fails with HTTP 400.
		if (appendWizards) {
			
			AdvanceVariableForm[] searchVariables = searchFormCache.getSearchVariablesFromCache(searchId)
				.orElseThrow(() -> new MissingSearchCriteriaException(messageHelper.getMessage("Niepoprawne_kryteria_wyszukiwania")));
			
			// The long total is narrowed to int for the menu section.
			int resultCount = (int) searchResults.getTotal();
			
			List<MenuItem> menuItems = generateMenu(userName, null, searchVariables, resultCount, isActivitySearch, searchId, sortBy, sortDirection);
			searchResultsDto.setMenuItems(menuItems);
		}
		
		return searchResultsDto;
	}
	
	/**
	 * Hands the searchId to the DB helper, which cancels the search running under it.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody @RequestMapping(value = "{searchId}", method = RequestMethod.DELETE)
	public void cancelSearch(@PathVariable String searchId) {
		advanceProcessSearchDBHelper.cancelSearchById(searchId);
	}

	/**
	 * Signals the bulk abort or delete running under searchId. The bulk endpoints register a
	 * handler before they start and unregister it in finally, so this has an effect only while one
	 * is running.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody @RequestMapping(value = "processes/bulk-operation/{searchId}", method = RequestMethod.DELETE)
	public void cancelBulkProcessOperation(@PathVariable String searchId) {
		bulkProcessOperationCancellationRegistry.cancelBySearchId(searchId);
	}
	
	/**
	 * Decides whether the cached pages still fit the request. With no info entry there is nothing
	 * to check. The page key holds the sort but not the page size, so a size change must drop the
	 * pages: with limit 20, page 2 holds rows 40–59, but with limit 10 page 2 means rows 20–29.
	 */
	private void invalidateOnSortingOrPageSizeChange(String searchId, String sortBy, SortDirection sortDirection, int limit) {
		PrefetchingInfo prefetchingInfo = prefetchingInfoCache.getIfPresent(searchId);
		if (prefetchingInfo == null) {
			return;
		}

		// jesli sortowanie sie zgadza to tylko odswiezenie cache
		boolean isSameSortBy = Objects.equals(prefetchingInfo.sortBy(), sortBy);
		boolean isSameSortDirection = Objects.equals(prefetchingInfo.sortDirection(), sortDirection);
		// Same sort and page size as the cached pages: writing the info back only restarts its
		// expiry, and the pages stay usable.
		if (isSameSortBy && isSameSortDirection && prefetchingInfo.limit() == limit) {
			prefetchingInfoCache.put(searchId, prefetchingInfo);
			return;
		}

		// rozne sortowanie - zatem cache nie jest przydatny - czysci caly cache
		invalidatePrefetchedPages(searchId, prefetchingInfo);
	}

	/**
	 * Rebuilds each stored page key from the info's own sort and page set, removes those pages,
	 * then removes the info, so the next request starts with a fresh PrefetchingInfo.
	 */
	private void invalidatePrefetchedPages(String searchId, PrefetchingInfo prefetchingInfo) {
		prefetchingPageCache.invalidateAll(prefetchingInfo.getPageKeys(searchId));
		prefetchingInfoCache.invalidate(searchId);
	}

	/**
	 * Same paging and prefetching as getAdvanceSearchResult, but it queries through a saved view,
	 * so it can throw the view and permission exceptions. It also fills the session's
	 * sequential-activity cache with this page and a provider that can load other ranges of the
	 * same view later.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody
	@RequestMapping("{searchId}/view/{viewId}")
	public AdvanceProcessSearchResults getAdvanceSearchResultFromView(HttpServletRequest request, @PathVariable String searchId, @PathVariable Long viewId, @RequestParam(required = false) Integer start,
																@RequestParam(required = false) Integer limit, @RequestParam(required = false) String sortBy, @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection,
																@RequestParam(required = false, defaultValue = "false") boolean appendWizards) throws NoPermissionToProcessException, NoPermissionException, ViewDoesNotExistException, IOException {
		
		String userName = SessionUtils.getLoggedUserName();
		SearchFormModelDto searchFormModel = searchFormCache.getSearchFormFromCache(searchId)
			.orElseThrow(() -> new MissingSearchCriteriaException(messageHelper.getMessage("Niepoprawne_kryteria_wyszukiwania")));

		// Uses the same info and page caches as the plain search, keyed only by searchId, so a
		// searchId that switches between plain and view queries would share prefetched pages.
		invalidateOnSortingOrPageSizeChange(searchId, sortBy, sortDirection, limit);

		int page = start / limit;
		var prefetchingPageKey = new PrefetchingPageKey(searchId, page, sortBy, sortDirection);
		CountedResult<AdvanceSearchResult> searchResults = prefetchingPageCache.getIfPresent(prefetchingPageKey);

		if (searchResults == null) {
			// jesli danych nie ma akurat w cache to przeszukuje DB
			CountedResult<AdvanceSearchResult> extendedSearchResults = advanceProcessSearchService.searchView(searchId, searchFormModel, viewId, userName, start, limit*4, sortBy, sortDirection, false);
			// pierwsza strona trafia do wyniku, kolejne 3 strony z DB sa odkladane w cache
			searchResults = getResultsFromCache(searchId, start, limit, sortBy, sortDirection, extendedSearchResults);
		}
		
		// The DTO is created early only for the empty case; below it is replaced by the
		// converter's result.
		AdvanceProcessSearchResults searchResultDto = new AdvanceProcessSearchResults();
		if (searchResults == null) {
			searchResultDto.setData(Collections.emptyList());
			searchResultDto.setTotal(0);
			return searchResultDto;
		}

		// pobranie wyniesionych wariancji
		try {
			// Highlighting stored with the form wins; the view's own rules are used only when the
			// form has none.
			var distinctions = getDistinctionsFromSearchIdOrView(searchId, viewId);
			
			DistinctionUtil.distinguishValues(searchResults.getData(), distinctions);
		} catch (Exception e) {
			log.error("Błąd podczas wyróżniania wartości", e);
		}

		searchResultDto = advanceProcessSearchResultConverter.convert(searchResults);

		// The sequential cache is filled only for a non-empty page.
		if (!searchResultDto.getData().isEmpty()) {
			// Pairs the session id with the view id, which goes through toString and parseLong to
			// become a primitive long.
			var sequentialCacheKeyViewId = new SequentialCacheKeyViewId(request.getSession(false).getId(),
					Long.parseLong(viewId.toString()));
			
			// The provider re-runs the same view query with the captured criteria, user and sort
			// for any begin/end range, and maps the rows to sequential entries. searchView
			// declares checked exceptions, so the call goes through Exceptions.sneakyThrows to fit
			// the lambda.
			SequentialActivityProvider sequentialActivityProvider = (begin, end) -> sequentialActivityViewMapper
					.map(Exceptions.sneakyThrows(() -> advanceProcessSearchService
							.searchView(searchId, searchFormModel, viewId, userName, begin, end, sortBy, sortDirection, false)
							.getData()));
			// The cache receives the rows of the current page and its start and limit up front,
			// and keeps the provider for other ranges.
			sequentialActivityCache.cacheResults(sequentialCacheKeyViewId, SequentialCacheSourceType.VIEW,
					sequentialActivityProvider, start, limit,
					sequentialActivityViewMapper.map(searchResults.getData()));
		}
		
		if (appendWizards) {
			AdvanceVariableForm[] searchVariables = searchFormCache.getSearchVariablesFromCache(searchId)
				.orElseThrow(() -> new MissingSearchCriteriaException(messageHelper.getMessage("Niepoprawne_kryteria_wyszukiwania")));

			int resultCount = (int) searchResults.getTotal();
			boolean shouldSearchActivities = advanceProcessSearchHelper.isActivitySearch(searchFormModel);
			
			List<MenuItem> menuItems = generateMenu(userName, String.valueOf(viewId), searchVariables, resultCount, shouldSearchActivities, searchId, sortBy, sortDirection);
			searchResultDto.setMenuItems(menuItems);
		}
		
		return searchResultDto;
	}

	/**
	 * Cuts a four-page query result into limit-sized pages, returns the first and stores the rest.
	 * Trace: start 40, limit 20, 70 rows, total 500. The loop gives rows 0–19 as the result,
	 * caches page 3 = rows 20–39, page 4 = rows 40–59 and page 5 = rows 60–69, then stops at i =
	 * 120. Every page carries the full total 500. It returns null when the total is non-zero but
	 * no rows came back.
	 */
	private CountedResult<AdvanceSearchResult> getResultsFromCache(final String searchId, final Integer start,
			final Integer limit, final String sortBy, final SortDirection sortDirection,
			final CountedResult<AdvanceSearchResult> extendedSearchResults) {

		final List<AdvanceSearchResult> data = extendedSearchResults.getData();
		CountedResult<AdvanceSearchResult> searchResults = null;

		// A zero total gives an empty result and writes no info entry, so nothing is left to
		// invalidate.
		if (extendedSearchResults.getTotal() == 0) {
			return new CountedResult<>(0, new ArrayList<>());
		}

		// An info entry that is still present was already checked against this sort and size by
		// invalidateOnSortingOrPageSizeChange, so its page set is extended. A new entry starts
		// with a concurrent set because parallel page requests can add to the same set.
		PrefetchingInfo prefetchingInfo = Optional.ofNullable(prefetchingInfoCache.getIfPresent(searchId))
				.orElseGet(() -> new PrefetchingInfo(sortBy, sortDirection, limit, ConcurrentHashMap.newKeySet()));

		// i walks the absolute row offset used for page numbers; resultListStart walks the same
		// position inside data. Both move by limit per step.
		for (int i = start, resultListStart = 0; i < start + data.size(); i += limit, resultListStart += limit) {
			// The last chunk is cut at data.size(), so a short final page is kept rather than
			// overrunning the list.
			final int sublistEndRange = (resultListStart + limit > data.size()) ? data.size() : resultListStart + limit;
			if (i == start) {
				// The returned page is a subList view of data, not a copy.
				searchResults = new CountedResult<>(extendedSearchResults.getTotal(), data.subList(resultListStart, sublistEndRange));
			} else {
				int page = i / limit;
				
				var pageKey = new PrefetchingPageKey(searchId, page, sortBy, sortDirection);
				prefetchingPageCache.put(pageKey,
						new CountedResult<>(extendedSearchResults.getTotal(), data.subList(resultListStart, sublistEndRange)));
				
				// Recording the page number lets invalidatePrefetchedPages find this key again.
				prefetchingInfo.pages().add(page);
			}
		}

		// Writing the info back, even unchanged, restarts its one-minute expiry.
		prefetchingInfoCache.put(searchId, prefetchingInfo);

		return searchResults;
	}

	// pobiera wariancje do wyrozniania wartosci moga byc z formy lub wyniesione i wtedy pobrac je z BD przez id
	private List<DistinctionDto> getDistinctionsFromSearchIdOrView(String searchId, long viewId) throws JsonProcessingException {
		List<DistinctionDto> distinctions = searchFormCache.getDistinctionsFromCache(searchId)
				.stream()
				.map(distinctionMapper::toDistinctionDto)
				.collect(Collectors.toList());
		
		 // viewId is passed as a string to the view lookup. An empty form list and a form with no
		 // rules are treated the same.
		 return distinctions.isEmpty() ? DistinctionUtil.getDistinctions(String.valueOf(viewId)) : distinctions;
	}
	
	/**
	 * Builds an activity or process query from the search variables and wraps it in a
	 * result-action section with the view id and result count. It saves the section under searchId
	 * and again without a key, then returns the items of the "system.search.result.menu" menu
	 * whose conditions pass for that section. viewId is null for plain searches.
	 */
	private List<MenuItem> generateMenu(String user, String viewId, AdvanceVariableForm[] form, int count, boolean activitiesSearch, String searchId, String externalSortProperty, SortDirection externalSortDirection) {
		SearchQuery query = activitiesSearch
			? new ActivitySearchQuery(user, form, externalSortProperty, externalSortDirection)
			: new ProcessSearchQuery(user, form, externalSortProperty, externalSortDirection);
		
		SearchType type = activitiesSearch ? ACTIVITY : PROCESS;
		
		SearchResultActionSection section = new SearchResultActionSection(viewId, type, query, count);
		sectionHolder.save(section, searchId);
		sectionHolder.save(section);
		
		return webFragmentsManager
				.getMenu("system.search.result.menu")
				.applyConditions(section)
				.getItems();
	}
	
	/**
	 * Replaces the cached form and highlighting rules for searchId but keeps the result actions
	 * already stored, so a criteria update cannot change what actions the results allow. It throws
	 * HTTP 400 when nothing is cached yet.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody @RequestMapping(value = "{searchId}", method = RequestMethod.PUT)	
	public RestResult updateSearchCriteria(HttpServletRequest request, @PathVariable String searchId, @RequestBody SearchFormCachedItem searchFormCachedItem) throws MissingSearchCriteriaException {
		var previousSearchFormCachedItem = searchFormCache.getValueFromCache(searchId)
			.orElseThrow(() -> new MissingSearchCriteriaException(messageHelper.getMessage("Niepoprawne_kryteria_wyszukiwania")));
		
		// Writes through the caller's existing session; getSession(false) does not create one.
		searchFormCache.cacheSearchForm(
			request.getSession(false), 
			searchId, 
			new SearchFormCachedItem(
				searchFormCachedItem.encodedSearchForm(),
				searchFormCachedItem.distinctions(),
				previousSearchFormCachedItem.searchResultActions()
			)
		);
		// The sequential and prefetching caches are cleared because they were built from the old criteria.
		sequentialActivityCache.invalidate(request.getSession(false).getId());
		// Only an existing info entry knows which pages to drop; without one there is nothing
		// prefetched.
		PrefetchingInfo prefetchingInfo = prefetchingInfoCache.getIfPresent(searchId);
		if (prefetchingInfo != null) {
			invalidatePrefetchedPages(searchId, prefetchingInfo);
		}
		
		return new RestResult(true);
	}
	
	/**
	 * First step of a selected-rows export: stores the posted rows in exportCache and returns this
	 * same path with an added id parameter, which the client then fetches with GET to get the
	 * file.
	 */
	@ApiOperation(value = "", hidden = true)
	@RequestMapping(value = "{searchId}/export/{extension}", method = RequestMethod.POST)
	public @ResponseBody URI export(HttpServletRequest request, @RequestBody List<SearchResultsRowExportDto> searchResults, @PathVariable String searchId, @PathVariable String extension) {
		return getRedirectUri(request, searchResults);
	}
	
	/**
	 * Streams a file export. Without id it exports every result up to the row cap. With id it
	 * takes the rows stored by the POST. If arrays are not kept in one row, it instead re-runs the
	 * search and keeps only results whose process and activity ids match a stored row, so rows
	 * that arrays split out are kept too. The id can be used once.
	 */
	@ApiOperation(value = "", hidden = true)	
	@RequestMapping("{searchId}/export/{extension}")
	public @ResponseBody void export(HttpServletResponse response, @PathVariable String searchId, @PathVariable String extension, @RequestParam(required = false) boolean arrayResultsInOneRow,
									 @RequestParam(required = false) String sortBy, @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection, @RequestParam(required = false) UUID id) throws IOException {
		
		String userName = SessionUtils.getLoggedUserName();
		SearchFormModelDto searchFormModel = searchFormCache.getSearchFormFromCache(searchId)
			.orElseThrow(() -> new MissingSearchCriteriaException(messageHelper.getMessage("Niepoprawne_kryteria_wyszukiwania")));
		List<AdvanceSearchResultColumnDto> searchResultsColumns = searchModelToColumnMapper.map(searchFormModel);
		Stream<AdvanceProcessSearchResultsRow> searchResultsDtoStream;
		
		if (id == null) {
			// The row cap is the POI EXCEL2007 row limit minus one, 1048575, which leaves room for
			// a header row.
			Stream<AdvanceSearchResult> searchResults = advanceProcessSearchService.streamSearch(searchFormModel, userName, 0, SpreadsheetVersion.EXCEL2007.getMaxRows() - 1, sortBy, sortDirection, true, arrayResultsInOneRow);
			searchResultsDtoStream = advanceProcessSearchResultConverter.convert(searchResults);
		} else {
			// Reads and invalidates the stored rows; a missing or already used id makes
			// orElseThrow fail.
			List<AdvanceProcessSearchResultsRow> cachedResults = getCachedResults(null, id, searchResultsColumns);

			searchResultsDtoStream = cachedResults.stream();

			if (!arrayResultsInOneRow) {
				Stream<AdvanceSearchResult> searchResultsStream = advanceProcessSearchService.streamSearch(
						searchFormModel,
						userName,
						0,
						SpreadsheetVersion.EXCEL2007.getMaxRows() - 1,
						sortBy, sortDirection, true, arrayResultsInOneRow
				);
				Stream<AdvanceProcessSearchResultsRow> allSearchResultsStream = advanceProcessSearchResultConverter.convert(searchResultsStream);
				// wziecie wszystkich wynikow i znalezienie na rozwinietej liscie tych ktorych zaznaczono
				searchResultsDtoStream = allSearchResultsStream.filter(
						searchResult -> cachedResults.stream().anyMatch(
								cachedResult -> isSearchResultInCachedResults(cachedResult, searchResult)));
			}
		}

		doExport(response, extension, searchResultsColumns, searchResultsDtoStream, messageHelper.getMessage("Wyniki_wyszukiwania"));
	}
	
	/**
	 * View variant of the export POST; viewId is only part of the path that getRedirectUri copies.
	 */
	@ApiOperation(value = "", hidden = true)
	@RequestMapping(value = "{searchId}/view/{viewId}/export/{extension}", method = RequestMethod.POST)
	public @ResponseBody URI exportFromView(HttpServletRequest request, @RequestBody List<SearchResultsRowExportDto> searchResults, @PathVariable String searchId, @PathVariable Long viewId,
											@PathVariable String extension) {
		return getRedirectUri(request, searchResults);
	}
	
	/**
	 * View variant of the export GET: same branches as export, but rows pass through the view's
	 * variable sanitizing, and the file title is the translated view name behind a localized
	 * label.
	 */
	@ApiOperation(value = "", hidden = true)	
	@RequestMapping("{searchId}/view/{viewId}/export/{extension}")
	public @ResponseBody void exportFromView(HttpServletResponse response, @PathVariable String searchId, @PathVariable Long viewId, @PathVariable String extension,
			@RequestParam(required = false) boolean arrayResultsInOneRow, @RequestParam(required = false) String sortBy, 
			@RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection, @RequestParam(required = false) UUID id 
			) throws IOException, NoPermissionToProcessException, NoPermissionException, ViewDoesNotExistException {
		
		String userName = SessionUtils.getLoggedUserName();
		SearchFormModelDto searchFormModel = searchFormCache.getSearchFormFromCache(searchId)
				.orElseThrow(() -> new MissingSearchCriteriaException(messageHelper.getMessage("Niepoprawne_kryteria_wyszukiwania")));
		List<AdvanceSearchResultColumnDto> searchResultsColumns = searchModelToColumnMapper.map(searchFormModel);
		Stream<AdvanceProcessSearchResultsRow> searchResultsDtoStream;
		
		if (id == null) {
			Stream<AdvanceSearchResult> searchResultsStream = advanceProcessSearchService.streamSearchView(searchFormModel, viewId, userName, 0, SpreadsheetVersion.EXCEL2007.getMaxRows() - 1, sortBy, sortDirection, true, arrayResultsInOneRow);
			Stream<AdvanceProcessSearchResultsRow> convertedSearchResultStream = advanceProcessSearchResultConverter.convert(searchResultsStream);
			
			searchResultsDtoStream = exportDtoToSearchResultsRowMapper.getExportResultsWithSanitizedVariables(viewId, convertedSearchResultStream, searchResultsColumns);
		} else {

			List<AdvanceProcessSearchResultsRow> cachedResults = getCachedResults(viewId, id, searchResultsColumns);

			searchResultsDtoStream = cachedResults.stream();

			if (!arrayResultsInOneRow) {
				// This branch runs only when arrayResultsInOneRow is false, so the literal false
				// below passes the same value.
				Stream<AdvanceSearchResult> searchResultsStream = advanceProcessSearchService.streamSearchView(
						searchFormModel, viewId,
						userName,
						0,
						SpreadsheetVersion.EXCEL2007.getMaxRows() - 1,
						sortBy, sortDirection, true, false);
				Stream<AdvanceProcessSearchResultsRow> convertedSearchResultStream = advanceProcessSearchResultConverter.convert(searchResultsStream);

				Stream<AdvanceProcessSearchResultsRow> sanitizedSearchResultsStream = exportDtoToSearchResultsRowMapper.getExportResultsWithSanitizedVariables(viewId, convertedSearchResultStream, searchResultsColumns);
				// wziecie wszystkich wynikow i znalezienie na rozwinietej liscie tych ktorych zaznaczono
				searchResultsDtoStream = sanitizedSearchResultsStream.filter(
						searchResult -> cachedResults.stream().anyMatch(
								cachedResult -> isSearchResultInCachedResults(cachedResult, searchResult)));
			}
		}
		
		// The view is looked up after the data stream is built; an unknown view id still fails
		// before doExport writes anything.
		ViewDto view = viewService.getView(viewId);
		String exportTitle = String.format("%s: %s", messageHelper.getMessage("Nazwa_widoku"), view.getTranslatedName());
		doExport(response, extension, searchResultsColumns, searchResultsDtoStream, exportTitle);
	}

	/**
	 * Public endpoint that exports a saved view without a cached searchId: the form comes from the
	 * view definition, the results are streamed up to the row cap, sanitized for the view and
	 * written under the view's name.
	 */
	@io.swagger.annotations.ApiOperation(value = "Export search results from a view",
			notes = "Exports the results of a given view into the specified file format",
			tags = "views")
	@GetMapping("/view/{viewId}/export/{extension}")
	@ResponseBody
	public void exportFromView(final HttpServletResponse response,
			@io.swagger.annotations.ApiParam(value = "ID of the view to export", required = true) @PathVariable final Long viewId,
			@io.swagger.annotations.ApiParam(value = "File extension to export the results as "
							+ "(pdf, xlsx, csv)", required = true) @PathVariable final String extension,
			@io.swagger.annotations.ApiParam("Should array variables be exported in one row")
					@RequestParam(required = false) final boolean arrayResultsInOneRow,
			@io.swagger.annotations.ApiParam("Column name by which results should be sorted")
					@RequestParam(required = false) final String sortBy,
			@io.swagger.annotations.ApiParam(value = "Sort direction (ASC or DESC)", defaultValue = "ASC")
					@RequestParam(required = false,
							defaultValue = "ASC") final SortDirection sortDirection)
			throws IOException,
			NoPermissionToProcessException,
			NoPermissionException,
			ViewDoesNotExistException {

		final String userName = SessionUtils.getLoggedUserName();
		// Builds the form from the view itself, since there is no searchId to look up.
		final SearchFormModelDto searchFormModel = getSearchFormModel(viewId.longValue());
		final List<AdvanceSearchResultColumnDto> searchResultsColumns = searchModelToColumnMapper.map(searchFormModel);

		final Stream<AdvanceSearchResult> searchResultsStream = advanceProcessSearchService.streamSearchView(searchFormModel, viewId,
						userName,
						0,
						SpreadsheetVersion.EXCEL2007.getMaxRows() - 1,
						sortBy,
						sortDirection,
						true,
						arrayResultsInOneRow);
		final Stream<AdvanceProcessSearchResultsRow> convertedSearchResultStream = advanceProcessSearchResultConverter.convert(searchResultsStream);
		final Stream<AdvanceProcessSearchResultsRow> searchResultsDtoStream = exportDtoToSearchResultsRowMapper.getExportResultsWithSanitizedVariables(viewId, convertedSearchResultStream, searchResultsColumns);

		final ViewDto view = viewService.getView(viewId);
		final String exportTitle = String.format("%s: %s", messageHelper.getMessage("Nazwa_widoku"), view.getTranslatedName());
		doExport(response, extension, searchResultsColumns, searchResultsDtoStream, exportTitle);
	}
	
	/**
	 * Takes the search form of a saved view: parses the JSON stored on the view when there is one,
	 * otherwise maps the view's rows from the search-variable table into a form.
	 */
	private SearchFormModelDto getSearchFormModel(long viewId) throws ViewDoesNotExistException, JsonProcessingException {
		ViewDto userSearchView = viewService.getUserSearchView(String.valueOf(viewId));
		String viewSearchFormModel = userSearchView.getSearchFormModel();
		SearchFormModelDto searchFormModel;
		if (viewSearchFormModel != null) {
			searchFormModel = searchFormBuilder.buildSearchFormModelWithTypeInfo(viewSearchFormModel);
		} else {
			List<AdvanceSearchVariableTable> searchVariablesForView = advanceProcessSearchDBHelper.getSearchVariablesForView(viewId);
			searchFormModel = viewVariablesToSearchModelMapper.map(searchVariablesForView);
		}
		return searchFormModel; 
	}
	
	/**
	 * Writes the export straight to the response. Each search column except "documentExtraColumn"
	 * becomes an export column whose value is found by column id among the row's values. A row
	 * with no value for a column makes findFirst().get() throw during the export. The stream is
	 * consumed here, so a stream can be exported only once.
	 */
	private void doExport(HttpServletResponse response, String extension, List<AdvanceSearchResultColumnDto> searchResultsColumns, Stream<AdvanceProcessSearchResultsRow> searchResults, String exportTitle) throws IOException {
		List<StreamExportColumn<AdvanceProcessSearchResultsRow>> columns = new ArrayList<>();
		searchResultsColumns.stream()
			.filter(column -> !column.getId().equals("documentExtraColumn"))
			.forEach(column -> {
				StreamExportColumn<AdvanceProcessSearchResultsRow> exportColumn = StreamExportColumn.<AdvanceProcessSearchResultsRow>builder()
					.name(column.getColumnHeader())
					.type(column.getVariableType())
					.valueMapper(
						row -> row.getValues()
							.stream()
							.filter(value -> value.getColumnId().equals(column.getId()))
							.findFirst()
							.get()
							.getValue()
					)
				.build();
				columns.add(exportColumn);
			});
		
		StreamExportModel<AdvanceProcessSearchResultsRow> model = StreamExportModel.<AdvanceProcessSearchResultsRow>builder()
			.title(exportTitle)
			.columns(columns)
			.dataStream(searchResults)
			.build();
		
		// The path extension is upper-cased and must match an ExportExtension constant name;
		// anything else throws IllegalArgumentException before a header is written.
		ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
		
		response.setContentType("application/octet-stream");
		// The download is always named "export" plus the extension that the enum maps to.
		response.setHeader("Content-Disposition", "attachment; filename=\"export." + extensionEnum.getExtension() + "\"");
		// System setting passed to the export service along with the model.
		boolean checkTextAsNumber = systemProperties
				.getBoolean(CHECK_TEXT_AS_NUMBER_IN_ADVANCE_SEARCH_EXPORT);
		exportService.export(model, extensionEnum, response.getOutputStream(), checkTextAsNumber);
	}
	
	/**
	 * Maps the posted DTOs to result rows, stores them, and builds a URI of the current path and
	 * query plus the id. For example "/…/export/xlsx?sortBy=a" becomes
	 * "/…/export/xlsx?sortBy=a&id=<uuid>", and with no query the id becomes the only parameter.
	 */
	private URI getRedirectUri(HttpServletRequest request, List<SearchResultsRowExportDto> searchResultsExportDto) {
		List<AdvanceProcessSearchResultsRow> searchResults = searchResultsExportDto.stream()
			.map(searchResult -> exportDtoToSearchResultsRowMapper.map(searchResult))
			.collect(Collectors.toList());
		
		UUID id = exportCache.putDto(searchResults);
		
		String fullRequestUri = request.getQueryString() != null 
				? String.format("%s?%s&id=%s", request.getRequestURI(), request.getQueryString(), id)
				: String.format("%s?id=%s", request.getRequestURI(), id);
		
		return URI.create(fullRequestUri);
	}
	
	/**
	 * Returns the stored rows once: the entry is invalidated right after reading, and the rows are
	 * passed through the view's variable sanitizing. A null viewId is passed on unchanged for
	 * plain searches.
	 */
	private List<AdvanceProcessSearchResultsRow> getCachedResults(Long viewId, UUID id, List<AdvanceSearchResultColumnDto> columns) {
		List<AdvanceProcessSearchResultsRow> resultsToExport = exportCache.<AdvanceProcessSearchResultsRow> getDtoList(id, AdvanceProcessSearchResultsRow.class)
				.orElseThrow();
		exportCache.invalidate(id);

		return exportDtoToSearchResultsRowMapper.getExportResultsWithSanitizedVariables(viewId, resultsToExport, columns);
	}
	
	/**
	 * Must be called before the "all found" bulk endpoints. It runs the search sorted by processId
	 * from row 0, with the configured result-window size as the limit, and stores the set of
	 * process/activity pairs of the returned rows under searchId. It returns the full total, which
	 * can be larger than the number of stored pairs when the total exceeds that limit.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody @RequestMapping(value = "/cache/{searchId}", method = RequestMethod.POST)
	public long cacheFoundProcesses(@PathVariable String searchId) {
		SearchFormModelDto searchFormModel = searchFormCache.getSearchFormFromCache(searchId)
			.orElseThrow(() -> new MissingSearchCriteriaException(messageHelper.getMessage("Niepoprawne_kryteria_wyszukiwania")));

		String userName = SessionUtils.getLoggedUserName();
		// The long property is narrowed to int for the search limit.
		int limit = systemProperties.getLong(ELASTIC_MAX_RESULT_WINDOW).intValue();
		CountedResult<AdvanceSearchResult> searchResults = advanceProcessSearchService.search(searchFormModel, userName, 0, limit, "processId", SortDirection.ASC, false);
		long count = searchResults.getTotal();
		AdvanceProcessSearchResults searchResultsDto = advanceProcessSearchResultConverter.convert(searchResults);
		searchResultMetaCache.cache(searchId, searchResultsDto.getData().stream()
			.map(row -> new SearchResultMeta(row.getProcessId(), row.getActivityId()))
			.collect(Collectors.toSet())
		);
		return count;
	}
	
	/**
	 * Aborts every process stored by cacheFoundProcesses. It registers a cancellation handler so
	 * cancelBulkProcessOperation can stop it, audits the result, and unregisters the handler in
	 * finally. A cancelled run is audited as failed with a "cancelled" parameter and answered with
	 * a WARN message. The stored pairs are removed after a cancelled or finished run but kept when
	 * a ServiceException escapes.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody @RequestMapping(value = "processes/abort/{searchId}", method = RequestMethod.PATCH)
	public RestResponse abortAllFoundProcesses(@PathVariable String searchId, @RequestParam(required = false) Long viewId) {
		String userName = SessionUtils.getLoggedUserName();
		ManualAuditBuilder auditBuilder = ManualAuditBuilder.getInstance()
			.type(AuditTypes.AUDIT_ABORT_PROCESSES)
			.username(userName);
		// The view name is the operation source in the audit and in the helper call; without a
		// view it is an empty string.
		String operationSource = viewId != null ? viewService.getView(viewId).getName() : "";

		// amount starts as null and is set from the stored set once it has been read.
		Map<String, Object> auditParams = buildProcessesOperationAuditParams(viewId, null, operationSource);
		BulkProcessOperationCancellationHandler cancellationHandler = null;

		try {
			Set<String> cachedProcesses = searchResultMetaCache.getCachedProcesses(searchId);
			auditParams.put("amount", cachedProcesses.size());
			putProcessIdsAuditParam(auditParams, cachedProcesses);

			log.info("Rozpoczęcie grupowego anulowania procesów. Liczba procesów: {}", cachedProcesses.size());
			cancellationHandler = registerBulkOperationCancellation(searchId);

			BulkProcessOperationResult result = advanceProcessSearchGroupOperationsHelper.abortProcesses(cachedProcesses, userName, operationSource, cancellationHandler);
			// After the run, the processId parameter is replaced by the ids actually attempted,
			// unless that list is empty.
			putProcessIdsAuditParam(auditParams, result.attemptedProcessIds());

			if (result.cancelled()) {
				auditParams.put("cancelled", "Tak");
				auditBuilder.params(auditParams)
					.success(false)
					.build()
					.log();
				searchResultMetaCache.removeFromCache(searchId);
				return new RestResponse(buildInterruptedBulkOperationMessage(result), ResponseMessageLevel.WARN);
			}

			// A finished run is audited as successful even when some processes could not be
			// aborted; the message reports both counts.
			String message = buildBulkOperationMessage(result.plannedCount(), result.successfulCount(),
				"Liczba_anulowanych_procesow", "Nie_mozna_anulowac");
			auditBuilder.params(auditParams)
				.success(true)
				.build()
				.log();
			searchResultMetaCache.removeFromCache(searchId);

			return new RestResponse(message, ResponseMessageLevel.SUCCESS);
		}
		catch (ServiceException e) {
			auditBuilder.params(auditParams)
				.success(false)
				.build()
				.log();
			throw e;
		}
		finally {
			if (cancellationHandler != null) {
				bulkProcessOperationCancellationRegistry.unregister(searchId, cancellationHandler);
			}
		}
	}

	/**
	 * Aborts the processes listed in the body, with the same cancellation, audit and message
	 * handling as abortAllFoundProcesses. Duplicates are dropped by the HashSet before the run,
	 * while the audited amount is the list size. The stored result pairs are not touched.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody @RequestMapping(value = "processes/abort/selected", method = RequestMethod.PATCH)
	public RestResponse abortSelectedProcesses(@RequestParam String searchId,
				@RequestParam(required = false) Long viewId, @RequestBody List<String> processes) {
		String userName = SessionUtils.getLoggedUserName();
		ManualAuditBuilder auditBuilder = ManualAuditBuilder.getInstance()
			.type(AuditTypes.AUDIT_ABORT_PROCESSES)
			.username(userName);
		String operationSource = viewId != null ? viewService.getView(viewId).getName() : "";

		Map<String, Object> auditParams = buildProcessesOperationAuditParams(viewId, (long) processes.size(), operationSource);
		putProcessIdsAuditParam(auditParams, processes);
		BulkProcessOperationCancellationHandler cancellationHandler = null;

		try {
			log.info("Rozpoczęcie grupowego anulowania zaznaczonych procesów. Liczba procesów: {}", processes.size());
			cancellationHandler = registerBulkOperationCancellation(searchId);

			BulkProcessOperationResult result = advanceProcessSearchGroupOperationsHelper.abortProcesses(new HashSet<>(processes), userName, operationSource, cancellationHandler);
			putProcessIdsAuditParam(auditParams, result.attemptedProcessIds());

			if (result.cancelled()) {
				auditParams.put("cancelled", "Tak");
				auditBuilder.params(auditParams)
					.success(false)
					.build()
					.log();
				return new RestResponse(buildInterruptedBulkOperationMessage(result), ResponseMessageLevel.WARN);
			}

			String message = buildBulkOperationMessage(result.plannedCount(), result.successfulCount(),
				"Liczba_anulowanych_procesow", "Nie_mozna_anulowac");
			auditBuilder.params(auditParams)
				.success(true)
				.build()
				.log();

			return new RestResponse(message, ResponseMessageLevel.SUCCESS);
		}
		catch (ServiceException e) {
			auditBuilder.params(auditParams)
				.success(false)
				.build()
				.log();
			throw e;
		}
		finally {
			if (cancellationHandler != null) {
				bulkProcessOperationCancellationRegistry.unregister(searchId, cancellationHandler);
			}
		}
	}

	/**
	 * Deletes every process stored by cacheFoundProcesses, with the same cancellation, cache
	 * clean-up and error handling as abortAllFoundProcesses. Unlike abort, the audit is marked
	 * successful only when every planned process was deleted.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody @RequestMapping(value = "processes/delete/{searchId}", method = RequestMethod.PATCH)
	public RestResponse deleteAllFoundProcesses(@PathVariable String searchId, @RequestParam(required = false) Long viewId) {
		String userName = SessionUtils.getLoggedUserName();
		ManualAuditBuilder auditBuilder = ManualAuditBuilder.getInstance()
			.type(AuditTypes.AUDIT_DELETE_PROCESSES)
			.username(userName);
		String operationSource = viewId != null ? viewService.getView(viewId).getName() : "";

		Map<String, Object> auditParams = buildProcessesOperationAuditParams(viewId, null, operationSource);
		BulkProcessOperationCancellationHandler cancellationHandler = null;

		try {
			Set<String> cachedProcesses = searchResultMetaCache.getCachedProcesses(searchId);
			auditParams.put("amount", cachedProcesses.size());
			putProcessIdsAuditParam(auditParams, cachedProcesses);

			log.info("Rozpoczęcie grupowego usuwania procesów. Liczba procesów: {}", cachedProcesses.size());
			cancellationHandler = registerBulkOperationCancellation(searchId);

			BulkProcessOperationResult result = advanceProcessSearchGroupOperationsHelper.deleteProcesses(cachedProcesses, userName, operationSource, cancellationHandler);
			putProcessIdsAuditParam(auditParams, result.attemptedProcessIds());

			if (result.cancelled()) {
				auditParams.put("cancelled", "Tak");
				auditBuilder.success(false)
					.params(auditParams)
					.build()
					.log();
				searchResultMetaCache.removeFromCache(searchId);
				return new RestResponse(buildInterruptedBulkOperationMessage(result), ResponseMessageLevel.WARN);
			}

			String message = buildBulkOperationMessage(result.plannedCount(), result.successfulCount(),
				"Liczba_usunietych_procesow", "Nie_mozna_usunac");

			// A partial deletion is audited as failed but still answered at SUCCESS level with
			// both counts in the message.
			if (result.successfulCount() != result.plannedCount()) {
				auditBuilder.success(false)
					.params(auditParams)
					.build()
					.log();
			} else {
				auditBuilder.success(true)
					.params(auditParams)
					.build()
					.log();
			}
			searchResultMetaCache.removeFromCache(searchId);

			return new RestResponse(message, ResponseMessageLevel.SUCCESS);
		}
		catch (ServiceException e) {
			auditBuilder.params(auditParams)
				.success(false)
				.build()
				.log();
			throw e;
		}
		finally {
			if (cancellationHandler != null) {
				bulkProcessOperationCancellationRegistry.unregister(searchId, cancellationHandler);
			}
		}
	}

	/**
	 * Deletes the processes listed in the body; the selected-list counterpart of
	 * deleteAllFoundProcesses, with duplicates dropped before the run and the stored pairs
	 * untouched.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody @RequestMapping(value = "processes/delete/selected", method = RequestMethod.PATCH)
	public RestResponse deleteSelectedProcesses(@RequestParam String searchId,
											@RequestParam(required = false) Long viewId, @RequestBody List<String> processes) {
		String userName = SessionUtils.getLoggedUserName();
		ManualAuditBuilder auditBuilder = ManualAuditBuilder.getInstance()
			.type(AuditTypes.AUDIT_DELETE_PROCESSES)
			.username(userName);
		String operationSource = viewId != null ? viewService.getView(viewId).getName() : "";

		Map<String, Object> auditParams = buildProcessesOperationAuditParams(viewId, (long) processes.size(), operationSource);
		putProcessIdsAuditParam(auditParams, processes);
		BulkProcessOperationCancellationHandler cancellationHandler = null;

		try {
			log.info("Rozpoczęcie grupowego usuwania zaznaczonych procesów. Liczba procesów: {}", processes.size());
			cancellationHandler = registerBulkOperationCancellation(searchId);

			BulkProcessOperationResult result = advanceProcessSearchGroupOperationsHelper.deleteProcesses(new HashSet<>(processes), userName, operationSource, cancellationHandler);
			putProcessIdsAuditParam(auditParams, result.attemptedProcessIds());

			if (result.cancelled()) {
				auditParams.put("cancelled", "Tak");
				auditBuilder.success(false)
					.params(auditParams)
					.build()
					.log();
				return new RestResponse(buildInterruptedBulkOperationMessage(result), ResponseMessageLevel.WARN);
			}

			String message = buildBulkOperationMessage(result.plannedCount(), result.successfulCount(),
				"Liczba_usunietych_procesow", "Nie_mozna_usunac");

			if (result.successfulCount() != result.plannedCount()) {
				auditBuilder.success(false)
					.params(auditParams)
					.build()
					.log();
			} else {
				auditBuilder.success(true)
					.params(auditParams)
					.build()
					.log();
			}

			return new RestResponse(message, ResponseMessageLevel.SUCCESS);
		}
		catch (ServiceException e) {
			auditBuilder.params(auditParams)
				.success(false)
				.build()
				.log();
			throw e;
		}
		finally {
			if (cancellationHandler != null) {
				bulkProcessOperationCancellationRegistry.unregister(searchId, cancellationHandler);
			}
		}
	}
	
	/**
	 * Suspends every activity stored by cacheFoundProcesses. It has no cancellation handler, and
	 * the audit records a start time. The audit is successful only when the suspended count equals
	 * the number of stored pairs. The stored pairs are removed after a finished run but kept when
	 * a ServiceException escapes.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody @RequestMapping(value = "activities/suspend/{searchId}", method = RequestMethod.PATCH)
	public RestResponse suspendAllFoundActivities(@PathVariable String searchId, @RequestParam(required = false) Long viewId) {	
		String userName = SessionUtils.getLoggedUserName();
		ManualAuditBuilder auditBuilder = ManualAuditBuilder.getInstance()
			.type(AuditTypes.AUDIT_SUSPEND_ACTIVITIES)
			.started(new Date())
			.username(userName);
		String operationSource = viewId != null ? viewService.getView(viewId).getName() : "";

		Map<String, Object> auditParams = buildProcessesOperationAuditParams(viewId, null, operationSource);
		
		try {
			Set<SearchResultMeta> cachedSearchMetas = searchResultMetaCache.getCachedSearchMeta(searchId);
			auditParams.put("amount", cachedSearchMetas.size());
			long suspendedActivitiesCount = advanceProcessSearchGroupOperationsHelper.suspendActivities(cachedSearchMetas, userName, operationSource);

			// The stored set's size is the planned total, so the failure part shows how many
			// stored pairs were not suspended.
			String message = buildBulkOperationMessage(cachedSearchMetas.size(), suspendedActivitiesCount,
				"Liczba_zawieszonych_zadan", "Nie_mozna_zawiesic");

			if (suspendedActivitiesCount != cachedSearchMetas.size()) {
				auditBuilder.success(false)
					.params(auditParams)
					.build()
					.log();
			} else {
				auditBuilder.success(true)
					.params(auditParams)
					.build()
					.log();
			}

			searchResultMetaCache.removeFromCache(searchId);
			return new RestResponse(message, ResponseMessageLevel.SUCCESS);
        }
		catch(ServiceException e)
		{
			auditBuilder.success(false)
					.params(auditParams)
					.build()
					.log();
            throw e;
        } 
	}
	
	/**
	 * Suspends the activities listed in the body. The audit parameters are set on the builder
	 * once, before the run, so no parameters are added later. The message and audit compare the
	 * suspended count with the list size.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody @RequestMapping(value = "activities/suspend/selected", method = RequestMethod.PATCH)
	public RestResponse suspendSelectedActivities(@RequestParam(required = false) Long viewId, @RequestBody List<SearchResultMeta> searchResultMetas) {	
		String userName = SessionUtils.getLoggedUserName();
		ManualAuditBuilder auditBuilder = ManualAuditBuilder.getInstance()
			.type(AuditTypes.AUDIT_SUSPEND_ACTIVITIES)
			.started(new Date())
			.username(userName);
		String operationSource = viewId != null ? viewService.getView(viewId).getName() : "";

		auditBuilder.params(buildProcessesOperationAuditParams(viewId, (long) searchResultMetas.size(), operationSource));
		
		try {
			
			long suspendedActivitiesCount = advanceProcessSearchGroupOperationsHelper.suspendActivities(new HashSet<>(searchResultMetas), userName, operationSource);
			
			String message = buildBulkOperationMessage(searchResultMetas.size(), suspendedActivitiesCount,
				"Liczba_zawieszonych_zadan", "Nie_mozna_zawiesic");

			if (suspendedActivitiesCount != searchResultMetas.size()) {
				auditBuilder.success(false)
					.build()
					.log();
			} else {
				auditBuilder.success(true)
					.build()
					.log();
			}

			return new RestResponse(message, ResponseMessageLevel.SUCCESS);
        }
		catch(ServiceException e)
		{
			auditBuilder.success(false)
					.build()
					.log();
            throw e;
        } 
	}
	
	/**
	 * Resumes every activity stored by cacheFoundProcesses. Unlike suspend, the stored pairs are
	 * removed before the audit is written, but still only after the resume call returns.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody @RequestMapping(value = "activities/resume/{searchId}", method = RequestMethod.PATCH)
	public RestResponse resumeAllFoundActivities(@PathVariable String searchId, @RequestParam(required = false) Long viewId) { 
		String userName = SessionUtils.getLoggedUserName();
		ManualAuditBuilder auditBuilder = ManualAuditBuilder.getInstance()
			.type(AuditTypes.AUDIT_RESUME_ACTIVITIES)
			.started(new Date())
			.username(userName);
		String operationSource = viewId != null ? viewService.getView(viewId).getName() : "";

		Map<String, Object> auditParams = buildProcessesOperationAuditParams(viewId, null, operationSource);
		
		try {
			Set<SearchResultMeta> cachedSearchMetas = searchResultMetaCache.getCachedSearchMeta(searchId);
			auditParams.put("amount", cachedSearchMetas.size());
			long resumedActivitiesCount = advanceProcessSearchGroupOperationsHelper.resumeActivities(cachedSearchMetas, userName, operationSource);
			
			String message = buildBulkOperationMessage(cachedSearchMetas.size(), resumedActivitiesCount,
				"Liczba_przywroconych_zadan", "Nie_mozna_przywrocic");

			searchResultMetaCache.removeFromCache(searchId);

			if (resumedActivitiesCount != cachedSearchMetas.size()) {
				auditBuilder.success(false)
					.params(auditParams)
					.build()
					.log();
			} else {
				auditBuilder.success(true)
					.params(auditParams)
					.build()
					.log();
			}

			return new RestResponse(message, ResponseMessageLevel.SUCCESS);
        }
		catch(ServiceException e)
		{
			auditBuilder.success(false)
					.params(auditParams)
					.build()
					.log();
            throw e;
		}
	}
	
	/**
	 * Resumes the activities listed in the body; the selected-list counterpart of
	 * resumeAllFoundActivities, with the same audit rule: successful only when every listed
	 * activity was resumed.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody @RequestMapping(value = "activities/resume/selected", method = RequestMethod.PATCH)
	public RestResponse resumeSelectedActivities(@RequestParam(required = false) Long viewId, @RequestBody List<SearchResultMeta> searchResultMetas) { 
		String userName = SessionUtils.getLoggedUserName();
		ManualAuditBuilder auditBuilder = ManualAuditBuilder.getInstance()
			.type(AuditTypes.AUDIT_RESUME_ACTIVITIES)
			.started(new Date())
			.username(userName);
		String operationSource = viewId != null ? viewService.getView(viewId).getName() : "";

		auditBuilder.params(buildProcessesOperationAuditParams(viewId, (long) searchResultMetas.size(), operationSource));
		
		try {
			
			long resumedActivitiesCount = advanceProcessSearchGroupOperationsHelper.resumeActivities(new HashSet<>(searchResultMetas), userName, operationSource);
			
			String message = buildBulkOperationMessage(searchResultMetas.size(), resumedActivitiesCount,
				"Liczba_przywroconych_zadan", "Nie_mozna_przywrocic");

			if (resumedActivitiesCount != searchResultMetas.size()) {
				auditBuilder.success(false)
					.build()
					.log();
			} else {
				auditBuilder.success(true)
					.build()
					.log();
			}

			return new RestResponse(message, ResponseMessageLevel.SUCCESS);	
        } 
		catch(ServiceException e)
		{
			auditBuilder.success(false)
					.build()
					.log();
            throw e;
		}
	}
	
	/**
	 * Accepts every stored activity with the named action. Pairs are first validated for the
	 * action and user, then the validated ones are accepted. The audit is marked successful
	 * whenever no exception occurs, and partial acceptance is signalled only by WARN level. Any
	 * exception, including one from an empty stored set at get(0), is audited as failed and
	 * rethrown as AcceptanceException, which becomes HTTP 500.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody @RequestMapping(value = "activities/accept/{searchId}", method = RequestMethod.PATCH)
	public RestResponse acceptAllFoundActivities(@PathVariable String searchId, 
				@RequestParam(required = false) String actionName, @RequestParam(required = false) Long viewId )
					throws AcceptanceException {
		String userName = SessionUtils.getLoggedUserName();
		
		ManualAuditBuilder auditBuilder = ManualAuditBuilder.getInstance()
			.type(AuditTypes.AUDIT_ACCEPT_MANY_ACTIVITIES)
			.started(new Date())
			.username(userName);

		Map<String, Object> auditParams = new HashMap<>();
		
		auditParams.put("acceptButtonActionName", actionName);
		auditParams.put("acceptFromAllPages", "TRUE");
		auditParams.put("viewId", viewId);
				
		try {
			
			List<SearchResultMeta> cachedSearchMetas = new ArrayList<>(searchResultMetaCache.getCachedSearchMeta(searchId));

			// Only the first pair goes into the audit, as "processId;activityId"; since a set is
			// copied, which pair counts as first depends on the set's iteration order.
			SearchResultMeta firstRow = cachedSearchMetas.get(0);
			String processActivityId = firstRow.getProcessId() + ';' + firstRow.getActivityId();			
			
			auditParams.put("processActivityIds", processActivityId);
			
			List<SearchResultMeta> validatedCachedSearchMetas = advanceProcessSearchValidationHelper.performActivityValidation(actionName, cachedSearchMetas, userName);
			long acceptedActivitiesCount = advanceProcessSearchGroupOperationsHelper.acceptActivities(validatedCachedSearchMetas, userName, actionName, true);
			
			auditParams.put("numberOfAcceptedTasks", acceptedActivitiesCount);
			
			// The planned total is the stored count before validation, so pairs rejected by
			// validation count as not accepted.
			String message = buildBulkOperationMessage(cachedSearchMetas.size(), acceptedActivitiesCount,
				"Liczba_zaakceptowanych_zadan", "Nie_mozna_zaakceptowac");

			auditBuilder.params(auditParams)
				.success(true)
				.build()
				.log();

			// Reached only after a successful run; on failure the stored pairs stay.
			searchResultMetaCache.removeFromCache(searchId);
			return new RestResponse(
				message,
				cachedSearchMetas.size() != acceptedActivitiesCount
					? ResponseMessageLevel.WARN
					: ResponseMessageLevel.SUCCESS
			);
		} catch (Exception e) {
			auditBuilder
				.params(auditParams)
				.success(false)
				.build()
				.log();
			throw new AcceptanceException(messageHelper.getMessage("Wystapil_blad_podczas_grupowej_akceptacji_zadan", new Object[] {e}));
		}
	}
	
	/**
	 * Accepts the activities listed in the body, with the same validation, audit and error
	 * handling as acceptAllFoundActivities; the audit marks the request as not covering all pages.
	 * An empty list fails at get(0) and ends as AcceptanceException.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody @RequestMapping(value = "activities/accept/selected", method = RequestMethod.PATCH)
	public RestResponse acceptSelectedFoundActivities(@RequestParam(required = false) String actionName, @RequestBody List<SearchResultMeta> searchResultMetas, @RequestParam(required = false) Long viewId) throws AcceptanceException {
		String userName = SessionUtils.getLoggedUserName();
		
		ManualAuditBuilder auditBuilder = ManualAuditBuilder.getInstance()
			.type(AuditTypes.AUDIT_ACCEPT_MANY_ACTIVITIES)
			.started(new Date())
			.username(userName);

		Map<String, Object> auditParams = new HashMap<>();
		
		auditParams.put("acceptButtonActionName", actionName);
		auditParams.put("acceptFromAllPages", "FALSE");
		auditParams.put("viewId", viewId);	
		
		try {
			
			SearchResultMeta firstRow = searchResultMetas.get(0);
			String processActivityId = firstRow.getProcessId() + ';' + firstRow.getActivityId();
			
			auditParams.put("processActivityIds", processActivityId);
			
			List<SearchResultMeta> validatedSearchResultMetas = advanceProcessSearchValidationHelper.performActivityValidation(actionName, searchResultMetas, userName);
			long acceptedActivitiesCount = advanceProcessSearchGroupOperationsHelper.acceptActivities(new ArrayList<>(validatedSearchResultMetas), userName, actionName, true);
		
			auditParams.put("numberOfAcceptedTasks", acceptedActivitiesCount);
			
			String message = buildBulkOperationMessage(searchResultMetas.size(), acceptedActivitiesCount,
				"Liczba_zaakceptowanych_zadan", "Nie_mozna_zaakceptowac");

			auditBuilder.params(auditParams)
				.success(true)
				.build()
				.log();

			return new RestResponse(
				message,
				searchResultMetas.size() != acceptedActivitiesCount
					? ResponseMessageLevel.WARN
					: ResponseMessageLevel.SUCCESS
			);
        } catch (Exception e) {
			auditBuilder.params(auditParams)
				.success(false)
				.build()
				.log();
			throw new AcceptanceException(messageHelper.getMessage("Wystapil_blad_podczas_grupowej_akceptacji_zadan", new Object[] {e}));
		}
	}
	
	/**
	 * Writes an audit entry for a search or view run that the client reports. With a non-blank
	 * viewId it logs a view run; otherwise a search, adding whether it was an activity search only
	 * when success is true, which reads the cached form. startDate uses the same pattern that
	 * cacheSearchForm formats. With gadget=true the entry is built but not logged.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody @RequestMapping(value = "/audit", method = RequestMethod.POST)	
	public void audit(@RequestParam(required = false) String searchId,
					  @RequestParam(required = false) String viewId,
					  @RequestParam Boolean success,
					  @RequestParam @DateTimeFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ") Date startDate,
					  @RequestParam(required = false) boolean gadget) {
		
		ManualAuditBuilder manualAuditBuilder = ManualAuditBuilder.getInstance()
			.username(SessionUtils.getLoggedUserNameOrUnknown())
			.success(success)
			.started(startDate);
		
		if (StringUtils.isNotBlank(viewId)) {
			manualAuditBuilder.type(AuditTypes.AUDIT_RUN_VIEW);
			manualAuditBuilder.params(ImmutableMap.of("viewId", viewId));
		} else {
			manualAuditBuilder.type(AuditTypes.AUDIT_SEARCH_PROCESSES_OR_ACTIVITIES);
			if (success) {
				SearchFormModelDto searchFormModelDto = searchFormCache.getSearchFormFromCache(searchId).get();
				boolean isActivitySearch = advanceProcessSearchHelper.isActivitySearch(searchFormModelDto);
				manualAuditBuilder.params(ImmutableMap.of("isActivitySearch", isActivitySearch));
			}
		}
		
		if (!gadget) {
			manualAuditBuilder.build().log();
		}
	}
	
	/**
	 * Reads the cached item through the caller's session; an absent entry makes get() throw.
	 */
	@ApiOperation(value = "", hidden = true)
	@GetMapping(value = "form/cache")
	@ResponseBody
	public SearchFormCachedItem getSearchForm(final @RequestParam String searchId, final HttpSession httpSession) {					
		Optional<SearchFormCachedItem> searchFormCachedItem = searchFormCache.getValueFromCache(httpSession, searchId);				
		return searchFormCachedItem.get();
	}
	
	
	/**
	 * Stores the posted form only when overrideCache is true, and returns the current time
	 * formatted with the /audit date pattern for the client to send back as startDate. Any
	 * exception while storing gives renderResults=false with a fresh timestamp instead of an error
	 * response.
	 */
	@ApiOperation(value = "", hidden = true)
	@PostMapping(value = "form/cache")
	@ResponseBody
	public SearchFormCacheResult cacheSearchForm(final @RequestParam String searchId, final @RequestParam boolean overrideCache, final @RequestBody SearchFormCachedItem searchFormCachedItem, final HttpSession httpSession) {
		try {
			if (overrideCache) {
				searchFormCache.cacheSearchForm(httpSession, searchId, searchFormCachedItem);
			}		
			String auditStartDate = getFormattedDate(new Date());
			
			return new SearchFormCacheResult(auditStartDate, true);
		} catch (Exception e) {
			return new SearchFormCacheResult(getFormattedDate(new Date()), false);
		}
	}
	
	/**
	 * Returns the highlighting rules stored with the form, in their encoded form, without mapping.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody @RequestMapping("{searchId}/distinctions")
	public List<DistinctionBase64> getCachedDistinctions(@PathVariable String searchId) {
		return searchFormCache.getDistinctionsFromCache(searchId);
	}
	
	/**
	 * Returns the result actions stored with the form.
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody @RequestMapping("{searchId}/searchResultActions")
	public SearchResultActions getCachedSearchResultActions(@PathVariable String searchId) {
		return searchFormCache.getSearchResultActionsFromCache(searchId);
	}
	
	/**
	 * Lists the document class ids used by files of all results that the user may see. Rows with
	 * an activity id go to the activity set and the others to the process set; the union of
	 * classes used by their files is then cut down to the user's classes. Sort field is null with
	 * DESC, since order does not matter here.
	 */
	@ApiOperation(value = "", hidden = true)
	@GetMapping("{searchId}/document/usedClasses")
	public ResponseEntity<List<Long>> getUsedDocumentClassIds(@PathVariable String searchId, @RequestParam(required = false) Long viewId) throws NoPermissionToProcessException, ViewDoesNotExistException, NoPermissionException {
		String userName = SessionUtils.getLoggedUserName();
		SearchFormModelDto searchFormModel = getSearchFormModel(searchId);
		Set<Long> availableDocClassIds = documentClassService.getDocumentClassesForUser(userName, false).stream()
				.map(DocumentClass::getId)
				.collect(Collectors.toSet());
		Set<String> processIds = new HashSet<>();
		Set<String> activityIds = new HashSet<>();
		// try-with-resources closes the result stream even if collecting fails.
		try (Stream<AdvanceSearchResult> searchResults = getStreamSearchResult(searchFormModel, viewId, null, SortDirection.DESC)) {
			searchResults.forEach(result -> {
				if (result.getActivityId() != null) {
					activityIds.add(result.getActivityId());
				} else {
					processIds.add(result.getProcessId());
				}
			});
		}
		Set<Long> usedDocClassIds = new HashSet<>();
		usedDocClassIds.addAll(fileFinder.getDistinctDocClassIdsForProcesses(processIds));
		usedDocClassIds.addAll(fileFinder.getDistinctDocClassIdsForActivities(activityIds));
		usedDocClassIds.retainAll(availableDocClassIds);
		return ResponseEntity.ok(new ArrayList<>(usedDocClassIds));
	}

	/**
	 * Checks the whole result set: an empty selection means every result counts.
	 */
	@ApiOperation(value = "", hidden = true)
	@GetMapping("{searchId}/document/export")
	public ResponseEntity<Boolean> canExportDocuments(@PathVariable String searchId,
												 @RequestParam(required = false) List<Long> documentClasses,
												 @RequestParam(required = false) Long viewId) throws NoPermissionToProcessException, ViewDoesNotExistException, NoPermissionException {
		return ResponseEntity.ok(canExportDocuments(searchId, documentClasses, viewId, Collections.emptyList()));
	}

	/**
	 * Same check limited to the posted process/activity pairs.
	 */
	@ApiOperation(value = "", hidden = true)
	@PostMapping("{searchId}/document/export")
	public ResponseEntity<Boolean> canExportSelectedDocuments(@PathVariable String searchId,
												 @RequestParam(required = false) List<Long> documentClasses,
												 @RequestParam(required = false) Long viewId,
												 @RequestBody List<SearchResultMeta> selectedResults) throws NoPermissionToProcessException, ViewDoesNotExistException, NoPermissionException {
		return ResponseEntity.ok(canExportDocuments(searchId, documentClasses, viewId, selectedResults));
	}

	/**
	 * First step of a selected-documents download: stores the pairs and returns the download URI
	 * with the id appended to the current query.
	 */
	@ApiOperation(value = "", hidden = true)
	@RequestMapping(value = "{searchId}/document/download", method = RequestMethod.POST)
	public @ResponseBody URI prepareDownloadSelectedDocuments(HttpServletRequest request, @RequestBody List<SearchResultMeta> selectedResults) {
		return getDocumentExportRedirectUri(request, selectedResults);
	}

	/**
	 * Streams a ZIP of the readable documents of the chosen classes from the results, or only the
	 * selected ones when id is given. When exportView is set, the ZIP also gets an "export.xlsx"
	 * listing each result with its document class and ZIP entry name. Headers are set first
	 * because the body is written while results are streamed.
	 */
	@ApiOperation(value = "", hidden = true)
	@GetMapping("{searchId}/document/download")
	public void downloadDocuments(@PathVariable String searchId,
								 @RequestParam(required = false) List<Long> documentClasses,
								 @RequestParam(defaultValue = "false") boolean exportView,
								 @RequestParam(required = false) String sortBy,
								 @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection,
								 @RequestParam(required = false) Long viewId,
								 @RequestParam(required = false) UUID id,
								 HttpServletResponse response) throws Exception {
		response.setContentType("application/zip");
		response.setHeader("Content-Disposition", "attachment; filename=\"export.zip\"");

		String userName = SessionUtils.getLoggedUserName();
		SearchFormModelDto searchFormModel = getSearchFormModel(searchId);
		Set<Long> selectedDocumentClasses = getSelectedDocumentClasses(documentClasses, userName);
		// A null id gives an empty list, which later means all results; a used or unknown id
		// throws.
		List<SearchResultMeta> selectedResults = getCachedSelectedDocumentExportResults(id);

		// Filled with file id → ZIP entry name by the document export and read by the spreadsheet,
		// so the documents must be written first.
		Map<Long, String> fileNames = new HashMap<>();
		try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(response.getOutputStream()))) {
			zos.setLevel(Deflater.DEFAULT_COMPRESSION);
			exportDocumentsToZip(searchFormModel, userName, sortBy, sortDirection, selectedDocumentClasses, exportView, fileNames, zos, viewId, selectedResults);
			if (exportView) {
				exportViewToZip(searchFormModel, userName, sortBy, sortDirection, selectedDocumentClasses, fileNames, zos, viewId, selectedResults);
			}
			// finish writes the ZIP's central directory before try-with-resources closes the
			// response stream.
			zos.finish();
		}
	}

	/**
	 * Returns true as soon as one considered result has a file in a chosen class that the user may
	 * read, and false after the whole stream has been scanned without one.
	 */
	private boolean canExportDocuments(String searchId, List<Long> documentClasses, Long viewId, List<SearchResultMeta> selectedResults) throws NoPermissionToProcessException, ViewDoesNotExistException, NoPermissionException {
		String userName = SessionUtils.getLoggedUserName();
		SearchFormModelDto searchFormModel = getSearchFormModel(searchId);
		Set<Long> selectedDocumentClasses = getSelectedDocumentClasses(documentClasses, userName);
		Set<SearchResultMeta> selectedResultsSet = toSelectedResultsSet(selectedResults);

		try (Stream<AdvanceSearchResult> searchResults = getStreamSearchResult(searchFormModel, viewId, null, SortDirection.DESC)) {
			for (Iterator<AdvanceSearchResult> it = searchResults.iterator(); it.hasNext(); ) {
				AdvanceSearchResult result = it.next();
				if (!isSelectedSearchResult(result, selectedResultsSet)) {
					continue;
				}
				boolean anyFiles = getDocuments(result.getProcessId(), result.getActivityId()).stream()
						.filter(document -> selectedDocumentClasses.contains(document.getDocumentClassId()))
						.map(WfDocument::getFile)
						.map(WfFile::getId)
						.anyMatch(fileId -> Authorization.hasRightsToReadFile(userName, fileId));
				if (anyFiles) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Same URI building as getRedirectUri, but stores the pairs unchanged.
	 */
	private URI getDocumentExportRedirectUri(HttpServletRequest request, List<SearchResultMeta> selectedResults) {
		UUID id = exportCache.putDto(selectedResults);
		String fullRequestUri = request.getQueryString() != null
				? String.format("%s?%s&id=%s", request.getRequestURI(), request.getQueryString(), id)
				: String.format("%s?id=%s", request.getRequestURI(), id);
		return URI.create(fullRequestUri);
	}

	/**
	 * Returns the stored pairs once and drops the entry; null means no selection.
	 */
	private List<SearchResultMeta> getCachedSelectedDocumentExportResults(UUID id) {
		if (id == null) {
			return Collections.emptyList();
		}
		List<SearchResultMeta> selectedResults = exportCache.<SearchResultMeta> getDtoList(id, SearchResultMeta.class)
				.orElseThrow();
		exportCache.invalidate(id);
		return selectedResults;
	}

	/**
	 * Null or empty becomes an empty set, which isSelectedSearchResult treats as everything
	 * selected.
	 */
	private Set<SearchResultMeta> toSelectedResultsSet(List<SearchResultMeta> selectedResults) {
		if (CollectionUtils.isEmpty(selectedResults)) {
			return Collections.emptySet();
		}
		return new HashSet<>(selectedResults);
	}

	/**
	 * An empty set selects every result; otherwise the result's process and activity ids must
	 * match a stored pair.
	 */
	private boolean isSelectedSearchResult(AdvanceSearchResult result, Set<SearchResultMeta> selectedResults) {
		if (CollectionUtils.isEmpty(selectedResults)) {
			return true;
		}
		return selectedResults.contains(new SearchResultMeta(result.getProcessId(), result.getActivityId()));
	}

	/**
	 * Row-DTO overload with the same rule, used while the spreadsheet is built.
	 */
	private boolean isSelectedSearchResult(AdvanceProcessSearchResultsRow result, Set<SearchResultMeta> selectedResults) {
		if (CollectionUtils.isEmpty(selectedResults)) {
			return true;
		}
		return selectedResults.contains(new SearchResultMeta(result.getProcessId(), result.getActivityId()));
	}

	/**
	 * Picks the view or plain streamed search with the same row cap as the exports and both
	 * trailing flags true. The caller owns the stream and must close it.
	 */
	private Stream<AdvanceSearchResult> getStreamSearchResult(SearchFormModelDto searchFormModel, Long viewId, String sortBy, SortDirection sortDirection) throws NoPermissionToProcessException, ViewDoesNotExistException, NoPermissionException {
		String userName = SessionUtils.getLoggedUserName();
		if (viewId != null) {
			return advanceProcessSearchService.streamSearchView(searchFormModel, viewId, userName, 0, SpreadsheetVersion.EXCEL2007.getMaxRows() - 1, sortBy, sortDirection, true, true);
		} else {
			return advanceProcessSearchService.streamSearch(searchFormModel, userName, 0, SpreadsheetVersion.EXCEL2007.getMaxRows() - 1, sortBy, sortDirection, true, true);
		}
	}
	
	/**
	 * Narrows the requested class ids to those the user can access; null or empty means all of
	 * them. For example, user classes {1, 2, 3} with request {2, 5} give {2}.
	 */
	private Set<Long> getSelectedDocumentClasses(List<Long> documentClasses, String userName) {
		List<DocumentClass> documentClassesAvailableToUser = documentClassService.getDocumentClassesForUser(userName, false);

		return documentClassesAvailableToUser.stream()
			.map(DocumentClass::getId)
			.filter(documentClassId -> CollectionUtils.isEmpty(documentClasses) || documentClasses.contains(documentClassId))
			.collect(Collectors.toSet());
	}
	
	/**
	 * Cached form for searchId, or HTTP 400 when none is cached.
	 */
	private SearchFormModelDto getSearchFormModel(String searchId) {
		return searchFormCache.getSearchFormFromCache(searchId)
			.orElseThrow(() -> new MissingSearchCriteriaException(messageHelper.getMessage("Niepoprawne_kryteria_wyszukiwania")));
	}
	
	/**
	 * An activity id selects that activity's documents, otherwise the process's documents;
	 * "documentClass" is passed to both lookups.
	 */
	private List<WfDocument> getDocuments(String processId, String activityId) {
		return activityId != null
				? documentFinder.getDocumentsFromActivity(processId, activityId, "documentClass")
		 		: documentFinder.getDocumentsFromProcess(processId, "documentClass");
	}

	/**
	 * Writes each readable document of the chosen classes from the selected results as one ZIP
	 * entry. A file reached from several results is written once, tracked by id. Every file goes
	 * through the read and download event managers, whose context gives the name, extension and
	 * stream written. Names are made unique within the ZIP.
	 */
	private void exportDocumentsToZip(SearchFormModelDto searchFormModel, String userName, String sortBy, SortDirection sortDirection, Set<Long> selectedDocumentClasses, boolean exportView, Map<Long, String> fileNames, ZipOutputStream zos, Long viewId, List<SearchResultMeta> selectedResults) throws Exception {
		Map<String, Integer> nameCounters = new HashMap<>();
		if (exportView) {
			// Reserves the spreadsheet's entry name so a document named "export.xlsx" becomes
			// "export(1).xlsx" instead of clashing with it.
			nameCounters.put("export.xlsx", 1);
		}
		Set<Long> processedFiles = new HashSet<>();
		Set<SearchResultMeta> selectedResultsSet = toSelectedResultsSet(selectedResults);
		try (Stream<AdvanceSearchResult> searchResults = getStreamSearchResult(searchFormModel, viewId, sortBy, sortDirection)) {
			for (Iterator<AdvanceSearchResult> it = searchResults.iterator(); it.hasNext(); ) {
				AdvanceSearchResult result = it.next();
				if (!isSelectedSearchResult(result, selectedResultsSet)) {
					continue;
				}
				List<WfFile> files = getDocuments(result.getProcessId(), result.getActivityId()).stream()
						.filter(document -> selectedDocumentClasses.contains(document.getDocumentClassId()))
						.map(WfDocument::getFile)
						.filter(file -> !processedFiles.contains(file.getId()))
						.filter(file -> Authorization.hasRightsToReadFile(userName, file.getId()))
						.toList();
				for (WfFile file : files) {
					try (InputStream inputStream = fileService.getFileInputStream(file.getId())) {
						String mimeType = MimeTypeResolver.resolveImageMimeType(file.getFileName());
						OpenedFileContext fileContext = ReadFileEventManager.execute(inputStream, file, mimeType, result.getProcessId(), result.getActivityId(), userName);
						fileContext = DownloadFileEventManager.execute(fileContext);
						// For example a context name "a:b" with extension "pdf" gives "a_b.pdf".
						String originalName = fileContext.getFileName().replaceAll(RESERVED_CHARACTERS, "_") + "." + fileContext.getExtension();
						String uniqueName = generateUniqueName(originalName, nameCounters);
						if (exportView) {
							// Kept only for the spreadsheet, which shows each file's ZIP entry
							// name.
							fileNames.put(file.getId(), uniqueName);
						}
						ZipEntry entry = new ZipEntry(uniqueName);
						zos.putNextEntry(entry);
						fileContext.getInputStream().transferTo(zos);
						zos.closeEntry();
						// Marked only after the entry is fully written, so a failed file is not
						// counted as processed.
						processedFiles.add(file.getId());
					}
				}
			}
		}
	}

	/**
	 * Writes the results spreadsheet into the ZIP as "export.xlsx". It has the search columns
	 * except "documentExtraColumn", with nulls as empty text, plus document class and file name
	 * columns. The spreadsheet is exported to a temp file first, then copied into one ZIP entry.
	 * The temp file is deleted when the export fails and after the copy.
	 */
	private void exportViewToZip(SearchFormModelDto searchFormModel, String userName, String sortBy, SortDirection sortDirection, Set<Long> selectedDocumentClasses, Map<Long, String> fileNames, ZipOutputStream zos, Long viewId, List<SearchResultMeta> selectedResults) throws IOException, NoPermissionToProcessException, ViewDoesNotExistException, NoPermissionException {
		List<AdvanceSearchResultColumnDto> searchResultsColumns = searchModelToColumnMapper.map(searchFormModel);
		List<StreamExportColumn<DocumentExportRow>> columns = new ArrayList<>();
		searchResultsColumns.stream()
			.filter(column -> !column.getId().equals("documentExtraColumn"))
			.forEach(column -> {
				StreamExportColumn<DocumentExportRow> exportColumn = StreamExportColumn.<DocumentExportRow>builder()
					.name(column.getColumnHeader())
					.type(column.getVariableType())
					.valueMapper(
						row -> Objects.toString(row.advanceProcessSearchResultsRow().getValues()
							.stream()
							.filter(value -> value.getColumnId().equals(column.getId()))
							.findFirst()
							.get()
							.getValue(), "")
					)
					.build();
				columns.add(exportColumn);
		});
		columns.add(StreamExportColumn.<DocumentExportRow>builder()
				.name(messageHelper.getMessage("Klasa_dokumentow"))
				.valueMapper(row -> Objects.toString(row.documentClassName, ""))
				.build());
		columns.add(StreamExportColumn.<DocumentExportRow>builder()
				.name(messageHelper.getMessage("Nazwa_pliku"))
				.valueMapper(row -> Objects.toString(row.fileName, ""))
				.build());

		Path tempFilePath = Files.createTempFile("export", ".tmp");
		Set<SearchResultMeta> selectedResultsSet = toSelectedResultsSet(selectedResults);
		try (Stream<AdvanceSearchResult> searchResults = getStreamSearchResult(searchFormModel, viewId, sortBy, sortDirection);
			 OutputStream tempFileOutputStream = Files.newOutputStream(tempFilePath)) {
			Stream<AdvanceProcessSearchResultsRow> searchResultsDtoStream = advanceProcessSearchResultConverter.convert(searchResults)
					.filter(searchResultsRow -> isSelectedSearchResult(searchResultsRow, selectedResultsSet));
			// A result with no readable document of the chosen classes still gives one row with
			// empty class and file name; otherwise it gives one row per document.
			Stream<DocumentExportRow> documentExportRowStream = searchResultsDtoStream.flatMap(
					searchResultsRow -> {
						List<WfDocument> documents = getDocuments(searchResultsRow.getProcessId(), searchResultsRow.getActivityId()).stream()
								.filter(document -> selectedDocumentClasses.contains(document.getDocumentClassId()))
								.filter(document -> Authorization.hasRightsToReadFile(userName, document.getFile().getId()))
								.toList();
						if (CollectionUtils.isEmpty(documents)) {
							return Stream.of(new DocumentExportRow(searchResultsRow, null, null));
						}
						return documents.stream()
								.map(document -> {
									String documentClassName = documentClassService.getDocumentClassTranslation(document.getDocumentClassId(), TranslatedFieldType.NAME);
									// The file name comes from the map that exportDocumentsToZip
									// filled; a file not in it gives an empty cell.
									return new DocumentExportRow(searchResultsRow, documentClassName, fileNames.get(document.getFile().getId()));
								});
					}
			);
			StreamExportModel<DocumentExportRow> model = StreamExportModel.<DocumentExportRow>builder()
					.title(messageHelper.getMessage("Wyniki_wyszukiwania"))
					.columns(columns)
					.dataStream(documentExportRowStream)
					.build();

			boolean checkTextAsNumber = systemProperties
					.getBoolean(CHECK_TEXT_AS_NUMBER_IN_ADVANCE_SEARCH_EXPORT);
			// The spreadsheet is always written in the EXCEL format, whatever extension the client
			// uses elsewhere.
			exportService.export(model, ExportExtension.EXCEL, tempFileOutputStream, checkTextAsNumber);
		} catch (Exception e) {
			Files.deleteIfExists(tempFilePath);
			throw e;
		}
		try (InputStream inputStream = Files.newInputStream(tempFilePath)) {
			ZipEntry entry = new ZipEntry("export.xlsx");
			zos.putNextEntry(entry);
			inputStream.transferTo(zos);
			zos.closeEntry();
		} finally {
			Files.deleteIfExists(tempFilePath);
		}
	}

	/**
	 * Returns fileName when it is unused, otherwise base(n).ext with the smallest free n starting
	 * at the stored counter. Trace: the first "a.pdf" is kept as is; the second gives "a(1).pdf"
	 * and stores a.pdf=2; the third gives "a(2).pdf". If an earlier file was already named
	 * "a(1).pdf", the loop skips to "a(2).pdf". Without an extension the name becomes "a(1)".
	 */
	private String generateUniqueName(String fileName, Map<String, Integer> nameCounters) {
		if (!nameCounters.containsKey(fileName)) {
			nameCounters.put(fileName, 1);
			return fileName;
		}

		int count = nameCounters.get(fileName);
		String baseName = FilenameUtils.getBaseName(fileName);
		String extension = FilenameUtils.getExtension(fileName);
		String suffix = extension.isEmpty() ? "" : "." + extension;

		String uniqueName;
		do {
			uniqueName = String.format("%s(%d)%s", baseName, count++, suffix);
		} while (nameCounters.containsKey(uniqueName));

		// Saving the next counter for the original name and marking the generated name as used
		// stops later files from reusing either name.
		nameCounters.put(fileName, count);
		nameCounters.put(uniqueName, 1);
		return uniqueName;
	}

	/**
	 * Formats a date with the pattern that /audit parses, in the JVM's default time zone. A new
	 * SimpleDateFormat is built on each call, since its instances are not thread-safe.
	 */
	private String getFormattedDate(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");	
		dateFormat.setTimeZone(TimeZone.getDefault());
		return dateFormat.format(date);
	}
	
	/**
	 * Matches a row by process id, which must be non-null on the stored row, and by activity id,
	 * where two nulls count as equal.
	 */
	private boolean isSearchResultInCachedResults(AdvanceProcessSearchResultsRow cachedResult,
			AdvanceProcessSearchResultsRow searchResult) {
		
		return (cachedResult.getProcessId().equals(searchResult.getProcessId())
				&& Objects.equals(cachedResult.getActivityId(), searchResult.getActivityId()));
	}

	/**
	 * Builds the shared audit parameters of a bulk operation. A missing viewId becomes "", and
	 * amount may be null for the "all found" variants, which set it once the stored set is read.
	 */
	private Map<String, Object> buildProcessesOperationAuditParams(final Long viewId, final Long amount,
			final String operationSource) {
		Map<String, Object> auditParams = new HashMap<>();
		auditParams.put("operation_source", operationSource);
		auditParams.put("is_group_operation", "Tak");
		auditParams.put("viewId", defaultIfNull(viewId, ""));
		auditParams.put("amount", amount);
		return auditParams;
	}

	/**
	 * An empty or null collection leaves any earlier processId value in place, so an empty
	 * attempted list keeps the ids recorded before the run.
	 */
	private void putProcessIdsAuditParam(final Map<String, Object> auditParams,
			final Collection<String> processIds) {
		if (CollectionUtils.isEmpty(processIds)) {
			return;
		}
		auditParams.put("processId", new ArrayList<>(processIds));
	}

	private BulkProcessOperationCancellationHandler registerBulkOperationCancellation(String searchId) {
		return bulkProcessOperationCancellationRegistry.register(searchId);
	}

	/**
	 * Message arguments are the successful count and then the planned count.
	 */
	private String buildInterruptedBulkOperationMessage(BulkProcessOperationResult result) {
		return messageHelper.getMessage(
			"bulk.process.operation.interrupted",
			new Object[] {result.successfulCount(), result.plannedCount()}
		);
	}

	/**
	 * Builds "success label: n" and appends the failure label with the missing count only when it
	 * is positive. For example total 10 and successful 7 give "<success>: 7 <failure>: 3"; total
	 * 10 and successful 10 give only the first part.
	 */
	private String buildBulkOperationMessage(int total, long successful, String successPartKey, String failurePartKey) {
		long unsuccessfulCount = total - successful;
		String message = messageHelper.getMessage(successPartKey) + ": " + successful;

		if (unsuccessfulCount > 0) {
			message += " " + messageHelper.getMessage(failurePartKey) + ": " + unsuccessfulCount;
		}

		return message;
	}
	
	/**
	 * Returned by cacheSearchForm; renderResults is false when storing the form threw.
	 */
	private record SearchFormCacheResult(String auditStartDate, boolean renderResults) {}
	
	@Value
	@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
	@ToString
    private static class PrefetchingPageKey {
        String searchId;
        int page;
        String sortBy;
        SortDirection sortDirection;
    }
	
	/**
	 * Describes the prefetched pages of one searchId: the sort and page size they were cut with,
	 * and the page numbers stored.
	 */
	private record PrefetchingInfo(
		String sortBy,
		SortDirection sortDirection,
		int limit,
		Set<Integer> pages
	) {
		/**
		 * Rebuilds a key for each stored page from this info's sort, for bulk invalidation.
		 */
		public List<PrefetchingPageKey> getPageKeys(String searchId) {
			return pages.stream()
				.map(page -> new PrefetchingPageKey(searchId, page, sortBy, sortDirection))
				.toList();
		}
	}

	/**
	 * One spreadsheet row of the document ZIP export: a result row with one document's class name
	 * and ZIP entry name, both null for a result without documents.
	 */
	private record DocumentExportRow(
			AdvanceProcessSearchResultsRow advanceProcessSearchResultsRow,
			String documentClassName,
			String fileName
	) {}

	/**
	 * Answers HTTP 400 with the message at INFO level.
	 */
	@ExceptionHandler(SearchCriteriaNotCachedException.class)
	@ResponseStatus(value = HttpStatus.BAD_REQUEST)
	public @ResponseBody RestResponse handleSearchCriteriaNotCachedException(SearchCriteriaNotCachedException e) {
		log.info(e.getMessage());
		return new RestResponse(e.getMessage(), ResponseMessageLevel.INFO);
	}

	/**
	 * Answers HTTP 500 with the message at ERROR level. The bulk endpoints rethrow
	 * ServiceException after auditing, so their failures end here.
	 */
	@ExceptionHandler(ServiceException.class)
	@ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
	public @ResponseBody RestResponse handleServiceException(ServiceException e) {
		log.info(e.getMessage());
		return new RestResponse(e.getMessage(), ResponseMessageLevel.ERROR);
	}

	/**
	 * Answers HTTP 500 for the accept endpoints, which turn every failure into
	 * AcceptanceException.
	 */
	@ExceptionHandler(AcceptanceException.class)
	@ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
	public @ResponseBody RestResponse handleAcceptanceExceptionException(AcceptanceException e) {
		log.info(e.getMessage());
		return new RestResponse(e.getMessage(), ResponseMessageLevel.ERROR);
	}
	
	@Autowired private DocumentFinder documentFinder;
	@Autowired private FileFinder fileFinder;
	@Autowired private FileService fileService;
	@Autowired private DocumentClassService documentClassService;
	@Autowired private FileNameService fileNameService;
	/**
	 * Read for the captcha, deletion-threshold, document-export and text-as-number settings.
	 */
	@Autowired private SystemPropertiesBean systemProperties;

}
