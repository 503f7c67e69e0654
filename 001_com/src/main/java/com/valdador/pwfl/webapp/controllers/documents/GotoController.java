/*
 * Finds documents from a search request. The target is either a document class or a document set
 * ("link") given by name, with index values passed as indices[...] request parameters. execute
 * gathers index names and values, checks read rights only when the per-file authorization
 * parameter is on, builds maps from index to value and runs a counted search capped at LIMIT rows.
 * One hit redirects to that document, and several hits fill attributes for a result JSP. No hits,
 * an unknown name or an unknown search type forwards to the default-view controller.
 */
package com.valdador.pwfl.webapp.controllers.documents;

import com.talrarex.database.DBManagement;
import com.talrarex.database.IndexTable;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocumentData;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkConnection;
import com.valdador.pwfl.archive.LinkIndex;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Searches documents of a document class or a document set by its name and index values
 * given as {@code indices[indexName]} request parameters.
 * Example URL to search document class: Goto.do?search=class&indices%5BBarCode%5D=ABC-123&name=test
 */
@Controller
@Slf4j
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class GotoController {

    /**
     * Caps the rows fetched by both searches and also bounds the page size reported to the result
     * pages.
     */
    private static final Integer LIMIT = 500;

    private final MessageHelperBean messageHelper;
    private final DocumentClassService documentClassService;
    private final LinkService linkService;
    private final Experimental experimental;

    @RequestMapping("Goto.do")
    public String execute(@RequestParam String search, @RequestParam String name, HttpServletRequest request)
            throws Exception {
        // The request's locale drives I18NCustom, which translates the index and class names shown
        // on the result page.
        var locale = LocaleContextHolder.getLocale();
        var i18NCustom = new I18NCustom(locale);
        var session = request.getSession(false);
        var sUserName = (String) session.getAttribute("username");

        // When this is false, both branches set rights to 0, which the checks below treat as
        // allowed.
        boolean auth = SystemProperties.getBoolean(DefinedSystemParameter.AUTHORIZE_USER_FOR_FILE);

        // Holds IndexTable objects in the class branch and LinkIndex objects in the link branch;
        // the link branch passes it to prepareLinkIndexes as ArrayList<LinkIndex>.
        ArrayList alShowIndices = new ArrayList<>();

        String sObjId = null;
        ArrayList<?> alDocuments = null;
        String sSearchIndexId;
        String sSearchObjectValue;
        String sIndex;

        Vector<String> vIndices = new Vector<>();
        // Filled only by the link branch: a document class id maps to that class's index-to-value
        // map, and its keys become the classes searched.
        HashMap<String, HashMap> hmDocIndices = new HashMap<>();
        // Maps each parsed index name to its request value, for example "BarCode" to "ABC-123".
        HashMap<String, String> hmParamIndices = new HashMap<>();

        Map<String, String[]> mParameterMap = request.getParameterMap();
        Object[] obj = mParameterMap.keySet().toArray();
        for (Object o : obj) {
            sSearchObjectValue = (String) o;
            if (sSearchObjectValue.startsWith("indices")) {
                int iPos = sSearchObjectValue.indexOf('[');
                int iEnd = sSearchObjectValue.indexOf(']');
                // The code falls back to angle brackets when either square bracket is missing, so
                // "indices<BarCode>" also gives "BarCode".
                if (iPos < 0 || iEnd < 0) {
                    iPos = sSearchObjectValue.indexOf('<');
                    iEnd = sSearchObjectValue.indexOf('>');
                }
				/*
				 * index name is taken from between the brackets: indices[name] or indices<name>
				 */
                sIndex = sSearchObjectValue.substring(iPos + 1, iEnd);
                // Backslashes become slashes, so "indices[A\B]" is looked up as "A/B".
                // getParameter returns only the first value of a repeated parameter.
                sIndex = sIndex.replace('\\', '/');
                vIndices.add(sIndex);
                String value = request.getParameter(sSearchObjectValue);
                log.info("sIndex:{}, value:{}", sIndex, value);
                hmParamIndices.put(sIndex, value);
            }
        }

        DBManagement dbm = new DBManagement();

        String sFileId = "";
        long resultCount = 0;

        // search is compared ignoring case. A value other than class or link skips both branches,
        // which leaves alDocuments null.
        if ("class".equalsIgnoreCase(search)) {

            DocumentClass docClass = documentClassService.getDocumentClass(name);

            if (docClass != null) {

                int rights;

                if (!auth) {
                    rights = 0;
                } else {
                    // The read right is checked on the path system, archive, document classes,
                    // then this class's id. Any non-zero result sends the user to the error page.
                    String rightsToCheck = RightTreeBuilder.builder()
                            .system()
                            .archive()
                            .docClasses()
                            .custom(docClass.getId())
                            .read()
                            .build();
                    rights = Authorization.checkRight(rightsToCheck, sUserName, false, false);
                }

                if (0 != rights) {
                    request.setAttribute("message", messageHelper.getMessage("Brak_uprawnien"));
                    return "/userViews/userviewserror.jsp";
                }

                sObjId = docClass.getId().toString();

                HashMap<IndexTable, String> hmIndices = new HashMap<>();

                // Each requested name is resolved inside this class, and its display name is
                // replaced by the translation before the index is used as a map key and shown.
                for (String vIndex : vIndices) {
                    sSearchIndexId = vIndex;
                    IndexTable index = dbm.getIndexByNameInDocClass(docClass.getId().toString(), sSearchIndexId);
                    index.setIndexName(i18NCustom.getString(index.getIndexName()));
                    alShowIndices.add(index);
                    sSearchObjectValue = hmParamIndices.get(sSearchIndexId);
                    hmIndices.put(index, sSearchObjectValue);
                }

                // getTotal gives the count used to pick the outcome below, and getData gives the
                // rows, at most LIMIT of them.
                CountedResult<DocumentData> documents = DBManagement.SearchDocClassCounted(hmIndices, docClass.getId().toString(), "",
                        "", "", LIMIT, 0, 0, 0, 0, false);

                resultCount = documents.getTotal();
                alDocuments = (ArrayList<?>) documents.getData();

                // Each row's class name is translated. sFileId ends as the last row's file id,
                // which is used only when the total is exactly 1.
                for (int j = 0; j < alDocuments.size(); j++) {
                    DocumentData documentData = (DocumentData) alDocuments.get(j);

                    long lFileId = documentData.getLFileId();
                    sFileId = "" + lFileId;
                    documentData.setLDocClassName(i18NCustom.getString(documentData.getLDocClassName()));
                }
            } else {
                log.error("Document class [{}] does not exist. Cannot show documents.", name);
            }
        }

        if ("link".equalsIgnoreCase(search)) {

            Link link = linkService.getByName(name);

            if (link != null) {

                // Every index defined on the set is added even if not requested. Such an index has
                // no request value, so it is searched and shown with a null value.
                List<LinkIndex> linkIndices = linkService.getLinkIndicesForLink(link.getId());
                for (LinkIndex linkIndex : linkIndices) {
                    if (!vIndices.contains(linkIndex.getName())) {
                        vIndices.add(linkIndex.getName());
                    }
                }

                int rights;

                if (!auth) {
                    rights = 0;
                } else {
                    // Same check as for classes, but under the links node with the set's id.
                    String rightsToCheck = RightTreeBuilder.builder()
                            .system()
                            .archive()
                            .links()
                            .custom(link.getId())
                            .read()
                            .build();
                    rights = Authorization.checkRight(rightsToCheck, sUserName, false, false);
                }

                if (0 != rights) {
                    request.setAttribute("message", messageHelper.getMessage("Brak_uprawnien"));
                    return "/userViews/userviewserror.jsp";
                }

                sObjId = link.getId().toString();
                HashMap<String, String> hmLinkIndexValues = new HashMap<>();

                for (String vIndex : vIndices) {
                    sSearchIndexId = vIndex;
                    Optional<LinkIndex> linkIndex = linkService.getLinkIndexByName(link.getId(), sSearchIndexId);

                    if (linkIndex.isPresent()) {
                        // WYSWIETL TYLKO ZNALEZIONE NAZWY INDEKSÓW W LINKU
                        linkIndex.get()
                                .setName(linkService.getLinkIndexTranslation(linkIndex.get()
                                        .getId(), TranslatedFieldType.NAME));
                        alShowIndices.add(linkIndex.get());
                        // The key is the translated name just set, and prepareLinkIndexes looks
                        // values up by getName on the same objects, so the keys line up.
                        hmLinkIndexValues.put(linkIndex.get().getName(), hmParamIndices.get(sSearchIndexId));
                        // Each connection from this set index to a class index adds that class
                        // index, with the requested value, to the class's map. The map is created
                        // on first use and stored back.
                        List<LinkConnection> linkConnections = linkService.getLinkConnectionsForLinkIndex(linkIndex.get()
                                        .getId(), "documentClass", "documentClassIndex");

                        for (LinkConnection linkConnection : linkConnections) {
                            Long LDocClassId = linkConnection.getDocumentClass()
                                    .getId();
                            Long LIndexId = linkConnection.getDocumentClassIndex()
                                    .getId();
                            HashMap<IndexTable, String> hmIndecies = hmDocIndices.get(LDocClassId.toString());
                            if (hmIndecies == null) {
                                hmIndecies = new HashMap<>();
                            }
                            IndexTable index = DBManagement.getIndex(LIndexId.toString());
                            sSearchObjectValue = hmParamIndices.get(sSearchIndexId);
                            hmIndecies.put(index, sSearchObjectValue);
                            hmDocIndices.put(LDocClassId.toString(), hmIndecies);
                        }
                    } else {
                        // An index name the set does not define is only logged and takes no part
                        // in the search.
                        log.info("Brak indeksu " + sSearchIndexId + " w zestawie dokumentów: " + name);
                    }
                }
                VariableListForm[] linkIndexes = prepareLinkIndexes(alShowIndices, link.getId(), hmLinkIndexValues);
                // Only classes reached through at least one connection of a found index are
                // searched.
                ArrayList<String> alSearchedDocClasses = new ArrayList<>(hmDocIndices.keySet());

                var documents = dbm.searchLinkCounted(linkIndexes, sUserName, "", "", LIMIT, 0, 0, 0, alSearchedDocClasses, false,
                        auth);
                resultCount = documents.getTotal();
                alDocuments = (ArrayList<?>) documents.getData();

                // only the first document is taken
                for (Object alDocument : alDocuments) {
                    DocumentData documentData = (DocumentData) alDocument;

                    long lFileId = documentData.getLFileId();

                    // sFileId is still "" on entry here, so the first row's id is always taken.
                    if (StringUtils.isBlank(sFileId)) {
                        sFileId = "" + lFileId;
                    }
                    break;
                }
            } else {
                log.error("Document set [{}] does not exist. Cannot show documents.", name);
            }
        }

        // Example: a total of 37 gives a page size of 37, and a total of 1200 gives 500.
        Integer pageSize = resultCount < LIMIT + 1 ? (int) resultCount : LIMIT;

        log.info("alDocuments.size(): " + (alDocuments != null ? resultCount : null));

        if (alDocuments != null) {
            // sprawdzenie czy zwróciło tylko 1 wynik

            if (resultCount == 1) {
                // The file id comes from the loop of whichever branch ran.
                return String.format("redirect:documents/%s/show.do", sFileId);

            } else if (resultCount > 1) {
                if ("class".equalsIgnoreCase(search)) {
                    setRequestAttributesForClass(request, alDocuments, sObjId, alShowIndices, pageSize);
                    return "/archive/externalSearchDocClassResult.jsp";
                } else if ("link".equalsIgnoreCase(search)) {
                    setRequestAttributesForLink(request, alDocuments, sObjId, name, alShowIndices, pageSize);
                    return "/archive/externalSearchLinkResult.jsp";
                }
            }

        }

        // jeżeli skonczyło search lista dokumentów = null lub =0 elementów to wyśweitl
        // domyslny widok
        return "/ShowUserDefaultView.do";
    }

    /**
     * Class results live only in request scope.
     */
    private void setRequestAttributesForClass(HttpServletRequest request, List<?> alDocuments, String sObjId,
            List<?> alShowIndecies, Integer pageSize) {
        request.setAttribute("alDocuments", alDocuments);
        request.setAttribute("docclassId", sObjId);
        request.setAttribute("alIndecies", alShowIndecies);
        request.setAttribute("pageSize", pageSize.toString());
    }

    private void setRequestAttributesForLink(HttpServletRequest request, List<?> alDocuments, String sObjId,
            String sSearchObject, List<?> alShowIndecies, Integer pageSize) {
        // Set results are also stored in the session under two names, so they outlive this
        // request; getSession() creates a session if none exists.
        request.getSession()
                .setAttribute("alDocuments", alDocuments);
        request.getSession()
                .setAttribute("alDocumentsA", alDocuments);
        request.setAttribute("alDocuments", alDocuments);
        request.setAttribute("docclassId", sObjId);
        request.setAttribute("name", sSearchObject);
        request.setAttribute("alIndecies", alShowIndecies);
        request.setAttribute("pageSize", pageSize.toString());
    }

    /**
     * The first entry carries only the set id under "linkId". Each index then uses its id as both
     * VarID and VarName, is marked shown and takes its value by name, which is left unset when
     * absent. For example, set 7 with index 12 valued "ABC" gives [linkId=7, {12, 12, on, type,
     * ABC}].
     */
    private VariableListForm[] prepareLinkIndexes(ArrayList<LinkIndex> indexDefinitions, Long linkId,
            Map<String, String> hmParamIndecis) {
        VariableListForm first = new VariableListForm();
        first.setVarName("linkId");
        first.setVarValue(linkId.toString());
        List<VariableListForm> idx = new ArrayList<>();
        idx.add(first);
        for (LinkIndex index : indexDefinitions) {
            VariableListForm idxEntry = new VariableListForm();
            idxEntry.setVarID(index.getId().toString());
            idxEntry.setVarName(index.getId().toString());
            idxEntry.setVarShow("on");
            idxEntry.setVarType(index.getType());
            Object idxValue = hmParamIndecis.get(index.getName());
            if (idxValue != null) {
                idxEntry.setVarValue(idxValue.toString());
            }
            idx.add(idxEntry);
        }
        return idx.toArray(new VariableListForm[0]);
    }

}
