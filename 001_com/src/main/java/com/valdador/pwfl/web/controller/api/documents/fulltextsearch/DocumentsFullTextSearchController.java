/*
 * Runs a full-text search over the index directories of the document classes that the user both
 * selected and may access, then turns each hit into a result row with rights flags and pages the
 * sorted list. Each directory is searched twice, once in "content" and once in "index". Content
 * hits are built first, and an index hit is added only when the same Document is not already among
 * the content hits. Every hit is reloaded through DBManagement with a per-class condition query,
 * and hits it returns nothing for are dropped. Three per-request maps, created in fullTextResult
 * and passed down through the helper methods, cache condition queries and rights per class. The
 * export endpoint reruns the same search over the full range and streams the rows to the response.
 */
package com.valdador.pwfl.web.controller.api.documents.fulltextsearch;

import com.talrarex.database.DBManagement;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocumentData;
import com.talrarex.util.FullTextSearch.Document;
import com.talrarex.util.FullTextSearch.SearchFiles;
import com.talrarex.util.FullTextSearch.meta.SearchMeta;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.documents.DocumentsSearchResultFileDto;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.stream.StreamExportColumn;
import com.valdador.pwfl.export.model.stream.StreamExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.DtoComparator;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.web.util.SessionUtils;

import io.swagger.annotations.Api;

import javax.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.SpreadsheetVersion;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/documents/search/fullText")
@Api(hidden = true)
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class DocumentsFullTextSearchController {

    /**
     * Built here and not injected, so one instance serves every request handled by this controller
     * instance.
     */
    private final DBManagement dbManagement = new DBManagement();

    private final DocumentClassService documentClassService;

    private final ExportService exportService;

    private final MessageHelperBean messageHelper;

    /**
     * Returns an empty page for a blank phrase, and throws when no selected class is both
     * permitted and indexed; otherwise it returns the merged, sorted hits paged by offset.
     */
    @PostMapping
    public CountedResult<DocumentsSearchResultFileDto> fullTextResult(@RequestBody DocumentFullTextSearchDto documentFullTextSearchDto) {
        String userName = SessionUtils.getLoggedUserName();
        Set<Document> contentSearchResults = new HashSet<>();
        Set<Document> indexSearchResults = new HashSet<>();

        // StringUtils.isEmpty is also true for null, so a missing phrase skips the class check and
        // returns an empty page, not an error.
        if (StringUtils.isEmpty(documentFullTextSearchDto.getPhrase())) {
            return Paginator.forAll(new ArrayList<>())
                    .viewPageByOffset(documentFullTextSearchDto.getStart(), documentFullTextSearchDto.getLimit());
        }

        String sourcePhrase = documentFullTextSearchDto.getPhrase();
        // The unescaped phrase is kept in sourcePhrase; only the quote-adjusted one goes to the
        // search.
        String phrase = fixQuotes(sourcePhrase);

        // meta search
        SearchMeta meta = new SearchMeta();
        meta.setPhrase(phrase);
        meta.setShowContent(documentFullTextSearchDto.getShowContent());

        List<DocumentClass> userDocumentClasses = documentClassService.getDocumentClassesForUser(userName, false);
        List<String> directories = new ArrayList<>();

        // A selected class is searched only if it is among the user's classes and its index path
        // exists and already contains files; other ids are dropped without notice.
        if (CollectionUtils.isNotEmpty(documentFullTextSearchDto.getSelectedClasses())) {
            documentFullTextSearchDto.getSelectedClasses().forEach(selectedClass -> {
                DocumentClass docClass = documentClassService.get(selectedClass);
                if (userDocumentClasses.stream().anyMatch(userDocClass -> docClass.getId().equals(userDocClass.getId()))) {
                    File documentClassPath = new File(docClass.getIndexPath());
                    if (documentClassPath.exists() && Objects.requireNonNull(documentClassPath.listFiles()).length > 0) {
                        directories.add(docClass.getIndexPath());
                    }
                }
            });
        }
        // Reached with an empty list when no class was selected or none passed the checks, which
        // leads to the IllegalArgumentException in the else branch.
        if (!directories.isEmpty()) {
            try {
                // Both searches take the same directories and meta, and any failure in either is
                // logged and rethrown as IllegalStateException.
                contentSearchResults.addAll(SearchFiles.Search(directories, "content", meta));
                indexSearchResults.addAll(SearchFiles.Search(directories, "index", meta));

            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
                throw new IllegalStateException(ex.getMessage(), ex);
            }

            List<DocumentsSearchResultFileDto> results = new ArrayList<>();

            // Shared by every hit of this request, so a class's condition query and rights are
            // looked up once however many hits it has.
            Map<Long, String> conditionQueryCache = new HashMap<>();
            Map<String, Boolean> modifyRightCache = new HashMap<>();
            Map<String, Boolean> deleteRightCache = new HashMap<>();

            if (!contentSearchResults.isEmpty()) {
                for (Document document : contentSearchResults) {
                    DocumentsSearchResultFileDto foundDocument = prepareFullTextSearchResults(document, true, userName, conditionQueryCache, modifyRightCache, deleteRightCache);
                    if (foundDocument != null) {
                        results.add(foundDocument);
                    }
                }
            }
            if (!indexSearchResults.isEmpty()) {
                for (Document document : indexSearchResults) {
                    // Membership uses Document's equals and hashCode through the HashSet, so an
                    // index hit that equals a content hit keeps the content extract.
                    if (!contentSearchResults.contains(document)) {
                        DocumentsSearchResultFileDto foundDocument = prepareFullTextSearchResults(document, false, userName, conditionQueryCache, modifyRightCache, deleteRightCache);
                        if (foundDocument != null) {
                            results.add(foundDocument);
                        }
                    }
                }

            }
            // Sorting runs over the merged list, so the content-first build order does not
            // survive; with the defaults, rows come out by descending score, and text values
            // compare ignoring case.
            results.sort(DtoComparator.of(DocumentsSearchResultFileDto.class, documentFullTextSearchDto.getSortBy(), documentFullTextSearchDto.getSortDirection()).withIgnoreCase(true));
            return Paginator.forAll(results)
                    .viewPageByOffset(documentFullTextSearchDto.getStart(), documentFullTextSearchDto.getLimit());
        } else {
            throw new IllegalArgumentException(MessageHelper.getMessage("Nie_wybrano_zadnej_klasy_dokumentow_lub_w_wybranych_klasach_nie_ma_indeksow"));
        }
    }

    @GetMapping("export/{extension}")
    public void exportDocumentsFromClass(HttpServletResponse response, DocumentFullTextSearchDto documentFullTextSearchDto, @PathVariable String extension) throws IOException {
        documentFullTextSearchDto.setLimit(Integer.MAX_VALUE);
        documentFullTextSearchDto.setStart(0);
        List<DocumentsSearchResultFileDto> documents = fullTextResult(documentFullTextSearchDto).getData();
        // Upper-cased before valueOf, so "excel" matches EXCEL; a name with no matching constant
        // throws IllegalArgumentException.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        boolean excelExport = extensionEnum == ExportExtension.EXCEL;
        // POI gives 1,048,576 rows for Excel 2007, so at most 1,048,575 documents are written.
        int excelMaxRows = SpreadsheetVersion.EXCEL2007.getMaxRows() - 1;
        // Worked out on the full list before the stream is cut, so the warning after the export
        // can tell that rows were dropped.
        boolean excelRowLimitReached = excelExport && documents.size() > excelMaxRows;

        Stream<DocumentsSearchResultFileDto> dataStream = documents.stream();
        if (excelExport) {
            dataStream = dataStream.limit(excelMaxRows);
        }

        List<StreamExportColumn<DocumentsSearchResultFileDto>> columns = new ArrayList<>();

        columns.add(StreamExportColumn.<DocumentsSearchResultFileDto>builder()
                .name(messageHelper.getMessage("Klasa_dokumentu"))
                .valueMapper(DocumentsSearchResultFileDto::docClassName)
                .build());
        // The content column appears only when showContent is explicitly true; null counts as
        // false.
        if (Boolean.TRUE.equals(documentFullTextSearchDto.getShowContent())) {
            columns.add(StreamExportColumn.<DocumentsSearchResultFileDto>builder()
                    .name(messageHelper.getMessage("Tresc"))
                    .valueMapper(DocumentsSearchResultFileDto::extract)
                    .build());
        }
        columns.add(StreamExportColumn.<DocumentsSearchResultFileDto>builder()
                .name(messageHelper.getMessage("Trafnosc"))
                .valueMapper(doc -> String.format("%.1f", doc.score()))
                .build());

        StreamExportModel<DocumentsSearchResultFileDto> model = StreamExportModel.<DocumentsSearchResultFileDto>builder()
                .title(messageHelper.getMessage("Dokumenty")).columns(columns).dataStream(dataStream).build();
        // Headers are set before exportService writes to the output stream, since they cannot
        // change once the body has started.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        exportService.export(model, extensionEnum, response.getOutputStream());
        // The truncation shows up only in the log; the downloaded file carries no sign of it.
        if (excelRowLimitReached) {
            log.warn("Excel full-text search export was truncated to {} rows due to Excel format row limit", excelMaxRows);
        }
    }

    /**
     * Escapes a lone double quote unless a backslash already precedes it: ab"c becomes ab\"c, a
     * leading "abc becomes \"abc, and ab\"c is left as is. The index-0 test comes first so charAt
     * never reads position -1. Phrases with zero, two or more quotes are returned unchanged.
     */
    private String fixQuotes(String phrase) {
        int countQ = StringUtils.countMatches(phrase, "\"");
        if (countQ == 1 && (phrase.indexOf("\"") == 0 || (phrase.charAt(phrase.indexOf("\"") - 1) != '\\'))) {
            phrase = phrase.replace("\"", "\\\"");
        }
        return phrase;
    }

    /**
     * Returns null when DBManagement finds no document for the hit under the user's condition
     * query, so the caller leaves that hit out. The hit's type id is parsed as the class id, and a
     * non-numeric id throws NumberFormatException.
     */
    private DocumentsSearchResultFileDto prepareFullTextSearchResults(Document document, boolean isContentSearch, String username, Map<Long, String> conditionQueryCache, Map<String, Boolean> modifyRightCache, Map<String, Boolean> deleteRightCache) {
        DocumentsSearchResultFileDto result = null;
        DocumentClass documentClassEntity = documentClassService.get(Long.valueOf(document.getTypeId()));
        String conditionQuery = getConditionQuery(username, conditionQueryCache, documentClassEntity.getId());

        DocumentData documentData = dbManagement.GetDocument(document.getTypeId(), document.getDocumentId(), conditionQuery);
        if (documentData != null) {
            String className =documentClassService.getDocumentClassTranslation(documentClassEntity.getId(), TranslatedFieldType.NAME);
            // Scales the search score to a percentage, so 0.42 becomes 42.0.
            float score = document.getScore() * 100;
            Boolean hasModifyRight = getModifyRight(username, modifyRightCache, document);
            Boolean hasDeleteRight = getDeleteRight(username, deleteRightCache, document);
            String extract = getExtract(document, isContentSearch, documentData);

            result = new DocumentsSearchResultFileDto(
                    documentData.getLDocumentId(),
                    documentClassEntity.getId(),
                    className,
                    documentData.getLFileId(),
                    score,
                    extract,
                    hasModifyRight,
                    hasDeleteRight
            );
        }
        return result;
    }

    /**
     * Content hits use the text the search returned. Index hits list each non-blank index value
     * with its translated name, such as "Number : 12, Author : X", and yield an empty string when
     * every value is blank.
     */
    @Nullable
    private String getExtract(Document document, boolean isContentSearch, DocumentData documentData) {
        String extract;
        if (isContentSearch) {
            extract = document.getContent();
        } else {
            extract = documentData.getAlIndecies()
                    .stream()
                    .filter(documentIndexes -> StringUtils.isNoneBlank(documentIndexes.getValue()))
                    .map(documentIndexes -> documentClassService.getDocumentClassIndexTranslation(documentIndexes.getId(), TranslatedFieldType.NAME) + " : " + documentIndexes.getValue())
                    .collect(Collectors.joining(", "));
        }
        try {
            // A UTF-8 round trip gives back an equal string for well-formed text, and unpaired
            // surrogates come back as '?'. A null content extract makes getBytes throw, which is
            // logged, and null is returned.
            extract = new String(extract.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
        return extract;
    }

    /**
     * The map is keyed by class id, and containsKey is tested rather than the value, so a null
     * condition query is cached too and not asked for again.
     */
    private String getConditionQuery(String username, Map<Long, String> conditionQueryCache, Long docClassEntityId) {
        String conditionQuery;
        if (!conditionQueryCache.containsKey(docClassEntityId)) {
            conditionQuery = Authorization.GetDocClassConditionProtection(" ", username, String.valueOf(docClassEntityId));
            conditionQueryCache.put(docClassEntityId, conditionQuery);
        } else {
            conditionQuery = conditionQueryCache.get(docClassEntityId);
        }
        return conditionQuery;
    }

    /**
     * Keyed by the type id string, the same class id the other cache holds as a Long, so rights
     * are checked once per class per request.
     */
    private Boolean getModifyRight(String username, Map<String, Boolean> modifyRightCache, Document document) {
        String documentType = document.getTypeId();
        Boolean hasModifyRight;
        if (!modifyRightCache.containsKey(documentType)) {
            hasModifyRight = hasModifyRight(document, username);
            modifyRightCache.put(documentType, hasModifyRight);
        } else {
            hasModifyRight = modifyRightCache.get(documentType);
        }
        return hasModifyRight;
    }

    private Boolean getDeleteRight(String username, Map<String, Boolean> deleteRightCache, Document document) {
        String documentType = document.getTypeId();
        Boolean hasDeleteRight;
        if (!deleteRightCache.containsKey(documentType)) {
            hasDeleteRight = hasDeleteRight(document, username);
            deleteRightCache.put(documentType, hasDeleteRight);
        } else {
            hasDeleteRight = deleteRightCache.get(documentType);
        }
        return hasDeleteRight;
    }

    /**
     * Builds the right path system, archive, docClasses, the type id, delete; only a CheckRight
     * return of 0 counts as having the right.
     */
    private boolean hasDeleteRight(Document document, String username) {
        String rightType = RightTreeBuilder.builder().system().archive().docClasses().custom(document.getTypeId()).delete().build();
        return Authorization.CheckRight(rightType, username, false) == 0;
    }

    /**
     * Same path as the delete check but ending in modify, and likewise only a return of 0 grants
     * it.
     */
    private boolean hasModifyRight(Document document, String username) {
        String rightType = RightTreeBuilder.builder().system().archive().docClasses().custom(document.getTypeId()).modify().build();
        return Authorization.CheckRight(rightType, username, false) == 0;
    }
}
