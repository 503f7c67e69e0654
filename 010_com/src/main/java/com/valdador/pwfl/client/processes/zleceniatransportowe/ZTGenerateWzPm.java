/*
 * Generates a PDF and attaches it to a process. execute reads the process context, picks the WZ or
 * PM template from the akcja variable, and builds placeholder values through preparePdfData plus a
 * one-row table of recipient name and address. It then looks up the template by name, creates the
 * PDF in the archive under class "DOKUMENTY WZ/PM" and attaches the stored document to the given
 * process and activity. A missing template or a failed creation throws Exception before anything
 * is attached.
 */
package com.valdador.pwfl.client.processes.zleceniatransportowe;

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

public class ZTGenerateWzPm {
	
	private static Logger log = Logger.getLogger(ZTGenerateWzPm.class);
	
	public static void execute(AppParameter processId, AppParameter activityId) throws Exception {
		String sProcessId = processId.the_value.toString();
		String sActivityId = activityId.the_value.toString();
		log.debug("Activity GenerateWzPm was started");
		
		// Pobranie potrzebnych danych
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
		String sTemplateName;
		// The action "wygeneruj_dokument_wz" selects "Szablon - WZ", and every other action
		// selects PM. preparePdfData compares against the exact "Szablon - WZ" string, so the two
		// names must stay in step.
		if ("wygeneruj_dokument_wz".compareTo((String) processContextMap.get("akcja")) == 0) {
			sTemplateName = "Szablon - WZ";
		} else {
			sTemplateName = "Szablon - PM";
		}
		
		log.debug("Zebranie danych do wygenerowania dokumentu");
		HashMap<String, String> pdfData = preparePdfData(processContextMap, sTemplateName);
		
		// One row whose keys t1c1 and t1c2 match the header cells t1c1h and t1c2h set in
		// preparePdfData; nazwa_firmy__t1 and adres_1__t1 must be present because toString is
		// called on them.
		List<Map<String, String>> alTables = new ArrayList<Map<String, String>>();
		Map<String, String> mTable1 = new HashMap<String, String>();
		mTable1.put("t1c1", processContextMap.get("nazwa_firmy__t1").toString());
		mTable1.put("t1c2", processContextMap.get("adres_1__t1").toString());
		alTables.add(mTable1);
		
		log.debug("Pobranie ścieżki do szablonu dokumentu");
		String docClassName = "DOKUMENTY WZ/PM";
		DocumentTemplateService documentTemplateService = ServiceFactory.getDocumentTemplateService();
		DocumentTemplateTable template = documentTemplateService.getByName(sTemplateName);
		// Checked before PrepeareDoc runs, so an unknown template name fails the step without
		// creating any document.
		if (template == null) {
			throw new Exception(String.format(
					"Nie pobrano szablonu dokumentu o nazwie %s z klasy dokumentów %s",
					sTemplateName, docClassName));
		}
		
		log.debug("Tworzenie dokumentu i podpiecie go do klasy dokumentów Programy edukacyjne/badania");
		HashMap<String, Object> hmOptionalParameters = new HashMap<String, Object>();
		hmOptionalParameters.put("variablesMarker", "@");
		// The PDF is built from the template path, placeholder map and table list, with
		// variablesMarker "@" in the optional parameters; the returned id is read back from the
		// archive below.
		Long lDocId = PrepeareDoc.createPdfAndSaveInArchive(
				template.getTemplatePath(), docClassName, pdfData, alTables,
				hmOptionalParameters);
		if (lDocId == null) {
			throw new Exception("Nie udało się utworzyć dokumentu");
		}
		
		DocumentService documentService = ServiceFactory.getDocumentService();
		WfDocument document = documentService.getDocument(lDocId);
		// The document is attached in the name of Shark's DEFAULT_ADMINISTRATOR_USERNAME property,
		// falling back to "admin" when it is not set.
		documentService.attachDocumentToProcess(document, Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME", "admin"), sProcessId, sActivityId);
		
		log.debug("Activity GenerateWzPm was finished");		
	}
	
	private static HashMap<String, String> preparePdfData(Map<String, Object> processContextMap, String sTemplateName){
		HashMap<String, String> dataMap = new HashMap<String, String>();
		Date dateNow = new Date();
		// H:m:s does not pad with zeros, so 9 h 5 min 7 s prints as 9:5:7, while the date pattern
		// pads month and day to two digits.
		SimpleDateFormat printTimeFormat = new SimpleDateFormat ("H:m:s");
		SimpleDateFormat printDateFormat = new SimpleDateFormat ("yyyy-MM-dd");	
		dataMap.put("godzina_wydruku", printTimeFormat.format(dateNow));
		dataMap.put("data_wydruku", printDateFormat.format(dateNow));	
		// These values are cast to String, so each must be a String or null; the fields read with
		// toString below must be present.
		dataMap.put("nazwa_firmy", (String) processContextMap.get("nazwa_firmy"));
		dataMap.put("osoba_kontaktowa", (String) processContextMap.get("osoba_kontaktowa"));
		dataMap.put("nr_zlecenia", (String) processContextMap.get("nr_zlecenia"));
		dataMap.put("ilosc_palet_euro", (String) processContextMap.get("ilosc_palet_euro"));
		dataMap.put("ilosc_palet_ikea", (String) processContextMap.get("ilosc_palet_ikea"));
		dataMap.put("zawartosc_przesylki", processContextMap.get("zawartosc_przesylki").toString());
		dataMap.put("liczba_paczek", processContextMap.get("liczba_paczek").toString());
		
		// Pobieranie imion i nazwisk
		UserService userService = ServiceFactory.getUserService();
		
		// Pobieranie imion i nazwisk przelozonego
		String sSuperior = (String) processContextMap.get("przelozony");		
		User superiorUser = userService.getUser(sSuperior);
		// Names are written last name first: first name A and last name B give "B A";
		// specjalista_ds_transportu below uses the same format.
		String sSuperiorRealName = superiorUser.getLastName().concat(" ").concat(superiorUser.getFirstName()); 	
		dataMap.put("przelozony", sSuperiorRealName);
		
		// specjalista ds. transportu
		String specialistForTransport = processContextMap.get("specjalista_ds_transportu").toString();
		User specialistForTransportUser = userService.getUser(specialistForTransport);
		String specjalistaRealName = specialistForTransportUser.getLastName().concat(" ").concat(specialistForTransportUser.getFirstName());
		dataMap.put("specjalista_ds_transportu", specjalistaRealName);
		
		
		dataMap.put("firma_kurierska", processContextMap.get("firma_kurierska").toString());
		
		// Pola t1c1h i t1c2h to pola z naglowkiem tabeli, ktora wypelniamy danymi
		dataMap.put("t1c1h", "Nazwa Firmy odbiorcy");
		dataMap.put("t1c2h", "Adres Firmy odbiorcy");
		
		// jesli szablonem jest WZ dodajemy wartosc towaru
		if(sTemplateName.compareTo("Szablon - WZ") == 0){ 
			dataMap.put("wartosc_towaru", processContextMap.get("wartosc_towaru").toString());
		}
		
		return dataMap;
	}
}
