/*
 * Generates the invoice metric document from a template chosen by company symbol and attaches it
 * to the process through ClientDocumentGenerator. Header and table flags are added before
 * generation. Any exception is only logged, so the task returns normally without a comment or a
 * context change.
 */
package com.valdador.pwfl.client.faktury.task;

import com.valdador.pwfl.client.tools.ClientDocumentGenerator;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * Task sluzy do generowania metryczek oraz zalaczania ich jako zalaczniki
 * (wykorzystywana jest domyslna klasa do generowania dokumentow - narzedziownik ({@link ClientDocumentGenerator}
 */
public class GenerowanieDokumentu {

	public static Logger log = Logger.getLogger(GenerowanieDokumentu.class);

    /**
     * WfMOpen.Transaction tran,
     * WfMOpen.String sProcessId - identyfikator procesu,
     * WfMOpen.String sActivityId - identyfikator aktywnosci
     */
    public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId) throws Exception {

        String sProcessId = ((String) processId.the_value);
        String sActivityId =((String) activityId.the_value);
                
        try{
        	
        	ProcessService ps = ServiceFactory.getProcessService();
            Map<String, Object> context = ps.getProcessContext(sProcessId);
        	
            String companySymbol = (String) context.get("spolka_symbol");

            // For example, symbol "ABC" gives "ABC_SZABLON_FAKTURY", and a missing symbol gives
            // "null_SZABLON_FAKTURY".
            String templateName =  companySymbol + "_SZABLON_FAKTURY";
            ClientDocumentGenerator cdg = new ClientDocumentGenerator(sProcessId,sActivityId,templateName,"Metryczki faktury");

            // Four header flags are added in the order false, true, true, false, and the table
            // flags below repeat that same sequence.
            cdg.addWichHeaders(false);
            cdg.addWichHeaders(true);
            cdg.addWichHeaders(true);
            cdg.addWichHeaders(false);

            cdg.addWichTables(false);
            cdg.addWichTables(true);
            cdg.addWichTables(true);
            cdg.addWichTables(false);

            cdg.generateDocumentAndAttachToProcess();

        }catch(Exception ex){
        	// Errors are only logged here, so the workflow sees no failure and nothing is recorded
        	// on the process.
        	log.error(ex.getMessage(), ex);
        }
    }
}
