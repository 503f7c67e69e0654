/*
 * Runs a full-text search over the search indexes of the document classes a user selects and
 * returns one page of results. Index directories that exist and are not empty are searched twice,
 * once on the content field and once on the index field, and the two hit sets are merged with
 * content hits first. Each hit is looked up in the database under the user's condition query for
 * its class and is dropped when that lookup returns null; a hit that survives becomes a result
 * with the class name, a score and an extract. Per-request maps hold condition queries and modify
 * and delete rights per class so each is computed once. The remaining helpers build HTML anchor
 * strings for viewing, editing, deleting and document-information popups.
 */
package com.valdador.pwfl.web.controller.api.documents;

import com.talrarex.database.DBManagement;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocumentData;
import com.talrarex.util.FullTextSearch.Dokumenty;
import com.talrarex.util.FullTextSearch.SearchFiles;
import com.talrarex.util.FullTextSearch.meta.SearchMeta;
import com.talrarex.util.Tools;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.documents.DocumentsSearchResultFileDto;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.Paginator;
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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/documents/search")
public class DocumentsSearchController {

    private static final Logger log = LoggerFactory.getLogger(DocumentsSearchController.class);
    /**
     * Created once with the controller, so every request this singleton-scoped Spring bean serves
     * uses the same instance.
     */
    private final DBManagement dbManagement = new DBManagement();
    @Autowired
    private DocumentClassService documentClassService;

    @ResponseBody
    @RequestMapping(value = "fullTextResult", method = RequestMethod.POST)
    public CountedResult<DocumentsSearchResultFileDto> fullTextResult(@RequestBody DocumentFullTextSearchDto documentFullTextSearchDto) {
        final String userName = SessionUtils.getLoggedUserName();
        // Hash sets collapse hits that equal each other under Dokumenty's equals and hashCode, and
        // they let the index pass test membership in the content hits.
        final Set<Dokumenty> contentSearchResults = new HashSet<>();
        final Set<Dokumenty> indexSearchResults = new HashSet<>();
        final List<String> directories = new ArrayList<>();
        if (StringUtils.isEmpty(documentFullTextSearchDto.getPhrase())) {
            return Paginator.forAll(new ArrayList<DocumentsSearchResultFileDto>())
                    .viewPageByOffset(documentFullTextSearchDto.getStart(), documentFullTextSearchDto.getLimit());
        }
        final String sourcePhrase = documentFullTextSearchDto.getPhrase();
        final String phrase = fixQuotes(sourcePhrase);
        final SearchMeta meta = new SearchMeta();
        meta.setPhrase(phrase);
        meta.setShowContent(documentFullTextSearchDto.getShowContent());
        // With a null or empty class selection the directory list stays empty and the request ends
        // in the localised exception further down.
        if (CollectionUtils.isNotEmpty(documentFullTextSearchDto.getSelectedClasses())) {
            documentFullTextSearchDto.getSelectedClasses().forEach(selectedClass -> {
                DocumentClass docClass = (DocumentClass) documentClassService.get(selectedClass);
                File documentClassPath = new File(docClass.getIndexPath());
                // A class counts only if its index path exists and lists at least one entry; for a
                // path that exists but is not a directory, listFiles returns null and
                // requireNonNull throws.
                if (documentClassPath.exists() && Objects.requireNonNull(documentClassPath.listFiles()).length > 0) {
                    directories.add(docClass.getIndexPath());
                }
            });
        }
        // If no usable directory remains, the request fails with a localised message. A failing
        // search is logged and the request fails.
        if (!directories.isEmpty()) {
            try {
                // Both passes use the same directories and the same meta; only the searched field
                // differs.
                contentSearchResults.addAll(SearchFiles.Search(directories, "content", meta));
                indexSearchResults.addAll(SearchFiles.Search(directories, "index", meta));

            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
                throw new IllegalStateException(ex.getMessage(), ex);
            }
        } else {
            throw new IllegalArgumentException(MessageHelper.getMessage("Nie_wybrano_zadnej_klasy_dokumentow_lub_w_wybranych_klasach_nie_ma_indeksow"));
        }
        List<DocumentsSearchResultFileDto> results = new ArrayList<>();
        // These maps are shared by both loops, so a class seen in the content hits is not checked
        // again for the index hits.
        Map<Long, String> conditionQueryCache = new HashMap<>();
        Map<String, Boolean> modifyRightCache = new HashMap<>();
        Map<String, Boolean> deleteRightCache = new HashMap<>();
        if (!contentSearchResults.isEmpty()) {
            for (Dokumenty document : contentSearchResults) {
                DocumentsSearchResultFileDto foundDocument = prepareFullTextSearchResults(document, true, userName, conditionQueryCache, modifyRightCache, deleteRightCache);
                if (foundDocument != null) {
                    results.add(foundDocument);
                }
            }
        }
        if (!indexSearchResults.isEmpty()) {
            for (Dokumenty document : indexSearchResults) {
                // An index hit already found by content is skipped, so each document appears at
                // most once and keeps its content extract.
                if (!contentSearchResults.contains(document)) {
                    DocumentsSearchResultFileDto foundDocument = prepareFullTextSearchResults(document, false, userName, conditionQueryCache, modifyRightCache, deleteRightCache);
                    if (foundDocument != null) {
                        results.add(foundDocument);
                    }
                }
            }
        }

        // Paging runs after the database filter, so start and limit count only the documents that
        // passed it.
        return Paginator.forAll(results)
                .viewPageByOffset(documentFullTextSearchDto.getStart(), documentFullTextSearchDto.getLimit());
    }

    // Escapes a single unescaped double quote so the query parser does not fail on it
    private String fixQuotes(String phrase) {
        // Examples: `say "hi` has one quote preceded by a space and becomes `say \"hi`; `"abc` has
        // the quote at index 0 and is escaped too; `a\"b` is already escaped and stays as is; any
        // phrase with zero or two or more quotes is returned unchanged.
        int countQ = StringUtils.countMatches(phrase, "\"");
        // The index-0 test runs first so charAt never gets the index -1.
        if (countQ == 1 && (phrase.indexOf("\"") == 0 || phrase.charAt(phrase.indexOf("\"") - 1) != '\\')) {
            return phrase.replace("\"", "\\\"");
        }
        return phrase;
    }

    /**
     * Returns null when the database does not return the document, and the caller then leaves the
     * hit out.
     */
    private DocumentsSearchResultFileDto prepareFullTextSearchResults(Dokumenty document,
                                                                      boolean isContentSearch,
                                                                      String username,
                                                                      Map<Long, String> conditionQueryCache,
                                                                      Map<String, Boolean> modifyRightCache,
                                                                      Map<String, Boolean> deleteRightCache) {
        DocumentsSearchResultFileDto result = null;
        // The class is fetched by the hit's type id, parsed from a string to a Long; its id keys
        // the condition-query cache.
        DocumentClass documentClassEntity = (DocumentClass) documentClassService.get(Long.valueOf(document.getType_id()));
        String conditionQuery = getConditionQuery(username, conditionQueryCache, documentClassEntity.getId());
        // The condition query for the class is passed to the lookup, so what is returned depends
        // on the user's conditions for that class.
        DocumentData documentData = dbManagement.GetDocument(document.getType_id(), document.getDocument_id(), conditionQuery);
        if (documentData != null) {
            String className = documentClassService.getDocumentClassTranslation(documentClassEntity.getId(), TranslatedFieldType.NAME);
            // The search score is scaled by 100, so a score of 0.42 becomes 42.0.
            float score = document.getScore() * 100;
            Boolean hasModifyRight = getModifyRight(username, modifyRightCache, document);
            Boolean hasDeleteRight = getDeleteRight(username, deleteRightCache, document);
            String extract = getExtract(document, isContentSearch, documentData);

            // The document id arrives as a string and is parsed as a long; a non-numeric id throws
            // NumberFormatException.
            result = new DocumentsSearchResultFileDto(Long.parseLong(document.getDocument_id()), className, score, extract);
        }
        return result;
    }

    @Nullable
    private String getExtract(Dokumenty document, boolean isContentSearch, DocumentData documentData) {
        String extract;
        // For a content hit the extract is the hit's own content; for an index hit it is built
        // from the document's stored index values.
        if (isContentSearch) {
            extract = document.getContent();
        } else {
            // Each non-blank index value becomes "translated index name : value" and the pairs are
            // joined with ", ", for example "Title : Invoice, Amount : 100".
            extract = documentData.getAlIndecies().stream()
                    .filter(documentIndexes -> StringUtils.isNoneBlank(documentIndexes.getValue()))
                    .map(documentIndexes -> {
                        return documentClassService.getDocumentClassIndexTranslation(documentIndexes.getId(), TranslatedFieldType.NAME) + " : " + documentIndexes.getValue();
                    })
                    .collect(Collectors.joining(", "));
        }

        // An exception thrown while re-encoding is logged and the extract from before this step is
        // returned.
        try {
            extract = new String(extract.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
        return extract;
    }

    /**
     * Computes the condition query for a class once per request and reuses it for every later hit
     * of the same class.
     */
    private String getConditionQuery(String username, Map<Long, String> conditionQueryCache, Long docClassEntityId) {
        String conditionQuery;
        // containsKey is checked rather than a null result, so a null condition is cached too and
        // not recomputed.
        if (!conditionQueryCache.containsKey(docClassEntityId)) {
            conditionQuery = Authorization.GetDocClassConditionProtection(" ", username, String.valueOf(docClassEntityId));
            conditionQueryCache.put(docClassEntityId, conditionQuery);
        } else {
            conditionQuery = conditionQueryCache.get(docClassEntityId);
        }
        return conditionQuery;
    }

    /**
     * Builds the anchors in a fixed order: the view link first, then the modify link, then the
     * delete link, each appended after " | ".
     */
    private String createFullLink(Dokumenty document, DocumentData documentData, boolean hasModifyRight, boolean hasDeleteRight) {
        String link = createLink(documentData);
        if (hasModifyRight) {
            link = addModifyLink(document, documentData, link);
        }
        if (hasDeleteRight) {
            link = addDeleteLink(document, documentData, link);
        }
        return link;
    }

    private String addDeleteLink(Dokumenty document, DocumentData documentData, String link) {
        // The delete anchor freezes the screen and calls DeleteDocument.do with the document id,
        // class id, source=fts and file id, then updates the element with id documentsTable.
        return link + " | <a href=\"javascript://nop/\" onclick='FreezeScreen(); new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteDocument.do?documentId=" + documentData.getLDocumentId() +
                "&docClassId=" + document.getType_id() +
                "&source=fts" +
                "&fileId=" + documentData.getLFileId() + "\",\tid: \"documentsTable\", " +
                "postFunction: FreezeScreenAndClose() }); return false;'>" + MessageHelper.getMessage("Usun") + "</a>";
    }

    private String addModifyLink(Dokumenty document, DocumentData documentData, String link) {
        // The modify anchor opens a modal window titled with the localised change text that loads
        // EditDocument.do for the document and class, with source=fts.
        return link + " | <a href=\"javascript://nop/\" onclick='PW.ui.ModalWindow.show( "
                + "\"" + MessageHelper.getMessage("Zmiana_dokumentu") + "\","
                + "\"EditDocument.do?documentId=" + documentData.getLDocumentId()
                + "&docClassId=" + document.getType_id()
                + "&source=fts\"); return false;'>" + MessageHelper.getMessage("Zmien") + "</a>";
    }

    private String createLink(DocumentData documentData) {
        // The file id is Base64-encoded by Tools before it goes into the ShowFile.do query string
        // opened by Viewer.
        return "<a href=javascript:Viewer('ShowFile.do?fileName=" + Tools.encodeStringBase64(String.valueOf(documentData.getLFileId())) + "')> " + MessageHelper.getMessage("Pokaz") + "</A>";
    }

    /**
     * Builds an info-icon anchor whose click opens the document-information popup.
     */
    private String createToolTip(DocumentData documentData) {
        String url = createUrl(documentData);
        String script = createScript(url);
        return "<a href=\"javascript:void(0)\" onclick=\"" + script + "\"><div class=\"dvnt-icon-info-circle dvnt-blue-icon info-link\"></div></a>";
    }

    private String createScript(String url) {
        // The popup opens at the mouse position with a width of 330, and the handler returns
        // false.
        return "showPopup('" + url + "', '" + MessageHelper.getMessage("Informacje_o_dokumencie") + "', event.pageX, event.pageY, {width: 330}); return false;";
    }

    private String createUrl(DocumentData documentData) {
        // Only the file id is Base64-encoded; the class id is appended as plain text.
        return "ShowDocumentInformation.do?fileId=" + Tools.encodeStringBase64(String.valueOf(documentData.getLFileId())) +
                "&docClassId=" + documentData.getLDocClassId();
    }

    /**
     * Returns only the query-string fragment with the encoded file id, without an anchor.
     */
    private String createHiddenDocumentLink(DocumentData documentData) {
        return "fileName=" + Tools.encodeStringBase64(String.valueOf(documentData.getLFileId()));
    }

    /**
     * Caches the modify right per type id, so CheckRight runs at most once per class in a request.
     */
    private Boolean getModifyRight(String username, Map<String, Boolean> modifyRightCache, Dokumenty document) {
        String documentType = document.getType_id();
        Boolean hasModifyRight;
        if (!modifyRightCache.containsKey(documentType)) {
            hasModifyRight = hasModifyRight(document, username);
            modifyRightCache.put(documentType, hasModifyRight);
        } else {
            hasModifyRight = modifyRightCache.get(documentType);
        }
        return hasModifyRight;
    }

    /**
     * Works like the modify-right cache but holds the delete right in its own map, so the two
     * rights never share entries.
     */
    private Boolean getDeleteRight(String username, Map<String, Boolean> deleteRightCache, Dokumenty document) {
        String documentType = document.getType_id();
        Boolean hasDeleteRight;
        if (!deleteRightCache.containsKey(documentType)) {
            hasDeleteRight = hasDeleteRight(document, username);
            deleteRightCache.put(documentType, hasDeleteRight);
        } else {
            hasDeleteRight = deleteRightCache.get(documentType);
        }
        return hasDeleteRight;
    }

    private boolean hasDeleteRight(Dokumenty document, String username) {
        // The right path is system, archive, document classes, this class's type id, delete.
        String rightType = RightTreeBuilder.builder().system().archive().docClasses().custom(document.getType_id()).delete().build();
        // The right counts as granted only when CheckRight returns 0; any other value is treated
        // as denied.
        return Authorization.CheckRight(rightType, username, false) == 0;
    }

    private boolean hasModifyRight(Dokumenty document, String username) {
        // Uses the same path as the delete check but ends in modify, and 0 again means granted.
        String rightType = RightTreeBuilder.builder().system().archive().docClasses().custom(document.getType_id()).modify().build();
        return Authorization.CheckRight(rightType, username, false) == 0;
    }
}
