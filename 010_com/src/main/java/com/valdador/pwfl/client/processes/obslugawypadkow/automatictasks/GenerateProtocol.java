package com.valdador.pwfl.client.processes.obslugawypadkow.automatictasks;

import com.valdador.pwfl.client.processes.obslugawypadkow.tools.MBTools;
import com.valdador.pwfl.client.processes.obslugawypadkow.tools.StaticDataHolder;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class GenerateProtocol {

    /**
     * Read once, when the class loads. This template path is passed to
     * MBTools.generateDocxTemplate.
     */
    public static final String DOCX_TEMPLATE = Shark.getInstance().getProperties().getProperty("DOCXTemplatePATHForAgreementForm");// ścieżka do szablonu docx, który służy do przygotowania wypełnionego docx
    /**
     * Read once, when the class loads. The same value is used both to generate the document and to
     * attach it, so the two steps always agree.
     */
    public static final String DOCUMENT_CLASS_NAME = Shark.getInstance().getProperties().getProperty("\t");
    public static Logger log = Logger.getLogger(GenerateProtocol.class);

    /**
     * Automatic task: fills the docx template from the process context, deletes the temporary
     * docx, attaches the archived file to the process and writes the context back. Exceptions
     * inside the try are logged and rethrown, so the engine sees the failure.
     */
    public static void execute(AppParameter processId, AppParameter activityId, AppParameter transaction) throws Exception {
        // Pobieram identyfikator procesu oraz aktywnosci

        String sProcessId = (String) processId.the_value;
        String sActivityId = (String) activityId.the_value;
        try {
            log.debug("********************************** Rozpoczynam działanie zadania automatycznego 'AU Utworzenie formularza Umowy'"
                + "********************************** ");

            // Tworze instancje ProcessService
            ProcessService processService = ServiceFactory.getProcessService();
            log.debug("********************************** Pobieram mape kontekstowa procesu"
                + " ********************************** ");

            // Pobieram mape kontekstowa procesu
            Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
            log.debug("********************************** Mapa kontekstowa pobrana poprawnie"
                + " ********************************** ");
            
            // Przygotowuje obiekt typu Map (HashMap) z parametrami generowania pliku docx
            Map<String, Object> optionalParameters = new HashMap<String, Object>();
            // Position i marks whether template table i+1 is filled, so the order is fixed. Here
            // only table 5 (index 4) is filled, and removing an entry shifts which table gets
            // filled.
            List<Boolean> whichTables = new ArrayList<Boolean>();
            whichTables.add(false);//Tabela numer 1
            whichTables.add(false);//Tabela numer 2
            whichTables.add(false);//Tabela numer 3
            whichTables.add(false);//Tabela numer 4
            whichTables.add(true);//Tabela numer 5
            // This must match the variable marker used in the template.
            optionalParameters.put("variablesMarker", "@");//Podaje znacznik zmiennej jaki zostanie uzyty w szablonie
            optionalParameters.put("whichTables", whichTables);//Podaje liste wskazujaca, ktore tabele szablonu sa wypelniane
            
            log.debug("*************************Rozpoczynam przygotowanie wypelnionego pliku docx" + "*************************");
            log.debug("*********Przy generowaniu wypełnionego pliku docx uzywam :" + DOCX_TEMPLATE + ", DOCUMENT CLASS NAME : " + DOCUMENT_CLASS_NAME + "*********");
            log.debug("*********processContextMap : " + processContextMap + ", sProcessid : " + sProcessId + " optionalParameters " + optionalParameters + "*********");
            Long archivePdfFileId = MBTools.generateDocxTemplate(DOCX_TEMPLATE, DOCUMENT_CLASS_NAME, processContextMap, sProcessId, optionalParameters);

            log.debug("Przystepuje do usuniecia tymczasowego pliku docx ktory powstal w wyniku pracy z szablonem");
            // Read only after generation has returned, so the "docxPath" entry is looked up once
            // generation is done.
            HashMap<String, String> mapFromStaticDataHolder = StaticDataHolder.getData();
            String docxPathToDelete = mapFromStaticDataHolder.get("docxPath");
            log.debug("Lokalizacja tymczasowego pliku docx ktory zostanie usuniety to : " + docxPathToDelete);
            // A null or empty path skips deletion. A failed delete is only logged and does not
            // stop the file being attached.
            if (!MBTools.isNullOrEmpty(docxPathToDelete)) {
                try {
                    File file = new File(docxPathToDelete);
                    file.delete();
                    log.debug("Usuniecie tymczasowego pliku z lokalizacji  : " + docxPathToDelete + " przebieglo prawidlowo");
                } catch (Exception e) {
                    log.debug("Wystapil blad podczas proby usuwania pliku z lokalizacji  : " + docxPathToDelete);
                    log.error(e.getMessage(), e);

                }
            }
            //Dolaczam plik z archiwum do procesu
            MBTools.attachDocumentToProcess(archivePdfFileId, sProcessId, sActivityId, DOCUMENT_CLASS_NAME);
            // Writes back the same map that was handed to generation.
            processService.setProcessContext(sProcessId, processContextMap);
            log.debug("********************************** Zakończyłem działanie zadania automatycznego 'AU Utworzenie formularza Umowy"
                + "********************************** ");

        }catch(Exception e) {
                log.error(e.getMessage(), e);
                throw e;
        }
    }

}
