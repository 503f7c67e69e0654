/*
 * Finds the PZ documents under complaint among a comma-separated list of document ids: those of
 * class "PZ" whose "Status" is "Reklamacja podłączona". For each one it reads the complaint
 * number, description and reporter from pm_idx_proces_rek_jak by the document's "Nr PZ". The
 * reporter's position roles build up one warehouse label across all such PZs. If at least one PZ
 * qualified, the outputs get the semicolon-joined PZ numbers, the label, the joined complaint data
 * and "TAK". Otherwise every output is an empty string.
 */
package com.valdador.pwfl.client.processes.obieg_faktur;

import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class OFCheckPZ {
	   
    private static Logger logger = Logger.getLogger(OFCheckPZ.class);
    
    public static void execute(AppParameter i_DocIds, AppParameter o_role, AppParameter o_nryReklamacji, AppParameter o_opisyReklamacji, AppParameter o_reklamacja, AppParameter o_nryPZ, AppParameter i_listaPZ) throws Exception {

        String pzsIn = (String) i_listaPZ.the_value;
        String pzsCheckedOut = "";
		
		List<String> listComplaintNrs = new ArrayList<String>();
		List<String> listComplaintDescriptions = new ArrayList<String>();
		String sReporterLogin = "";
		String sRole = "";   
        
		// A null or empty list skips all lookups, and every output ends up empty.
		if ((pzsIn != null) && (pzsIn.length() > 0)) {
			DocumentService documentService = ServiceFactory.getDocumentService();
			DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
			DocumentClass docClass = documentClassService.getDocumentClass("PZ", new String[0]);
			UserService userService = ServiceFactory.getUserService();
			
			String asPzIds[] = pzsIn.split(",");
			
			// Pobieranie wszystkich dokumentow (przekazanych jako parametry biznesowe)
			for (int i = 0; i < asPzIds.length; i++) {
				// Each id must parse as a long. Ids are not trimmed, so "12, 13" throws
				// NumberFormatException on " 13".
				Long fileId = Long.valueOf(asPzIds[i]);
				logger.debug("documentService.getDocument:" + fileId);
				WfDocument doc = documentService.getDocument(fileId);
				if (doc != null) {
					// sprawdzenie czy document jest PZ
					if(doc.getDocumentClassId() == docClass.getId()) {
						logger.info(String.format("znaleziono PZ (id: %s, nazwa pliku: %s)", fileId.toString(), doc.getFile().getFileName()));
						
						String sStatus = (String)doc.getIndexByName("Status").getValue();
						String sNrPZ = (String)doc.getIndexByName("Nr PZ").getValue();

						if(sStatus.equalsIgnoreCase("Reklamacja podłączona")) {
							
							logger.info(String.format("znaleziono PZ w reklamacji (id: %s, nazwa pliku: %s)", fileId.toString(), doc.getFile().getFileName()));
							
							// The separator goes only between numbers: "A" and then "A;B".
							if(!pzsCheckedOut.equalsIgnoreCase("")){
								pzsCheckedOut += ";";
							}
							pzsCheckedOut += sNrPZ;
							
							// Apostrophes in the PZ number are doubled so the value stays inside
							// the SQL literal.
							String sQuery = String.format("SELECT nr_reklamacji, opis_reklamacji, osoba_zglaszajaca FROM pm_idx_proces_rek_jak where nr_pz = '%s'",
									StringUtils.replace(sNrPZ, "'", "''"));
							
					        logger.info("Query - Pobierz dane z procesu reklamacji jak.: " + sQuery);
					        
					        final SQLFinder finder = FinderFactory.getSQLFinder();  
					        final SQLBuilder query = new SQLBuilder(sQuery);
				
					        query.addScalar("nr_reklamacji", StandardBasicTypes.STRING);
					        query.addScalar("opis_reklamacji", StandardBasicTypes.STRING);
					        query.addScalar("osoba_zglaszajaca", StandardBasicTypes.STRING);
					        
					        //Wykonywanie zapytania
					        List<Map<String, Object>> data = finder.find(query);
					        
					        // Only the first complaint record is used. A PZ without one adds
					        // nothing, so the complaint lists can be shorter than the PZ list.
					        if (!data.isEmpty()) {
					        	Map<String, Object> rec = data.get(0);
				        		listComplaintNrs.add((String) rec.get("nr_reklamacji"));
				        		listComplaintDescriptions.add((String) rec.get("opis_reklamacji"));
				        		sReporterLogin = (String) rec.get("osoba_zglaszajaca");
					        	
					        	logger.info(String.format("NumeryReklamacji: %s\nOpisyReklamacji: %s\nOsobaZglaszajaca: %s", 
								        		StringUtils.join(listComplaintNrs, ";"), 
								        		StringUtils.join(listComplaintDescriptions, ";"), 
								        		sReporterLogin));
					        }
					        
					        
					        if(StringUtils.isNotEmpty(sReporterLogin)) {

					        	// The "positions.roles" fetch path loads each position's roles,
					        	// which the loops below read.
					        	User reporterUser = userService.getUser(sReporterLogin, new String[]{"positions", String.format("%s.%s", "positions", "roles")});

						         // The search stops at the first position holding either warehouse
						         // role, and within that position the first such role decides.
						         boolean bOuterBreak = false;
						         for (Position position : reporterUser.getPositions()) {
						            for (Role role : position.getRoles()) {
						              String sPosRole = role.getRoleId();
						               logger.info(String.format("Role for positionId: %s (%s) is %s.", position.getName(), position.getSymbol(), sPosRole));
						              
						              if(sPosRole.compareToIgnoreCase("magazyn_materialow") == 0) {
						            	  // The label only moves forward: "" becomes the
						            	  // single-warehouse label, and the other single label
						            	  // becomes "Oba magazyny". For example, a components
						            	  // reporter and then a materials reporter give "Oba
						            	  // magazyny", and that value is never changed back.
						            	  if(sRole.equalsIgnoreCase("")) {
								        		sRole = "Magazyn materialow";
								        	}
								        	if(sRole.equalsIgnoreCase("Magazyn komponentow")) {
								        		sRole = "Oba magazyny";
								        	}
								        	bOuterBreak = true;
						            	  break;
						              }
						              
						              if(sPosRole.compareToIgnoreCase("magazyn_komponentow") == 0) {
						        		if(sRole.equalsIgnoreCase("")) {
							        		sRole = "Magazyn komponentow";
							        	}
							        	if(sRole.equalsIgnoreCase("Magazyn materialow")) {
							        		sRole = "Oba magazyny";
							        	}
							        	bOuterBreak = true;
						            	break;
						              }
						            }
						            if(bOuterBreak) {
						            	break;
						            }
						          }
					       }
					                        					
						}
					}
				}
			}
        }
        
        // An empty PZ list means no PZ was under complaint, so the collected role and complaint
        // data are not returned either.
        if(pzsCheckedOut.equalsIgnoreCase("")) {
        	o_nryPZ.the_value = "";
        	o_role.the_value = "";
        	o_nryReklamacji.the_value = "";
            o_opisyReklamacji.the_value = "";
            o_reklamacja.the_value = "";
        } else {
        	o_nryPZ.the_value = pzsCheckedOut;
        	o_role.the_value = sRole;
        	o_nryReklamacji.the_value = StringUtils.join(listComplaintNrs, ";");
            o_opisyReklamacji.the_value = StringUtils.join(listComplaintDescriptions, ";");
            o_reklamacja.the_value = "TAK";
        }
                      
    }

}
