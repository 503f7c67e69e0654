/*
 * Turns the semicolon-joined verification rows stored in a workflow process context into a
 * questionnaire PDF, archives it and attaches it to the current activity. The single execute
 * method splits eight parallel context lists and regroups their rows by requirement kind into four
 * sets of six semicolon-joined strings. It then adds a generation date and users' full names, and
 * passes everything with template options to PrepeareDoc. The kind, key and scope lists it splits
 * are the ones GetInitData stores in the same process context.
 */
package com.valdador.pwfl.client.processes.kwsc;

import com.talrarex.CUF.util.extension.DocTemplates2Pdf.PrepeareDoc;
import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class GenerateQuestionnaire {
	private static Logger log = Logger.getLogger(GenerateQuestionnaire.class);
	
	public static void execute(AppParameter processId, AppParameter activityId) throws Exception {
		// kwestionariusz weryfikacji substancji chemicznej
		String sProcessId = (String)processId.the_value;
		String sActivityId = (String)activityId.the_value;
	
		// These are options for PrepeareDoc, not template data: "@" goes in as variablesMarker,
		// and the two seven-entry flag lists go in unchanged under their keys.
		Map<String, Object> optionalParameters = new HashMap<String, Object>();
		optionalParameters.put("variablesMarker", "@");
		// Positions line up with lWhichHeaders below, and each of the seven positions is true in
		// exactly one of the two lists: tables at positions 2 to 5, headers at 0, 1 and 6.
		List<Boolean> lWhichTables = new ArrayList<Boolean>();
		    lWhichTables.add(false);
		    lWhichTables.add(false);
		    lWhichTables.add(true);
		    lWhichTables.add(true);
		    lWhichTables.add(true);
		    lWhichTables.add(true);
		    lWhichTables.add(false);
		    
		optionalParameters.put("whichTables", lWhichTables);
			
		List<Boolean> lWhichHeaders = new ArrayList<Boolean>();
		lWhichHeaders.add(true);
		lWhichHeaders.add(true);
		lWhichHeaders.add(false);
		lWhichHeaders.add(false);
		lWhichHeaders.add(false);
		lWhichHeaders.add(false);
		lWhichHeaders.add(true);
		optionalParameters.put("whichHeaders", lWhichHeaders);
		
		
		ProcessService processService = ServiceFactory.getProcessService();
        Map<String, Object> mProcessContextMap = processService.getProcessContext(sProcessId);
		Map<String, Object> mMappings = new HashMap<String, Object>();
		
		// Every context variable is copied so the template can use it directly. The per-kind
		// entries put below overwrite any context key of the same name.
		mMappings.putAll(mProcessContextMap);
		
		
		// A split limit of -1 keeps trailing empty fields, so "a;;" yields three entries and
		// positions stay aligned across the eight lists. A missing key becomes the text "null"
		// through String.valueOf and yields one entry.
		String [] sArrRequirementsKinds= String.valueOf(mProcessContextMap.get("rodzaj_wymagania")).split(";",-1);
    	String [] sArrKey = String.valueOf(mProcessContextMap.get("klucz")).split(";",-1);
		String [] sArrRequirementsScope =  String.valueOf(mProcessContextMap.get("zakres_wymagan")).split(";",-1);
		String [] sArrYes =  String.valueOf(mProcessContextMap.get("tak")).split(";",-1);
		String [] sArrNo = String.valueOf(mProcessContextMap.get("nie")).split(";",-1);
		String [] sArrVeryficationDate =  String.valueOf(mProcessContextMap.get("data_weryfikacji")).split(";",-1);
		String [] sArrVerifyingPerson =  String.valueOf(mProcessContextMap.get("osoba_weryfikujaca")).split(";",-1);
		String [] sArrComments =  String.valueOf(mProcessContextMap.get("uwagi")).split(";",-1);
		
		StringBuilder sKeyIkea = new StringBuilder(""); 
		StringBuilder sRequirementsScopeIkea = new StringBuilder("");
	    StringBuilder sYesIkea = new StringBuilder("");
	    StringBuilder sNoIkea = new StringBuilder("");
	    StringBuilder sDateAndSignatureIkea = new StringBuilder("");
    	StringBuilder sCommentsIkea = new StringBuilder("");
    	StringBuilder sKeyBhp = new StringBuilder(""); 
		StringBuilder sRequirementsScopeBhp = new StringBuilder("");
	    StringBuilder sYesBhp = new StringBuilder("");
	    StringBuilder sNoBhp = new StringBuilder("");
	    StringBuilder sDateAndSignatureBhp = new StringBuilder("");
    	StringBuilder sCommentsBhp = new StringBuilder("");
    	StringBuilder sKeyPpoz = new StringBuilder(""); 
		StringBuilder sRequirementsScopePpoz = new StringBuilder("");
	    StringBuilder sYesPpoz = new StringBuilder("");
	    StringBuilder sNoPpoz = new StringBuilder("");
	    StringBuilder sDateAndSignaturePpoz = new StringBuilder("");
    	StringBuilder sCommentsPpoz = new StringBuilder("");
    	StringBuilder sKeyOs = new StringBuilder(""); 
		StringBuilder sRequirementsScopeOs = new StringBuilder("");
	    StringBuilder sYesOs = new StringBuilder("");
	    StringBuilder sNoOs = new StringBuilder("");
	    StringBuilder sDateAndSignatureOs = new StringBuilder("");
    	StringBuilder sCommentsOs = new StringBuilder("");
	    
    	
    	// Row i is taken from every list at index i, so each of the other seven lists needs at
    	// least as many entries as the kind list, or an ArrayIndexOutOfBoundsException ends the
    	// step. Kinds are compared ignoring case, and rows of any other kind are skipped.
    	for (int i = 0; i < sArrRequirementsKinds.length; i++){
			String sRequirementKind = sArrRequirementsKinds[i];
    		String sKey = sArrKey[i];
			String sRequirementsScope = sArrRequirementsScope[i];
			String sYes = sArrYes[i];
			String sNo = sArrNo[i];
			String sVeryficationDate = sArrVeryficationDate[i];
    		String sVerifyingPerson = sArrVerifyingPerson[i];
    		String sComments = sArrComments[i];
    		if (sRequirementKind.compareToIgnoreCase("ikea") == 0 ){
    			sKeyIkea.append(sKey).append(";");
    			sRequirementsScopeIkea.append(sRequirementsScope).append(";");
    			sYesIkea.append(sYes).append(";");
    			sNoIkea.append(sNo).append(";");

    			// The date and the verifying person share one cell, separated by a line break:
    			// date d and person p append "d\np;".
    			sDateAndSignatureIkea.append(sVeryficationDate).append("\n").append(sVerifyingPerson).append(";");
    			// The flag is read again for every row of this kind and must be present, since a
    			// null value throws NullPointerException at compareToIgnoreCase. When it equals
    			// NIE in any case, the row's own comment is replaced by the fixed text.
    			String sCzyDotyczyIkea = (String) mProcessContextMap.get("czy_dotyczy_wymagan_ikea");
    			 
    			if (sCzyDotyczyIkea.compareToIgnoreCase("NIE") == 0){
    				sCommentsIkea.append("nie dotyczy").append(";");
    			}
    			else{
    				sCommentsIkea.append(sComments).append(";");
    			}
    		}
    		else if (sRequirementKind.compareToIgnoreCase("bhp") == 0 ){
    			// The other three kinds copy every field unchanged, with no applicability check.
    			sKeyBhp.append(sKey).append(";");
    			sRequirementsScopeBhp.append(sRequirementsScope).append(";");
    			sYesBhp.append(sYes).append(";");
    			sNoBhp.append(sNo).append(";");
    			sDateAndSignatureBhp.append(sVeryficationDate).append("\n").append(sVerifyingPerson).append(";");
    			sCommentsBhp.append(sComments).append(";");
    			
    		}
    		else if (sRequirementKind.compareToIgnoreCase("ochrona przeciwpożarowa") == 0 ){
    			sKeyPpoz.append(sKey).append(";");
    			sRequirementsScopePpoz.append(sRequirementsScope).append(";");
    			sYesPpoz.append(sYes).append(";");
    			sNoPpoz.append(sNo).append(";");
    			sDateAndSignaturePpoz.append(sVeryficationDate).append("\n").append(sVerifyingPerson).append(";");
    			sCommentsPpoz.append(sComments).append(";");
    			
    		}
    		else if (sRequirementKind.compareToIgnoreCase("ochrona środowiska") == 0 ){
    			sKeyOs.append(sKey).append(";");
    			sRequirementsScopeOs.append(sRequirementsScope).append(";");
    			sYesOs.append(sYes).append(";");
    			sNoOs.append(sNo).append(";");
    			sDateAndSignatureOs.append(sVeryficationDate).append("\n").append(sVerifyingPerson).append(";");
    			sCommentsOs.append(sComments).append(";");
    			
    		}
    	
    	}
    	
    	// Usuwanie ostatniego srednika
    	sKeyIkea.deleteCharAt(sKeyIkea.length() - 1);
    	// Each of the 24 builders must be non-empty here. A kind with no rows leaves an empty
    	// builder, and deleteCharAt(-1) throws StringIndexOutOfBoundsException, so each of the
    	// four kinds needs at least one row. Example: two rows with keys "*" and "" build "*;;",
    	// which becomes "*;".
    	sRequirementsScopeIkea.deleteCharAt(sRequirementsScopeIkea.length() - 1);
    	sYesIkea.deleteCharAt(sYesIkea.length() - 1);
    	sNoIkea.deleteCharAt(sNoIkea.length() - 1);
    	sDateAndSignatureIkea.deleteCharAt(sDateAndSignatureIkea.length() - 1);
    	sCommentsIkea.deleteCharAt(sCommentsIkea.length() - 1);
    	
    	sKeyBhp.deleteCharAt(sKeyBhp.length() - 1);
    	sRequirementsScopeBhp.deleteCharAt(sRequirementsScopeBhp.length() - 1);
    	sYesBhp.deleteCharAt(sYesBhp.length() - 1);
    	sNoBhp.deleteCharAt(sNoBhp.length() - 1);
    	sDateAndSignatureBhp.deleteCharAt(sDateAndSignatureBhp.length() - 1);
    	sCommentsBhp.deleteCharAt(sCommentsBhp.length() - 1);
    	
    	sKeyPpoz.deleteCharAt(sKeyPpoz.length() - 1);
    	sRequirementsScopePpoz.deleteCharAt(sRequirementsScopePpoz.length() - 1);
    	sYesPpoz.deleteCharAt(sYesPpoz.length() - 1);
    	sNoPpoz.deleteCharAt(sNoPpoz.length() - 1);
    	sDateAndSignaturePpoz.deleteCharAt(sDateAndSignaturePpoz.length() - 1);
    	sCommentsPpoz.deleteCharAt(sCommentsPpoz.length() - 1);
    	
    	sKeyOs.deleteCharAt(sKeyOs.length() - 1);
    	sRequirementsScopeOs.deleteCharAt(sRequirementsScopeOs.length() - 1);
    	sYesOs.deleteCharAt(sYesOs.length() - 1);
    	sNoOs.deleteCharAt(sNoOs.length() - 1);
    	sDateAndSignatureOs.deleteCharAt(sDateAndSignatureOs.length() - 1);
    	sCommentsOs.deleteCharAt(sCommentsOs.length() - 1);
    	
    	
    	
    	// The builders themselves, not Strings, go into the map. Suffixes _i, _b, _p and _s hold
    	// the four branches of the loop in order.
    	mMappings.put("k_i",sKeyIkea);
    	mMappings.put("zakres_wymagan_i", sRequirementsScopeIkea);
    	mMappings.put("t_i", sYesIkea);
    	mMappings.put("n_i",sNoIkea);

    	mMappings.put("data_weryfikacji_i", sDateAndSignatureIkea);
    	mMappings.put("uwagi_i", sCommentsIkea);
    	
    	mMappings.put("k_b",sKeyBhp);
    	mMappings.put("zakres_wymagan_b", sRequirementsScopeBhp);
    	mMappings.put("t_b", sYesBhp);
    	mMappings.put("n_b",sNoBhp);
    	mMappings.put("data_weryfikacji_b", sDateAndSignatureBhp);
    	mMappings.put("uwagi_b", sCommentsBhp);
    	
    	mMappings.put("k_p",sKeyPpoz);
    	mMappings.put("zakres_wymagan_p", sRequirementsScopePpoz);
    	mMappings.put("t_p", sYesPpoz);
    	mMappings.put("n_p",sNoPpoz);
    	mMappings.put("data_weryfikacji_p", sDateAndSignaturePpoz);
    	mMappings.put("uwagi_p", sCommentsPpoz);
    	
    	mMappings.put("k_s",sKeyOs);
    	mMappings.put("zakres_wymagan_s", sRequirementsScopeOs);
    	mMappings.put("t_s", sYesOs);
    	mMappings.put("n_s",sNoOs);
    	mMappings.put("data_weryfikacji_s", sDateAndSignatureOs);
    	mMappings.put("uwagi_s", sCommentsOs);
    	
    	
    	// data generowania
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	Date currD=new Date();
    	// The date is formatted as yyyy-MM-dd in the JVM's default time zone.
    	mMappings.put("data_generowania", sdf.format(currD));
    	
    	// zamiany na rzeczywiste nazwy
    	UserService userService = ServiceFactory.getUserService();
    	//kierownik działu
    	if(mMappings.containsKey("kierownik_dzialu")){
    		// Each lookup runs only when its key exists. The stored login is passed to getUser,
    		// and the full name is stored under the same key plus _rn, leaving the login in place.
    		// A key present with a null value is looked up as the text "null".
    		User user = userService.getUser(String.valueOf(mMappings.get("kierownik_dzialu")), new String[0]);
    		mMappings.put("kierownik_dzialu_rn",user.getFullName());
    	}
    	
    	//osoba odpowiedzialna za zakupy
    	if(mMappings.containsKey("osoba_odpowiedzialna_za_zakupy")){
    		User user = userService.getUser(String.valueOf(mMappings.get("osoba_odpowiedzialna_za_zakupy")), new String[0]);
    		mMappings.put("osoba_odpowiedzialna_za_zakupy_rn",user.getFullName());
    	}
    	
    	//wdrażający
    	if(mMappings.containsKey("wdrazajacy")){
    		User user = userService.getUser(String.valueOf(mMappings.get("wdrazajacy")), new String[0]);
    		mMappings.put("wdrazajacy_rn",user.getFullName());
    	}
    	
    	DocumentTemplateService documentTemplateService = ServiceFactory.getDocumentTemplateService();
    	
		// The template is found by the fixed name KWSC. Its path goes to PrepeareDoc together with
		// the document title, the mappings and the options.
		DocumentTemplateTable template = documentTemplateService.getByName("KWSC", new String[0]);
		String tempPath = template.getTemplatePath();
		
		Long lDocId = PrepeareDoc.createPdfAndSaveInArchive(tempPath, "Kwestionariusz weryfikacji substancji chemicznej", mMappings, sProcessId, optionalParameters);
		
		// PrepeareDoc signals failure by returning -1. This is turned into an exception that
		// leaves execute, so no attachment is attempted.
		if (lDocId == -1)
			throw new Exception ("Error generate document");
		
		DocumentService documentService = ServiceFactory.getDocumentService();
		WfDocument document = documentService.getDocument(lDocId);
		// The archived document is attached to this process and activity as the user named by
		// Shark's DEFAULT_ADMINISTRATOR_USERNAME property, or admin when that property is unset.
		documentService.attachDocumentToProcess(document, 
							Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME", "admin"), 
							sProcessId, 
							sActivityId);
			
		log.info("CH_GenerateDocument - processid: " + sProcessId + ", activityid: " + sActivityId);

	}
}
