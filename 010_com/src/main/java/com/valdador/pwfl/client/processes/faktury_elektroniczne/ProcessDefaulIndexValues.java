/*
 * Implements the e-invoice mail hooks: every message is accepted, and each attachment adds a "Nr
 * faktury" index entry derived from its file name. Index entries are "indexId;value" strings, and
 * ids are resolved against the indexes of the "Faktury elektroniczne" document class.
 */
package com.valdador.pwfl.client.processes.faktury_elektroniczne;

import com.talrarex.PlusEFaktura.util.form.PlusEFaktura;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import javax.mail.Message;
import javax.mail.MessagingException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ProcessDefaulIndexValues implements PlusEFaktura {

    public static Logger log = Logger.getLogger(ProcessDefaulIndexValues.class);

    /**
     * Содержимое письма не проверяется
     * @param allIndexes все доступные индексы
     * @param file вложение
     * @return всегда "true"
     * @throws MessagingException
     */
    @Override
    public String analyzeMailContent(Message message, Set<String> allIndexes, File file) throws MessagingException {
        return "true";
    }

    /**
     * Метод добавляет индекс "Nr faktury", взятый из имени файла вложения
     * @param allIndexes все доступные индексы
     * @param file вложение
     * @return набор индексов
     * @throws MessagingException
     * @see DocumentClass
     */
    @Override
    public Set<String> setMoreIndexesForFile(Message message, Set<String> allIndexes, File file) throws MessagingException {
        try {
            log.debug("allIndexes:" + allIndexes.toString());
            log.debug("file name:" + file.getName());
            DocumentClass docClass = ServiceFactory.getDocumentClassService().getDocumentClass("Faktury elektroniczne", new String[]{"indexes"});
            String sAttFileName = file.getName();
            log.debug("sAttFileName:" + sAttFileName);
            if (StringUtils.isNotBlank(sAttFileName)) {
                
                
                // The invoice number is the text before the first dot, then before the first
                // underscore: "FV12_scan.v2.pdf" gives "FV12_scan" and then "FV12".
                String sFileNameOnly = sAttFileName.split("\\.", -1)[0];
                String sInvNo =  sFileNameOnly.split("_", -1)[0];
                
                // Dodaj Nr faktury do indeksu dokumentu
                Long invIdxId = getIndexId("Nr faktury", docClass);
                // An entry is the index id, a semicolon and the value, for example "5;FV12".
                // Because this is a set, an identical entry is not added twice.
                String sNewValue = invIdxId.toString() + ";" + sInvNo;
                allIndexes.add(sNewValue);
                log.debug("Add new index:" + sNewValue);
            }

        } catch (Exception e) {
            // A missing document class or index is only logged, and the set is returned without
            // the new entry.
            log.error("Error in  setMoreIndexesForFile:" + e.getMessage(), e);
        }
        return allIndexes;
    }

    /**
     * Maps index names to values from "id;value" entries. An entry without a semicolon throws at
     * tempTable[1], and when two entries resolve to the same name the one iterated later wins.
     */
    private static HashMap<String, String> generateHashMapFromArchive(Set<String> allIndexes, DocumentClass docClass) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        for (String strIndex : allIndexes){
          String[] tempTable = strIndex.split("\\;", -1);
          String sIndexName = getIndexName(tempTable[0], docClass);
          hashMap.put(sIndexName, tempTable[1]);
        }
        return hashMap;
    }
    
    /**
     * Searches by exact, case-sensitive name, and throws NullPointerException when there is no
     * match instead of returning null.
     */
    private static Long getIndexId(String indexName, DocumentClass docClass) {
        for (DocumentClassIndex index : docClass.getIndexes()) {
            if (index.getName().equals(indexName)) {
                return index.getId();
            }
        }
        throw new NullPointerException("Nie ma takiego indeksu");
    }
     
    private static String getIndexName(String indexId, DocumentClass docClass) {
        for (DocumentClassIndex index : docClass.getIndexes()) {
            // The id text must parse as a Long, otherwise NumberFormatException is thrown before
            // any comparison.
            if (index.getId().compareTo(Long.valueOf(indexId)) == 0) {
                return index.getName();
            }
        }
        throw new NullPointerException("Nie ma takiego indeksu");
    }
    
}
