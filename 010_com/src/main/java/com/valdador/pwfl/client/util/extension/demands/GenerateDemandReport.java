/*
 * For urgent demands, generates the "ZZRaportPracNaglych" PDF in the "Raporty prac nagłych" class
 * and archives it. In every case it then collects the user names on positions of role
 * zz_dyr_naczelny. It saves them, joined by ";", into the process variable dyrektor_naczelny
 * through setProcessContext. If no such user exists, it throws instead of saving.
 */
package com.valdador.pwfl.client.util.extension.demands;

import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleFinder;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.client.util.extension.documents.GeneratePdfFromXml;
import com.valdador.pwfl.client.util.extension.documents.IndexesUtil;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

/**
 * Skrypt generujący plik PDF do zapotrzebowań
 */
public class GenerateDemandReport {

	public static void execute(
					// Process Id
					AppParameter i_processId,
					// Activity Id
					AppParameter i_activityId) throws Exception {


		ActivityService activityService = ServiceFactory.getActivityService();
		ProcessService processService = ServiceFactory.getProcessService();
		
		String sActivityId = i_activityId.the_value.toString();
		String sProcessId = i_processId.the_value.toString();
				
		Map<String, Object> activityContextMap = activityService.getActivityContext(sProcessId, sActivityId);
		Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);

		String sDocClass = "Raporty prac nagłych";
		String sDocTemplate = "ZZRaportPracNaglych";
		
		// pobieramy klasę dokumentów
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		DocumentClass docClass = dcs.getDocumentClass(sDocClass, "indexes");
		 
		// pobieramy model na podstawie nazwy
		DocumentTemplateService templateService = ServiceFactory.getDocumentTemplateService();
		DocumentTemplateTable template = templateService.getByName(sDocTemplate);

		//jezeli to tryb pilny generujemy raport nagly
		if(processContextMap.get("tryb_pilny").toString().equalsIgnoreCase("tak")){
			// generate exposes this map to the template as the "add" data source. From there the
			// template reads lp, zaklad and data_realizacji.
			Map<String, Object> additionalVariableMap = new HashMap<String, Object>();
			additionalVariableMap.put("lp", "1");
			additionalVariableMap.put("zaklad", "???");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The completion date is today's date in yyyy-MM-dd form.
			additionalVariableMap.put("data_realizacji",sdf.format(new Date()));
			// Stores suma_koszt back as its String form, so both the template and the index
			// mapping see text. A missing value throws NullPointerException here.
			String sSum = activityContextMap.get("suma_koszt").toString();
			activityContextMap.put("suma_koszt", sSum);
			// generujemy dokument
			InputStream is = GeneratePdfFromXml.generate(docClass, template, activityContextMap, processContextMap, 
					additionalVariableMap);

			// tworzymy dokument
			DocumentDefinition newDoc = new DocumentDefinition();
			newDoc.setDocumentClassId(docClass.getId());
			newDoc.setFileName(sDocTemplate + ".pdf");
			// The description reuses the document class's own description, unlike
			// GenerateDemandDocument, which uses a fixed text.
			newDoc.setDescription(docClass.getDescription() + " - Plik PDF utworzony automatycznie.");
			newDoc.setInputStream(is);
			newDoc.setUserName(activityContextMap.get("Initiator").toString());
			newDoc.setProcessId(sProcessId);
			newDoc.setActivityId(sActivityId);
			newDoc.setIndexes(IndexesUtil.generateIndexesFromProcess(docClass, activityContextMap, sProcessId));
			DocumentService documentService = ServiceFactory.getDocumentService();
			documentService.addDocument(newDoc);
		}
		
		//pobieramy dyrektorów naczelnych
		List<String> ceos = new ArrayList<String>();
		PositionFinder positionFinder = FinderFactory.getPositionFinder();
		RoleFinder roleFinder = FinderFactory.getRoleFinder();
		// Selects only Role rows whose roleId property equals "zz_dyr_naczelny".
		DetachedCriteria dc = DetachedCriteria.forClass(Role.class);
		dc.add(Restrictions.eq("roleId", "zz_dyr_naczelny"));
		List<Role> lRoles = roleFinder.findByCriteria(dc);
		for (Role role : lRoles) {
			// Every user holding a position in each matched role is added, and duplicates are not
			// removed.
			List<Position> lPositions = positionFinder.findByRole(role.getId(), "user");
			for (Position pos : lPositions) {
				String sCeoName = pos.getUser().getUserName();
				ceos.add(sCeoName);
			}
		}
		// With no users found, nothing is saved to the process context. A report stored above in
		// urgent mode stays in the archive.
		if(ceos.size() == 0){
			throw new NullPointerException("There is no position for role: zz_dyr_naczelny");
		}else{
			//zapisujemy dyrektorow naczelnych w zmiennej procesu
			processContextMap.put("dyrektor_naczelny", StringUtils.join(ceos, ";"));
			// Writes the whole process map back, not only the new variable.
			processService.setProcessContext(sProcessId, processContextMap);
		}
	}
	
}
