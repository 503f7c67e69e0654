/*
 * Runs advanced process searches through AdvanceProcessSearcherContractorsFeature and returns the
 * rows with a total count. A normal search reads one page; an export reads packs until a short one
 * arrives. A search started with an id registers a handler bound to the current Hibernate session
 * in an in-memory cache keyed by that id, so cancelSearchById can cancel every query still running
 * under it. A finally block removes the handler again. streamSearch does the same without
 * cancellation or count, loading export pages lazily. Every access to the cache synchronizes on
 * the cache object.
 */
package com.valdador.pwfl.workflow.search;

import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.CoreTools;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.config.InMemoryCacheConfig;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.AdvanceProcessSearchDBHelper;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SearchCancellationHandler;
import com.valdador.pwfl.util.list.LoadingPageIterator;
import com.valdador.pwfl.view.ViewService;
import com.valdador.pwfl.view.dto.ViewDto;
import com.valdador.pwfl.view.exception.ViewDoesNotExistException;
import com.valdador.pwfl.workflow.view.AdvanceProcessSearcherContractorsFeature;

import javax.annotation.PostConstruct;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Vector;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@Slf4j
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class AdvanceProcessSearchDBHelperImpl implements AdvanceProcessSearchDBHelper {

	private final ViewService viewService;
	private final MessageHelperBean messageHelper;
	private final CacheFactory cacheFactory;
	private final SessionFactory sessionFactory;

	/**
	 * Maps a search id to handlers for the queries currently running under it, so several
	 * concurrent searches may share an id. Entries expire 30 minutes after their last write.
	 */
	private PlusWorkflowCache<String, List<SearchCancellationHandler>> runningSearchCache;

	@PostConstruct
	private void init() {
		runningSearchCache = cacheFactory.createInMemoryCache(SystemCacheId.SEARCH_RUNNING_CACHE,
				InMemoryCacheConfig.builder().expireAfterWrite(Duration.ofMinutes(30)).build());
	}

	@Override
	public void cancelSearchById(String searchId) {
		// The lock keeps searches from adding or removing handlers while this loop runs. An
		// unknown id does nothing.
		synchronized (runningSearchCache) {
			Optional.ofNullable(runningSearchCache.getIfPresent(searchId)).orElse(Collections.emptyList())
					.forEach(SearchCancellationHandler::cancelQuery);
		}
	}

	@Override
	public CountedResult<AdvanceSearchResult> search(String searchId, AdvanceVariableForm[] searchVariables,
			String userName, int limit, int start, int orderType, String sortBy, boolean checkRights, Long viewId,
			boolean isExport, boolean exportArrayResultsInOneRow) {

		Vector<String> countQueryHolder = new Vector<>();
		List<AdvanceSearchResult> results = new ArrayList<>();
		SearchCancellationHandler cancellationHandler = null;
		try {
			// The current session needs the transaction that @Transactional opens; its cancelQuery
			// is what the handler invokes.
			Session session = sessionFactory.getCurrentSession();
			if (searchId != null) {
				cancellationHandler = new SearchCancellationHandler(searchId, session::cancelQuery);
				synchronized (runningSearchCache) {
					// Gets or creates the list, then puts it back, which also refreshes the
					// entry's write time for expiry.
					List<SearchCancellationHandler> cancellationHandlers = runningSearchCache.getUnchecked(searchId,
							() -> new ArrayList<>(3));
					cancellationHandlers.add(cancellationHandler);
					runningSearchCache.put(searchId, cancellationHandlers);
				}
			}
			if (isExport) {
				// An export ignores limit and start and reads the whole result in packs of this
				// size.
				int packSize = SystemProperties.getLong(DefinedSystemParameter.PACK_SIZE_IN_ADVANCE_SEARCH_EXPORT).intValue();
				int offset = 0;
				int i = 0;
				ArrayList<AdvanceSearchResult> partialResults;
				do {
					log.info(String.format("Iteration %d (offset: %d, limit: %d)", i, offset, packSize));
					partialResults = AdvanceProcessSearcherContractorsFeature.search(searchVariables, cancellationHandler, userName,
							packSize, offset, orderType, sortBy, countQueryHolder, checkRights, isExport, false, false,
							true, viewId, exportArrayResultsInOneRow);
					results.addAll(partialResults);
					i++;
					// E.g. with a pack size of 500 the offsets are 0, 500, 1000 and so on. The
					// loop stops when a pack holds fewer than 500 rows, so a total that is an
					// exact multiple costs one extra empty query.
					offset = i * packSize;
				} while (partialResults.size() >= packSize);
			} else {
				results = AdvanceProcessSearcherContractorsFeature.search(searchVariables, cancellationHandler, userName, limit, start,
						orderType, sortBy, countQueryHolder, checkRights, isExport, false, false, true, viewId,
						exportArrayResultsInOneRow);
			}

			// A null or empty result returns count 0 without running any count query.
			if (results == null || results.isEmpty()) {
				return new CountedResult<>(0, new ArrayList<>());
			}

			// The searcher fills the holder; a null first entry means there is no count query, and
			// the count is the number of rows returned.
			Optional<String> countQuery = Optional.ofNullable(countQueryHolder.get(0));
			// An effectively final copy is needed because the lambda below captures it.
			SearchCancellationHandler finalCancellationHandler = cancellationHandler;
			int count = countQuery
					.map(sCountQuery -> CoreTools.getSizeAdvanceProcessSearch(session, finalCancellationHandler, sCountQuery))
					.orElseGet(results::size);
			return new CountedResult<>(count, results);
		} finally {
			// Runs on success, failure and cancellation alike, so the handler never stays
			// registered. When the last handler for an id is removed, the entry is invalidated.
			if (searchId != null) {
				synchronized (runningSearchCache) {
					List<SearchCancellationHandler> cancellationHandlers = Optional
							.ofNullable(runningSearchCache.getIfPresent(searchId)).orElseGet(() -> new ArrayList<>(0));
					cancellationHandlers.remove(cancellationHandler);
					if (!cancellationHandlers.isEmpty()) {
						runningSearchCache.put(searchId, cancellationHandlers);
					} else {
						runningSearchCache.invalidate(searchId);
					}
				}
			}
		}

	}

	@Override
	public Stream<AdvanceSearchResult> streamSearch(AdvanceVariableForm[] searchVariables, String userName, int limit,
			int start, int orderType, String sortBy, boolean checkRights, Long viewId, boolean isExport,
			boolean exportArrayResultsInOneRow) {

		if (isExport) {
			int packSizeFromParameter = SystemProperties.getLong(DefinedSystemParameter.PACK_SIZE_IN_ADVANCE_SEARCH_EXPORT).intValue();
			// Pages are fetched only as the stream is consumed, each with a fresh count holder
			// that is then discarded. This overload gets no cancellation handler, so
			// cancelSearchById cannot reach these queries.
			LoadingPageIterator<AdvanceSearchResult> loadingPageIterator = new LoadingPageIterator<>((offset, pageSize) -> {
				log.info("Iteration (offset: {}, limit: {})", offset, pageSize);
				return AdvanceProcessSearcherContractorsFeature.search(searchVariables, userName, pageSize, offset, orderType,
						sortBy, new Vector<>(), checkRights, isExport, false, false, true, viewId,
						exportArrayResultsInOneRow);
			}, packSizeFromParameter);
			return loadingPageIterator.asStream();
		} else {
			List<AdvanceSearchResult> results = AdvanceProcessSearcherContractorsFeature.search(searchVariables, userName, limit,
					start, orderType, sortBy, new Vector<>(), checkRights, isExport, false, false, true, viewId,
					exportArrayResultsInOneRow);

			if (results == null || results.isEmpty()) {
				return Stream.empty();
			}
			return results.stream();
		}
	}

	@Override
	public List<AdvanceSearchVariableTable> getSearchVariablesForView(Long viewId) throws ViewDoesNotExistException {
		// A null id fails at once with NullPointerException.
		Objects.requireNonNull(viewId);
		String viewIdText = viewId.toString();
		// The view is only checked for existence; the variables are then read by the id text.
		ViewDto viewDto = viewService.getUserSearchView(viewIdText);

		if (viewDto != null) {
			return CoreTools.getAllAdvanceSearchVariableInView(viewIdText);
		} else {
			throw new ViewDoesNotExistException(messageHelper.getMessage("view.does.not.exist.exception"));
		}
	}
}
