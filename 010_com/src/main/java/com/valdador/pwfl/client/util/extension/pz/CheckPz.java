/*
 * Handles PZ receipt documents for a workflow tool call. It reads the category, receipt number and
 * process id from the AppParameter inputs, takes the first document attached to that process and
 * loads the "PZ" document class with its indexes. For category "P" it only counts archive
 * documents with the same "Nr PZ" and logs. For category "K", when exactly one matching K document
 * exists, it marks the current document "Usunięta", then marks every P document with that number
 * "Usunięta" too. For connected P documents it first fills the output parameters from the matching
 * invoice process. getIndexId turns index names into the id keys that findByIndexes expects.
 */
package com.valdador.pwfl.client.util.extension.pz;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class CheckPz {
    private static Logger logger = Logger.getLogger(CheckPz.class);

    /**
     * Each AppParameter is a holder whose the_value is read for inputs and assigned for outputs.
     * The invoice and person outputs are written only on the category K path with a single K match
     * and a P document in a connected status; on every other path they keep the values the caller
     * passed in.
     */
    public static void execute(
            AppParameter i_kategoria,
            AppParameter i_nr_przyjecia,
            AppParameter o_nr_faktury,
            AppParameter o_czy_przeslac,

            AppParameter io_docId,
            AppParameter o_statusProcesu,
            AppParameter o_osobaOdpowiedzialna,
            AppParameter o_osobaKsiegujaca,
            AppParameter o_przelozony,

            AppParameter processId

    ) {

        // These casts require String values; a non-String value throws ClassCastException.
        // sCategory must be non-null because it is dereferenced at the category check.
        String sCategory = (String) i_kategoria.the_value;
        String sNr = (String) i_nr_przyjecia.the_value;
        String sProcessId = (String) processId.the_value;
        DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
        // Only the first attached document is processed; any further attachments are ignored.
        List<WfDocument> currentDocuments = documentFinder.getDocumentsFromProcess(sProcessId);
        // An empty attachment list is signalled with a NullPointerException carrying a message,
        // not with a dedicated exception type.
        if (currentDocuments.size() == 0) {
            throw new NullPointerException("Nie dołączono dokumentu!");
        }
        WfDocument currentDocument = currentDocuments.get(0);

        if (currentDocument == null) {
            throw new NullPointerException("Aktualny dokument jest pusty. Brak możliwości jego przetworzenia.");
        }

        // Sprawdzenie czy klasa dokumentów istnieje
        DocumentClassService dcs = ServiceFactory.getDocumentClassService();
        // The class is requested with "indexes" because getIndexId later walks
        // docClass.getIndexes() to resolve names to ids.
        DocumentClass docClass = dcs.getDocumentClass("PZ", "indexes");
        if (docClass == null) {
            throw new NullPointerException("Nie ma w archiwum klasy dokumentow 'PZ'");
        }
        Long lDocClassId = docClass.getId();

        ServiceFactory.getFileService();

        // The category match ignores case, so "p" and "k" are also accepted. Any other value skips
        // both branches and sets no outputs.
        if (sCategory.equalsIgnoreCase("P")) {
            logger.info("Przyszła PZ kategorii P o numerze przyjecia" + sNr);
            //Sprawdzamy czy dokument o takim samym numerze przyjecia istnieje
            Map<Long, Object> criteria = new HashMap<>();
            // Search criteria are keyed by index id rather than by name. getIndexId throws if the
            // class has no such index.
            criteria.put(getIndexId("Nr PZ", docClass), sNr);

            // Logging happens only when the count is above one; a single match produces no log
            // entry and no further action.
            if (documentFinder.findByIndexes(lDocClassId, criteria, null, null, null).getTotal() > 1) {
                logger.info(String.format("W systemie istnieje już PZ o nr przyjęcia %s", sNr));
                logger.info(String.format("Usuwanie przychodzącej PZ o nr przyjęcia  %s", sNr));
                logger.info("Usuwanie dokumentu o id:" + currentDocument.getId());
            }

        } else if (sCategory.equalsIgnoreCase("K")) {
            logger.info("Przyszła PZ kategorii K o numerze przyjecia" + sNr);
            //Sprawdzamy czy dokument o takim samym numerze przyjecia i kategorii istnieje
            Map<Long, Object> criteria = new HashMap<>();
            criteria.put(getIndexId("Nr PZ", docClass), sNr);
            criteria.put(getIndexId("Kategoria", docClass), "K");

            // Unlike the P branch, K documents are matched on both the receipt number and
            // Kategoria "K". For example, Nr PZ "123" with two K documents in the archive takes
            // the first branch, and with exactly one it takes the second.
            CountedResult<WfDocument> data = documentFinder.findByIndexes(lDocClassId, criteria, null, null, null);
            long resultCount = data.getTotal();

            if (resultCount > 1) {
                logger.info(String.format("W systemie istnieje już PZ o nr przyjęcia %s", sNr));
                logger.info(String.format("Usuwanie przychodzącej PZ o nr przyjęcia  %s", sNr));
                logger.info("Usuwanie dokumentu o id:" + currentDocument.getId());


            } else if (resultCount == 1) {
                //Aktualizacja PZtki ze statusem usunieta
                DocumentService docService = ServiceFactory.getDocumentService();
                // The current K document is marked and persisted before the P lookup. It therefore
                // stays "Usunięta" even if no P document is found.
                currentDocument.setIndexValue("Status", "Usunięta");
                docService.updateDocument(currentDocument);
                //Sprawdzenie czy znajduje sie odpowiadająca PZ o kategorii P i jej aktualizacja - status usunieta
                criteria.clear();
                // The map is cleared and refilled so the second search uses Kategoria "P" with the
                // same receipt number.
                criteria.put(getIndexId("Nr PZ", docClass), sNr);
                criteria.put(getIndexId("Kategoria", docClass), "P");
                // getData is used here because every matching document is needed, not just the
                // total.
                List<WfDocument> pzList = documentFinder.findByIndexes(lDocClassId, criteria, null, null, null).getData();
                // With no P match the loop below runs zero times, so only the current K document
                // ends up marked.
                if (pzList.isEmpty()){
                    logger.error("Nie znaleziono odpowiadajacej PZ o numerze przyjecia: " + sNr + " i o kategorii dokumentu P");
                }
                else if (pzList.size() > 1) logger.info("Znaleziono wiecej niz jedna PZ o numerze przyjecia: " + sNr + " i o kategorii dokumentu P");
                // When several P documents are connected, each pass overwrites the outputs, so the
                // last one processed determines their final values.
                for (WfDocument wfDoc : pzList) {
                    String sStatus = (String)wfDoc.getIndexValue("Status");
                    String sInvoiceNr = (String)wfDoc.getIndexValue("Nr faktury");
                    String sProviderNr = (String)wfDoc.getIndexValue("Numer dostawcy");
                    // Only "Podłączona" or "Reklamacja podłączona" statuses, in any case, trigger
                    // the output and invoice-process lookup. Other statuses go straight to the
                    // status update below.
                    if (sStatus.equalsIgnoreCase("Podłączona") || sStatus.equalsIgnoreCase("Reklamacja podłączona")) {
                        //Sprawdzamy czy istnieje proces obiegu faktur dla podanego numeru faktury i dostawcy
                        o_czy_przeslac.the_value = "TAK";
                        // The outputs are set before the process search, so they remain set even
                        // when no invoice process is found.
                        o_nr_faktury.the_value = sInvoiceNr;
                        ProcessFinder processFinder = FinderFactory.getProcessFinder();
                        Map<String, Object> processCriteria = new HashMap<>();
                        processCriteria.put("numer_faktury", sInvoiceNr);
                        processCriteria.put("nr_dostawcy", sProviderNr);
                        // Processes of type "proces_obiegu_faktur" are matched on both invoice
                        // number and supplier number read from the P document.
                        List<String> processes = processFinder.findProcessIdsByIndexes("proces_obiegu_faktur", processCriteria);


                        // Only the first returned process id is used when several processes match.
                        if (!processes.isEmpty()) {
                            //jesli istnieje to z niego bierzemy status procesu i osoby
                            String invoiceProcessId = processes.get(0);
                            ActivityFinder activityFinder = FinderFactory.getActivityFinder();

                            // The process counts as running while it has at least one opened
                            // activity, and as finished otherwise.
                            if (!activityFinder.findOpenedActivities(invoiceProcessId).isEmpty()) {
                                o_statusProcesu.the_value = "Proces uruchomiony";
                            } else {
                                o_statusProcesu.the_value = "Proces zakończony";
                            }

                            ProcessService processService = ServiceFactory.getProcessService();
                            // Missing context keys yield null in the corresponding output
                            // parameters.
                            Map<String, Object> processContextMap = processService.getProcessContext(invoiceProcessId);

                            o_osobaOdpowiedzialna.the_value = (String) processContextMap.get("osoba_odpowiedzialna");
                            o_osobaKsiegujaca.the_value = (String) processContextMap.get("ksiegowa");
                            o_przelozony.the_value = (String) processContextMap.get("przelozony");
                        }
                        else {
                            // On this path o_statusProcesu and the three person outputs are left
                            // unchanged.
                            logger.warn("Brak procesu obiegu faktur dla przetwarzanej PZ-tki");

                        }
                    }

                    //Aktualizacja pozostalych PZtek z tym samym numerem przyjecia

                    wfDoc.setIndexValue("Status", "Usunięta");
                    // Every P document in the list is marked "Usunięta" and persisted, whatever
                    // its earlier status.
                    docService.updateDocument(wfDoc);

                }

            }

        }


    }

    /**
     * Does a linear, case-sensitive scan and returns the first index whose name matches exactly.
     * If none matches it throws a NullPointerException with a message, which aborts execute.
     */
    private static Long getIndexId(String indexName, DocumentClass docClass) {
        for (DocumentClassIndex index : docClass.getIndexes()) {
            if (index.getName().equals(indexName)) {
                return index.getId();
            }
        }
        throw new NullPointerException("Nie ma takiego indeksu");
    }



}
