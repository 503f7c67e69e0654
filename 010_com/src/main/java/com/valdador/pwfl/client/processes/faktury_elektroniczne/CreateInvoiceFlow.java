/*
 * Creates a workflow process of definition "proces_obiegu_faktur" from an invoice-generating
 * process. It copies selected values from the caller's context, reformats the payment date, and
 * looks up the supplier name through a query configured in the Shark properties. The new process
 * is created without auto-start, the caller's documents are attached to it, and only then is it
 * started, so it runs with the documents already in place. getProviderNameFromMovex returns an
 * empty string instead of failing when the query is not configured, matches nothing or throws.
 */
package com.valdador.pwfl.client.processes.faktury_elektroniczne;

import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.client.processes.obieg_faktur.OFTools;
import com.valdador.pwfl.client.util.extension.mvxintegration.UniversalTableManager;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessDefinition;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class CreateInvoiceFlow {

	private static Logger log = Logger.getLogger(CreateInvoiceFlow.class);

	/**
	 * Metoda odpowiedzialna za uruchamianie procesu "Obieg faktur", z danymi pochodzącymi
	 * z procesu generowania faktur elektronicznych.
	 * Dane z procesu wywołującego kopiowane są za pomocą mapy. Następnie dokumenty załączone
	 * do procesu wywołującego dołączane są do nowo utworzonego procesu.
	 * @param processId id procesu generującego fakturę elektroniczną
	 * @param activityId id zadania wykonującego skrypt
	 * @throws Exception
	 */
	public static void execute(AppParameter processId, AppParameter activityId) throws Exception {
		log.debug("Rozpoczynam dzialanie zadania automatycznego CreateInvoiceFlow()");

		ProcessService processService = ServiceFactory.getProcessService();
		
		// Pobranie parametrow z procesu
		String sProcessId = (String) processId.the_value;
		// Only the process id parameter is read; the activity id parameter is never used in this
		// method.
		Map<String, Object> processContext = processService.getProcessContext(sProcessId);
		String sProcToCreateDefId = "proces_obiegu_faktur";
		String sTerminPlatnosci = (String)processContext.get("termin_platnosci");
		// The net amount must already be held as a Double in the context; a value of any other
		// type fails this cast.
		Double dKwotaNetto = (Double)processContext.get("kwota_netto");
		String sWaluta = (String)processContext.get("waluta");
		String sDataWplywu = (String)processContext.get("data_wplywu_dokumentu");
		String sNrDostawcy = (String)processContext.get("nr_dostawcy");
		String sNrFaktury = (String)processContext.get("nr_faktury");
		String sOsobaOdpowiedzialna = (String)processContext.get("osoba_odpowiedzialna");
		String sNip = (String)processContext.get("nip");
		String sNrDziennika = (String)processContext.get("nr_movex");
		String sDataKsiegowania = OFTools.getAccountingDate(sNrDziennika);
		// Only an eight-character value is reformatted, by splitting it 4+2+2 with dashes, e.g.
		// "12345678" becomes "1234-56-78". Null and values of any other length pass through
		// unchanged.
		if (sTerminPlatnosci != null && !sTerminPlatnosci.isEmpty() && sTerminPlatnosci.length()==8)
			sTerminPlatnosci = String.format("%s-%s-%s",
				sTerminPlatnosci.substring(0, 4),
				sTerminPlatnosci.substring(4, 6),
				sTerminPlatnosci.substring(6, 8));
		
		String sDostawca = getProviderNameFromMovex(sNrDostawcy);
		
		Map<String,Object> variables = new HashMap<String,Object>();
		variables.put("nip",sNip);
		variables.put("numer_faktury",sNrFaktury);
		variables.put("nr_dostawcy",sNrDostawcy);
		variables.put("dostawca", sDostawca);
		variables.put("kwota_netto",dKwotaNetto);
		// VAT is always the string "23", whatever the caller's context holds.
		variables.put("vat","23");
		variables.put("termin_zaplaty",sTerminPlatnosci);
		variables.put("osoba_odpowiedzialna",sOsobaOdpowiedzialna);
		// The same journal number is written under both nr_dziennika and nr_dokumentu.
		variables.put("nr_dziennika",sNrDziennika);
		variables.put("nr_dokumentu",sNrDziennika);
		variables.put("data_rejestracji", sDataWplywu);
		variables.put("kod_waluty", sWaluta);
		variables.put("data_ksiegowania", sDataKsiegowania);
		
		ProcessDefinition procDef = processService.getProcessDefinition(sProcToCreateDefId);
		String sProcessDefId = procDef.getProcessDefinitionId();
		String sPackageId = procDef.getPackageId();
		ProcessBuilderDefinition pBDef = new ProcessBuilderDefinition();
		pBDef.setCreator(Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME"));
		pBDef.setCreatorPassword(Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_PASSWORD"));
		pBDef.setPackageId(sPackageId);
		pBDef.setProcessDefId(sProcessDefId);
		pBDef.setVariables(variables);
		// Auto-start is off so documents can be attached before the process runs; startProcess at
		// the end sets it going.
		pBDef.setAutoStart(false);
		log.debug("Rozpoczynam tworzenie procesu o o definitionId : "+sProcessDefId);
		String newProcId = processService.createProcess(pBDef);
		log.debug("Tworzenie procesu zakończyło się powodzeniem. Proces posiada id : "+newProcId);
		
		DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
		DocumentService documentService = ServiceFactory.getDocumentService();
		String sAdminName = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME");
		// Documents are read from the calling process, not the new one, and each is attached to
		// the new process with the administrator as the acting user.
		List<WfDocument> docList = documentFinder.getDocumentsFromProcess(sProcessId);
		for(WfDocument wfDocument: docList){
			documentService.attachDocumentToProcess(wfDocument, sAdminName, newProcId, null);
		}
		processService.startProcess(newProcId);
	}

	/**
	 * Returns the IDSUNM value of the first row the configured query yields for the supplier
	 * number. It returns an empty string when the query is blank, when no row matches or when the
	 * lookup throws, and null when the matching row's IDSUNM is null.
	 */
	public static String getProviderNameFromMovex(String sProviderNr) {
		String sQuery = Shark.getInstance().getProperties().getProperty("P0008.CreateInvoiceFlow");
		if(StringUtils.isBlank(sQuery)){
			log.error("Problem z pobraniem zapytania (P0008.CreateInvoiceFlow) z Shark.conf.");
			return"";
		}
		
		List<Map<String, Object>> alResult = null;
		Vector<String> vSearchColumnNames = new Vector<String>();
		HashMap<String, String> hmWhereCondition = new HashMap<String, String>();
		
		vSearchColumnNames.add("IDSUNM");
		hmWhereCondition.put("nr_dostawcy", sProviderNr);
		
		String sDostawca = "";
		try{
			alResult = UniversalTableManager.getDataFromMovexTabale(
					sQuery, vSearchColumnNames, hmWhereCondition);
			Map<String, Object> mapOneResult;
	        for (Iterator iterator = alResult.iterator(); iterator.hasNext();) {
	            mapOneResult = (Map<String, Object>)iterator.next();
				sDostawca = (String) mapOneResult.get("IDSUNM");
				log.info("sDostawca:" + sDostawca);
	            // The break stops after the first row, so further rows for the same supplier are
	            // ignored.
	            break;
	        }

		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} 
			
		return sDostawca;
	}
	
}
