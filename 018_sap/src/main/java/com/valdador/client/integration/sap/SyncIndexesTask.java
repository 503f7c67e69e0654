/*
 * Runnable that copies fifteen index values from each SAP request onto every archive file whose
 * docId index equals that request's docId. run loads the repository's index definitions once and
 * resolves the fifteen fixed names to ids once. It then handles requests in array order: for each
 * one it finds the matching files, builds one id-to-value map and applies it to each file through
 * SAPContentServerServiceUtils.syncIndexes. A request whose docId matches no file is skipped.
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

public class SyncIndexesTask implements Runnable {
    
    /**
     * Used only to look files up by the request's docId. It is not among the indexes written back.
     */
    private static final String DOC_ID_INDEX_NAME = "docId";
    /**
     * These names must equal the document class's index names, ignoring case. Any name without a
     * match resolves to id -1.
     */
    private static final String ECONOMY_UNIT_INDEX_NAME = "Jednostka gospodarcza";
    private static final String ECONOMY_DIVISION_INDEX_NAME = "Dział gospodarczy";
    private static final String SUPPLIER_INDEX_NAME = "Dostawca";
    private static final String INVOICE_NO_INDEX_NAME = "Nr faktury";
    private static final String ISSUE_DATE_INDEX_NAME = "Data wystawienia";
    private static final String DOCUMENT_SORT_INDEX_NAME = "Rodzaj dokumentu";
    private static final String GROSS_VALUE_INDEX_NAME = "Kwota brutto";
    private static final String CURRENCY_INDEX_NAME = "Waluta";
    private static final String BARCODE_INDEX_NAME = "Kod kreskowy";
    private static final String ACCOUNTING_DATE_INDEX_NAME = "Data księgowania";
    private static final String PRELIMINARY_INSERTION_DOCUMENT_NO_INDEX_NAME =
            "Numer wstępnie wprowadzonego dokumentu w SAP";
    private static final String ACCOUNTING_DOCUMENT_NO_INDEX_NAME =
            "Numer dokumentu księgowego SAP";
    private static final String STATUS_INDEX_NAME = "Status";
    private static final String DOCUMENT_TYPE_INDEX_NAME = "Typ dokumentu archiwizowanego";
    private static final String DOCUMENT_CLASS_INDEX_NAME = "Klasa dokumentu";
    
    private DocumentClass repository;
    private SyncIndexesRequest[] requests;

    public SyncIndexesTask(DocumentClass repository,
            SyncIndexesRequest[] requests) {
        this.repository = repository;
        this.requests = requests;
    }

    @Override
    public void run() {
        List<DocumentClassIndex> documentClassIndexes =
                SAPContentServerServiceUtils.getDocumentClassIndexes(repository); 
        // Ends without work when the class defines no indexes or the request array is null or
        // empty; both checks are null-safe.
        if (!CollectionUtils.isNotEmpty(documentClassIndexes) || !ArrayUtils.isNotEmpty(requests)) {
            return;
        }
        // Resolved once before the loop, because every request uses the same index list.
        Map<String, Long> indexesIds = buildIndexesIds(documentClassIndexes);
        
        // A null element in the array would throw a NullPointerException at request.getDocId().
        for (SyncIndexesRequest request : this.requests) {
            List<WfFile> files =
                    SAPContentServerServiceUtils.getFiles(repository,
                            documentClassIndexes, DOC_ID_INDEX_NAME,
                            request.getDocId());
            if (CollectionUtils.isNotEmpty(files)) {
                syncIndexes(request, indexesIds, files);
            }
        }
    }

    /**
     * Maps each of the fifteen names to its id. Every name the class lacks maps to the same id,
     * -1, so the map always has fifteen keys but may hold repeated -1 values.
     */
    private Map<String, Long> buildIndexesIds(List<DocumentClassIndex> documentClassIndexes) {
        Map<String, Long> indexesIds = new HashMap<String, Long>();
        
        indexesIds.put(ECONOMY_UNIT_INDEX_NAME, 
                SAPContentServerServiceUtils.getIndexIdByName(
                documentClassIndexes, ECONOMY_UNIT_INDEX_NAME));
        
        indexesIds.put(ECONOMY_DIVISION_INDEX_NAME,
                SAPContentServerServiceUtils.getIndexIdByName(
                documentClassIndexes, ECONOMY_DIVISION_INDEX_NAME));
        
        indexesIds.put(SUPPLIER_INDEX_NAME,
                SAPContentServerServiceUtils.getIndexIdByName(
                documentClassIndexes, SUPPLIER_INDEX_NAME));
        
        indexesIds.put(INVOICE_NO_INDEX_NAME, 
                SAPContentServerServiceUtils.getIndexIdByName(
                documentClassIndexes, INVOICE_NO_INDEX_NAME));
        
        indexesIds.put(ISSUE_DATE_INDEX_NAME,
                SAPContentServerServiceUtils.getIndexIdByName(
                documentClassIndexes, ISSUE_DATE_INDEX_NAME));
        
        indexesIds.put(DOCUMENT_SORT_INDEX_NAME,
                SAPContentServerServiceUtils.getIndexIdByName(
                documentClassIndexes, DOCUMENT_SORT_INDEX_NAME));
        
        indexesIds.put(GROSS_VALUE_INDEX_NAME,
                SAPContentServerServiceUtils.getIndexIdByName(
                documentClassIndexes, GROSS_VALUE_INDEX_NAME));
        
        indexesIds.put(CURRENCY_INDEX_NAME, 
                SAPContentServerServiceUtils.getIndexIdByName(
                documentClassIndexes, CURRENCY_INDEX_NAME));
        
        indexesIds.put(BARCODE_INDEX_NAME, 
                SAPContentServerServiceUtils.getIndexIdByName(
                documentClassIndexes, BARCODE_INDEX_NAME));
        
        indexesIds.put(ACCOUNTING_DATE_INDEX_NAME,
                SAPContentServerServiceUtils.getIndexIdByName(
                documentClassIndexes, ACCOUNTING_DATE_INDEX_NAME));
        
        indexesIds.put(PRELIMINARY_INSERTION_DOCUMENT_NO_INDEX_NAME,
                SAPContentServerServiceUtils.getIndexIdByName(
                documentClassIndexes, PRELIMINARY_INSERTION_DOCUMENT_NO_INDEX_NAME));
        
        indexesIds.put(ACCOUNTING_DOCUMENT_NO_INDEX_NAME,
                SAPContentServerServiceUtils.getIndexIdByName(
                documentClassIndexes, ACCOUNTING_DOCUMENT_NO_INDEX_NAME));
        
        indexesIds.put(STATUS_INDEX_NAME,
                SAPContentServerServiceUtils.getIndexIdByName(
                documentClassIndexes, STATUS_INDEX_NAME));
        
        indexesIds.put(DOCUMENT_TYPE_INDEX_NAME,
                SAPContentServerServiceUtils.getIndexIdByName(
                documentClassIndexes, DOCUMENT_TYPE_INDEX_NAME));
        
        indexesIds.put(DOCUMENT_CLASS_INDEX_NAME,
                SAPContentServerServiceUtils.getIndexIdByName(
                documentClassIndexes, DOCUMENT_CLASS_INDEX_NAME));
        
        return indexesIds;
    }

    private void syncIndexes(SyncIndexesRequest request,
            Map<String, Long> indexesIds, List<WfFile> files) {
        // Built once per request and shared by all its files, since the values depend only on the
        // request.
        Map<Long, Object> indexes = buildDocumentIndexes(request, indexesIds);
        for (WfFile file : files) {
            SAPContentServerServiceUtils.syncIndexes(file, indexes);
        }        
    }

    /**
     * Maps index ids to the request's values in a fixed order. Null getter results are stored as
     * null values and passed to changeFileIndexes as they are.
     */
    private Map<Long, Object> buildDocumentIndexes(SyncIndexesRequest request,
            Map<String, Long> indexesIds) {
        // Names that resolve to -1 share the key -1, so each later put replaces the earlier one.
        // For example, if only Waluta and Status are missing, the currency value is put first and
        // then replaced by the status value. The map ends with fourteen entries, and -1 carries
        // the status.
        Map<Long, Object> indexes = new HashMap<Long, Object>();
        
        indexes.put(indexesIds.get(ECONOMY_UNIT_INDEX_NAME), 
                request.getEconomyUnit());
        indexes.put(indexesIds.get(ECONOMY_DIVISION_INDEX_NAME), 
                request.getEconomyDivision());
        indexes.put(indexesIds.get(SUPPLIER_INDEX_NAME), 
                request.getSupplier());
        indexes.put(indexesIds.get(INVOICE_NO_INDEX_NAME), 
                request.getInvoiceNo());
        indexes.put(indexesIds.get(ISSUE_DATE_INDEX_NAME), 
                request.getIssueDate());
        indexes.put(indexesIds.get(DOCUMENT_SORT_INDEX_NAME), 
                request.getDocumentSort());
        indexes.put(indexesIds.get(GROSS_VALUE_INDEX_NAME), 
                request.getGrossValue());
        indexes.put(indexesIds.get(CURRENCY_INDEX_NAME), 
                request.getCurrency());
        indexes.put(indexesIds.get(BARCODE_INDEX_NAME), 
                request.getBarcode());
        indexes.put(indexesIds.get(ACCOUNTING_DATE_INDEX_NAME), 
                request.getAccountingDate());
        indexes.put(indexesIds.get(PRELIMINARY_INSERTION_DOCUMENT_NO_INDEX_NAME), 
                request.getPreliminaryInsertionDocumentNo());
        indexes.put(indexesIds.get(ACCOUNTING_DOCUMENT_NO_INDEX_NAME), 
                request.getAccountingDocumentNo());
        indexes.put(indexesIds.get(STATUS_INDEX_NAME), 
                request.getStatus());
        indexes.put(indexesIds.get(DOCUMENT_TYPE_INDEX_NAME), 
                request.getDocumentType());
        // Last put, so when this name is also missing, its value is the one left under -1.
        indexes.put(indexesIds.get(DOCUMENT_CLASS_INDEX_NAME), 
                request.getDocumentClass());
        
        return indexes;
    }
    
}
