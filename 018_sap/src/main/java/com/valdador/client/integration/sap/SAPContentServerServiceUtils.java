/*
 * Static helpers shared by both tasks: they load a document class's index definitions, map an
 * index name to its id, find files by a docId index value, and write new index values to a file.
 * syncIndexes also loads the file's document and fires the archive actions for the
 * NEW_DOCUMENT_IN_ARCHIVE event. As a result, every index update made through it runs those
 * actions again.
 */
package com.valdador.client.integration.sap;

import com.talrarex.util.documents.DocumentEventTypes;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassIndexFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.FileFinder;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class SAPContentServerServiceUtils {
    
    private SAPContentServerServiceUtils() {}
    
    public static List<DocumentClassIndex> getDocumentClassIndexes(
            DocumentClass repository) {
        DocumentClassIndexFinder documentClassIndexFinder = FinderFactory
                .getDocumentClassIndexFinder();
        return documentClassIndexFinder.findByDocumentClass(repository.getId());
    }
    
    public static Long getIndexIdByName(List<DocumentClassIndex> indexes,
            String name) {
        // Matches names ignoring case and returns the first hit, so among duplicate names the
        // earlier one in the list wins. A null name matches only an index whose name is also null.
        for (DocumentClassIndex index : indexes) {
            if (StringUtils.equalsIgnoreCase(index.getName(), name)) {
                return index.getId();
            }
        }
        // -1 marks an index name that is not defined in the document class
        return new Long(-1);
    }
    
    public static List<WfFile> getFiles(DocumentClass repository,
            List<DocumentClassIndex> documentClassIndexes, final String docIdIndexName,
            String docId) {
        // A docId index the class lacks resolves to -1, and the search still runs with -1 as its
        // key.
        Long docIdIndexId = SAPContentServerServiceUtils.getIndexIdByName(
                documentClassIndexes, docIdIndexName);
        Map<Long, Object> searchIndexes = new HashMap<Long, Object>();
        searchIndexes.put(docIdIndexId, docId);
        FileFinder fileFinder = FinderFactory.getFileFinder();
        return fileFinder.findByIndexes(searchIndexes, repository.getId());
    }
    
    public static void syncIndexes(WfFile file, Map<Long, Object> indexes) {
        Long fileId = file.getId();
        FileService fileService = ServiceFactory.getFileService();
        fileService.changeFileIndexes(fileId, indexes);

        DocumentService documentService = ServiceFactory.getDocumentService();
        // The document is fetched with the file id.
        WfDocument document = documentService.getDocument(fileId);

        DocumentClassActionService documentClassActionService = ServiceFactory
                .getDocumentClassActionService();
        // Runs only after changeFileIndexes returns, so if the actions fail, the index change has
        // already been made.
        documentClassActionService.executeArchiveActions(document,
                DocumentEventTypes.NEW_DOCUMENT_IN_ARCHIVE);
    }
    
}
