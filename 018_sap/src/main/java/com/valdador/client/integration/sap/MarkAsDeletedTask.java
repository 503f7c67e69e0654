/*
 * Runnable that, for each given SAP document id, finds the archive files whose docId index holds
 * that id and sets their Status index to one fixed value. run loads the repository's index
 * definitions once and builds a single-entry Status map from them. It then passes that same map to
 * SAPContentServerServiceUtils.syncIndexes for every matching file.
 */
package com.valdador.client.integration.sap;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.WfFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;

public class MarkAsDeletedTask implements Runnable {
    
    private static final String DOC_ID_INDEX_NAME = "docId";
    private static final String STATUS_INDEX_NAME = "Status";
    private static final String STATUS_INDEX_DELETED_VALUE = "Usunięty";
    
    private DocumentClass repository;
    private String[] docIds;

    public MarkAsDeletedTask(DocumentClass repository, String[] docIds) {
        this.repository = repository;
        this.docIds = docIds;
    }

    @Override
    public void run() {
        List<DocumentClassIndex> documentClassIndexes =
                SAPContentServerServiceUtils.getDocumentClassIndexes(repository);
        // Returns without work when the document class defines no indexes or no ids were given.
        // Both checks are null-safe, so a null list or a null array also ends the task.
        if (!CollectionUtils.isNotEmpty(documentClassIndexes) || !ArrayUtils.isNotEmpty(docIds)) {
            return;
        }
        // If the class has no index named Status (compared ignoring case), the map key becomes -1
        // and is passed on unchanged.
        Map<Long, Object> indexes = buildDocumentIndexes(documentClassIndexes);
        
        for (String docId : this.docIds) {
            List<WfFile> files =
                    SAPContentServerServiceUtils.getFiles(repository,
                            documentClassIndexes, DOC_ID_INDEX_NAME, docId);
            // Ids that match no file are skipped. Every file gets the same map, and nothing here
            // modifies it after it is built.
            if (CollectionUtils.isNotEmpty(files)) {
                syncIndexes(indexes, files);
            }    
        }
    }
    
    private Map<Long, Object> buildDocumentIndexes(List<DocumentClassIndex> documentClassIndexes) {
        Map<Long, Object> indexes = new HashMap<Long, Object>();
        indexes.put(SAPContentServerServiceUtils.getIndexIdByName(
                documentClassIndexes, STATUS_INDEX_NAME), 
                STATUS_INDEX_DELETED_VALUE);
        return indexes;
    }
    
    private void syncIndexes(Map<Long, Object> indexes,
            List<WfFile> files) {
        for (WfFile file : files) {
            SAPContentServerServiceUtils.syncIndexes(file, indexes);
        }
    }

}
