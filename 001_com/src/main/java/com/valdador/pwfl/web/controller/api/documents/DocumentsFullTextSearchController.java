/*
 * Serves a POST endpoint that runs a full-text search over the search indexes of the chosen
 * document classes and returns one sorted page of hits. The phrase is first quote-fixed, then
 * searched twice in the same index directories: once in the "content" field and once in the
 * "index" field. Each hit becomes a result DTO only if the database lookup, restricted by the
 * user's condition query for that class, returns the document. Maps that live for one request
 * cache the condition query per class id and the modify and delete rights per type id, so each is
 * computed once per class. A document found by both searches appears once, with its content
 * extract.
 */
package com.valdador.pwfl.web.controller.api.documents;

import com.talrarex.database.DBManagement;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocumentData;
import com.talrarex.util.FullTextSearch.Document;
import com.talrarex.util.FullTextSearch.SearchFiles;
import com.talrarex.util.FullTextSearch.meta.SearchMeta;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.documents.DocumentsSearchResultFileDto;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.DtoComparator;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.util.SessionUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The type Documents full text search controller.
 */
@Slf4j
@RestController
@RequestMapping("/documents/search/fullText")
@AllArgsConstructor(
		onConstructor = @__(@Autowired)
)
public class DocumentsFullTextSearchController {

	/**
	 * Created here rather than passed in; because it is an initialized final field, Lombok leaves
	 * it out of the generated constructor.
	 */
	private final DBManagement dbManagement = new DBManagement();
	private final AuthorizationHelper authorizationHelper;
	private final DocumentClassService documentClassService;
	private final Experimental experimental;
	private final FileService fileService;

	/**
	 * Full text result counted result.
	 *
	 * @param documentFullTextSearchDto the document full text search dto
	 * @return the counted result
	 */
	@PostMapping
	public CountedResult<DocumentsSearchResultFileDto> fullTextResult(@RequestBody DocumentFullTextSearchDto documentFullTextSearchDto) {
		// Without this feature flag every call fails, even one with an empty phrase.
		if (!this.experimental.hasFeature("newDocumentSearchResults")) {
			throw new ServiceException("Experimental feature");
		} else {
			String userName = SessionUtils.getLoggedUserName();
			Set<Document> contentSearchResults = new HashSet<>();
			Set<Document> indexSearchResults = new HashSet<>();
			// A null or empty phrase returns an empty page at once, without checking the selected
			// classes or touching any index.
			if (StringUtils.isEmpty(documentFullTextSearchDto.getPhrase())) {
				return Paginator.forAll(new ArrayList<DocumentsSearchResultFileDto>())
						.viewPageByOffset(documentFullTextSearchDto.getStart(), documentFullTextSearchDto.getLimit());
			}

			String sourcePhrase = documentFullTextSearchDto.getPhrase();
			// Only a lone unescaped quote is changed; see fixQuotes.
			String phrase = this.fixQuotes(sourcePhrase);
			SearchMeta meta = new SearchMeta();
			meta.setPhrase(phrase);
			meta.setShowContent(documentFullTextSearchDto.getShowContent());
			List<String> directories = new ArrayList<>();
			// Null or empty selected classes leave directories empty, which ends in the
			// IllegalArgumentException below. A class is skipped when its index path is missing or
			// is an empty directory. If the path exists but is not a directory, listFiles returns
			// null and requireNonNull throws.
			if (CollectionUtils.isNotEmpty(documentFullTextSearchDto.getSelectedClasses())) {
				documentFullTextSearchDto.getSelectedClasses().forEach((selectedClass) -> {
					DocumentClass docClass = (DocumentClass)documentClassService.get(selectedClass);
					File documentClassPath = new File(docClass.getIndexPath());
					if (documentClassPath.exists() && Objects.requireNonNull(documentClassPath.listFiles()).length > 0) {
						directories.add(docClass.getIndexPath());
					}

				});
			}

			if (!directories.isEmpty()) {
				// A failing search is logged and the request fails.
				try {
					// Both searches share the same directories and meta. Collecting the hits in
					// HashSets merges any hits that Document's equals treats as the same.
					contentSearchResults.addAll(SearchFiles.Search(directories, "content", meta));
					indexSearchResults.addAll(SearchFiles.Search(directories, "index", meta));
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new IllegalStateException(ex.getMessage(), ex);
				}

				List<DocumentsSearchResultFileDto> results = new ArrayList<>();
				// These caches are shared by every hit in this request. Many hits from one class
				// therefore cost one condition lookup and one check for each right.
				Map<Long, String> conditionQueryCache = new HashMap<>();
				Map<String, Boolean> modifyRightCache = new HashMap<>();
				Map<String, Boolean> deleteRightCache = new HashMap<>();
				if (!contentSearchResults.isEmpty()) {
					// Content hits are added before index-only hits; the whole list is sorted below.
					for (Document document : contentSearchResults) {
						DocumentsSearchResultFileDto foundDocument = this.prepareFullTextSearchResults(document, true, userName, conditionQueryCache, modifyRightCache, deleteRightCache);
						if (foundDocument != null) {
							results.add(foundDocument);
						}
					}
				}

				if (!indexSearchResults.isEmpty()) {
					for (Document document : indexSearchResults) {
						// documents already found by content are not listed twice
						if (!contentSearchResults.contains(document)) {
							DocumentsSearchResultFileDto foundDocument = this.prepareFullTextSearchResults(document, false, userName, conditionQueryCache, modifyRightCache, deleteRightCache);
							if (foundDocument != null) {
								results.add(foundDocument);
							}
						}
					}
				}

				// The defaults from the DTO sort by "score" in descending order, ignoring case.
				// Paging then uses start as the offset and limit as the page size.
				results.sort(DtoComparator.of(DocumentsSearchResultFileDto.class, documentFullTextSearchDto.getSortBy(), documentFullTextSearchDto.getSortDirection()).withIgnoreCase(true));
				return Paginator.forAll(results).viewPageByOffset(documentFullTextSearchDto.getStart(), documentFullTextSearchDto.getLimit());
			} else {
				// Thrown when no class was selected or none of the selected classes has a usable
				// index.
				throw new IllegalArgumentException(MessageHelper.getMessage("Nie_wybrano_zadnej_klasy_dokumentow_lub_w_wybranych_klasach_nie_ma_indeksow"));
			}
		}
	}

	// escapes a single unescaped quote so the phrase stays parseable
	private String fixQuotes(String phrase) {
		// A phrase with exactly one quote would leave the quote unbalanced, so it gets escaped.
		// Example: "abc becomes \"abc, while a\"b is left as is because the quote already has a
		// backslash before it. Phrases with zero, two or more quotes are returned unchanged.
		int countQ = StringUtils.countMatches(phrase, "\"");
		// The indexOf == 0 test comes first, so charAt(-1) is never reached when the quote opens
		// the phrase.
		return countQ == 1 && (phrase.indexOf("\"") == 0 || phrase.charAt(phrase.indexOf("\"") - 1) != '\\') ? phrase.replace("\"", "\\\"") : phrase;
	}

	private DocumentsSearchResultFileDto prepareFullTextSearchResults(Document document, boolean isContentSearch, String username, Map<Long, String> conditionQueryCache, Map<String, Boolean> modifyRightCache, Map<String, Boolean> deleteRightCache) {
		// Stays null when the database returns no document under the user's condition, and the
		// caller then drops the hit.
		DocumentsSearchResultFileDto result = null;
		// The hit's type id is the document class id, so it is parsed to a Long to look up the
		// class.
		DocumentClass documentClassEntity = (DocumentClass)this.documentClassService.get(Long.valueOf(document.getTypeId()));
		String conditionQuery = this.getConditionQuery(username, conditionQueryCache, documentClassEntity.getId());
		DocumentData documentData = this.dbManagement.GetDocument(document.getTypeId(), document.getDocumentId(), conditionQuery);
		if (documentData != null) {
			String className = this.documentClassService.getDocumentClassTranslation(documentClassEntity.getId(), TranslatedFieldType.NAME);
			// Turns the search score into a percentage-like value, for example 0.42 becomes 42.0.
			float score = document.getScore() * 100.0F;
			Boolean hasModifyRight = this.getModifyRight(username, modifyRightCache, document);
			Boolean hasDeleteRight = this.getDeleteRight(username, deleteRightCache, document);
			String extract = this.getExtract(document, isContentSearch, documentData);
			result = new DocumentsSearchResultFileDto(documentData.getLDocumentId(), documentClassEntity.getId(), className, documentData.getLFileId(), score, extract, hasModifyRight, hasDeleteRight);
		}

		return result;
	}

	@Nullable
	private String getExtract(Document document, boolean isContentSearch, DocumentData documentData) {
		String extract;
		// A content hit shows the text the search returned. An index-only hit builds its extract
		// from the document's index values.
		if (isContentSearch) {
			extract = document.getContent();
		} else {
			// Skips blank values and joins the rest as "translated index name : value" separated
			// by ", ", for example "Title : Invoice, Number : 12".
			extract = (String)documentData.getAlIndecies().stream().filter((documentIndexes) -> {
				return StringUtils.isNoneBlank(new CharSequence[]{documentIndexes.getValue()});
			}).map((documentIndexes) -> {
				return this.documentClassService.getDocumentClassIndexTranslation(documentIndexes.getId(), TranslatedFieldType.NAME) + " : " + documentIndexes.getValue();
			}).collect(Collectors.joining(", "));
		}

		try {
			// Encodes to UTF-8 and decodes back. If the extract is null, getBytes throws; the
			// exception is logged and null is returned, which is why the method is @Nullable.
			extract = new String(extract.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}

		return extract;
	}

	private String getConditionQuery(String username, Map<Long, String> conditionQueryCache, Long docClassEntityId) {
		String conditionQuery;
		// Keyed by class id, so the Authorization call runs once per class in a request, and its
		// result, even null, is reused.
		if (!conditionQueryCache.containsKey(docClassEntityId)) {
			conditionQuery = Authorization.GetDocClassConditionProtection(" ", username, String.valueOf(docClassEntityId));
			conditionQueryCache.put(docClassEntityId, conditionQuery);
		} else {
			conditionQuery = conditionQueryCache.get(docClassEntityId);
		}

		return conditionQuery;
	}

	private Boolean getModifyRight(String username, Map<String, Boolean> modifyRightCache, Document document) {
		String documentType = document.getTypeId();
		Boolean hasModifyRight;
		// Keyed by the type id string, the same value the right path is built from, so every
		// document of one class shares one modify check.
		if (!modifyRightCache.containsKey(documentType)) {
			hasModifyRight = this.hasModifyRight(document, username);
			modifyRightCache.put(documentType, hasModifyRight);
		} else {
			hasModifyRight = modifyRightCache.get(documentType);
		}

		return hasModifyRight;
	}

	private Boolean getDeleteRight(String username, Map<String, Boolean> deleteRightCache, Document document) {
		String documentType = document.getTypeId();
		Boolean hasDeleteRight;
		// Works like the modify cache, but for the delete right.
		if (!deleteRightCache.containsKey(documentType)) {
			hasDeleteRight = this.hasDeleteRight(document, username);
			deleteRightCache.put(documentType, hasDeleteRight);
		} else {
			hasDeleteRight = deleteRightCache.get(documentType);
		}

		return hasDeleteRight;
	}

	private boolean hasDeleteRight(Document document, String username) {
		// Builds the right path system, archive, document classes, this class's type id, then
		// delete.
		String rightType = RightTreeBuilder.builder().system().archive().docClasses().custom(document.getTypeId()).delete().build();
		// The right counts as granted only when CheckRight returns 0.
		return Authorization.CheckRight(rightType, username, false) == 0;
	}

	private boolean hasModifyRight(Document document, String username) {
		// Same as the delete check, but with the modify right at the end of the path.
		String rightType = RightTreeBuilder.builder().system().archive().docClasses().custom(document.getTypeId()).modify().build();
		return Authorization.CheckRight(rightType, username, false) == 0;
	}
}
