/*
 * Decides whether an invoice needs the finance director's acceptance and stores "TAK" or "NIE"
 * under "wymagana_akc_dyr_finans" in the process context. The net amount, currency and superior's
 * login are read from that same context. The amount is converted to PLN with a rate from a
 * configured query and compared with a limit kept in the pm_vvalues table. Above the limit,
 * acceptance is waived when the superior holds role "dyrektor_adm" through any position. If no
 * role with that id exists at all, a comment is added to the activity and s_akcja becomes "blad",
 * and the context is left untouched.
 */
package com.valdador.pwfl.client.processes.obieg_faktur;

import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleFinder;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.client.util.extension.mvxintegration.UniversalTableManager;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class OFCheckLimit {
	/**
	 * Logger do logów
	 */
	private static Logger log = Logger.getLogger(OFCheckLimit.class); 
	/**
	 * Identifies the cell in pm_vvalues that holds the PLN limit; the column id is on the next
	 * line.
	 */
	private static final String EXTERNAL_TABLE_ID = "pf_limit_dyr_finansowego";
	private static final String EXTERNAL_TABLE_COLUMN_ID = "limit_pln";
	
    /**
     * s_akcja returns "ok" or "blad"; the other two parameters carry the process and activity ids.
     */
    public static void execute(AppParameter s_akcja,
    						   AppParameter s_processid,
    						   AppParameter s_activityid) throws Exception {
    	
    	// Zmienne przychodzace
    	String sProcessId = (String)s_processid.the_value;   // id procesu
		String sActivityId = (String) s_activityid.the_value; // id aktywnosci
		
		String sCFOAcceptanceRequired = "NIE";
		
		String sStatus = "ok";		
		
		// Zapisane jako kontekst procesu
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
		String sCurrencyCode = (String) processContextMap.get("kod_waluty"); // kod waluty
		String sSuperior = (String) processContextMap.get("przelozony"); // przelozony
		// The cast unboxes, so "kwota_netto" must hold a Double. A missing value throws
		// NullPointerException and any other type throws ClassCastException.
		double dNetAmount = (Double)processContextMap.get("kwota_netto");  // kwota netto (przekazana)
		
		double dNetAmountPln = 0;
		double dLimitPln = 0;
		
    					
		// Jezeli kwota netto jest mniejsza od zera to przeksztalcam ja aby byla wieksza od zera
		double minus = 0;
		// A negative amount is compared by its size, so -12000 is checked like 12000.
		if (dNetAmount < 0 ) {
			minus = -1;
			dNetAmount = minus * dNetAmount;
		}
		
		// Dane z zewnetrznej tabeli
		dLimitPln = getCFOLimit();
		log.debug("Limit w pln dyrektora: " + dLimitPln);
		
		dNetAmountPln = getNetAmountPln(dNetAmount, sCurrencyCode);
		
		// Sprawdzenie czy kwota przekracza limit
		log.debug("Sprawdzanie czy kwota faktury przekracza limit.");
		log.debug("Limit PLN: " + dLimitPln);
		log.debug("Kwota faktury PLN: " + dNetAmountPln);
		
		// An amount equal to the limit also needs acceptance. For example, with a limit of 10000,
		// 2500 EUR at a rate of 4.0 gives 10000 and therefore "TAK".
		if (dNetAmountPln >= dLimitPln ) {
			log.debug("Faktura wymaga akceptacji dyrektora finansowego");
			sCFOAcceptanceRequired = "TAK";
		} else {
			log.debug("Faktura nie wymaga akceptacji dyrektora finansowego");
		}
		
		if (sCFOAcceptanceRequired.equals("TAK")) {		
			UserService userService = ServiceFactory.getUserService();
			User superiorUser = userService.getUser(sSuperior, new String[] { "positions", "roles" });
			
	        RoleFinder finder = FinderFactory.getRoleFinder();
	        List<Role> lRoles = finder.getAll(new String[0]);
	        
	        boolean roleExists = false;
	        
	        // The first loop only checks that a "dyrektor_adm" role is defined anywhere. The
	        // superior's own roles are checked in the loop after it.
	        for (Role role : lRoles) {
	        	if(role.getRoleId().compareTo("dyrektor_adm") == 0) {
	        		roleExists = true;
	        		break;
	        	}	        	
	        }
	        
	        if(roleExists) {	        		            
	        	// When no user is found for the superior's login, the answer stays "TAK".
	        	if(superiorUser != null) {
		        	for (Position pos : superiorUser.getPositions()) {
					    List<Role> roles = finder.findByPosition(pos.getId());
					    for (Role role : roles) {
					      if(role.getRoleId().compareTo("dyrektor_adm") == 0) {
							log.debug(String.format("Akceptacji dyrektora finansowego zostanie pominięta. %s posiada rolę 'Dyrektor Administracyjno – Finansowy'.", sSuperior));
							sCFOAcceptanceRequired = "NIE";
							// This break leaves only the inner loop, so further positions are
							// still scanned, but the answer can only stay "NIE".
							break;
					      }
					    }
					}
	        	}
	        	
	        	
	        } else {	        	
	        	sStatus = "W systemie brakuje osób posiadających rolę: Dyrektor Administracyjno – Finansowy";
	        }

		}
		
		// The flag is written back to the context only on success, and setProcessContext stores
		// the whole map.
		if(sStatus.equals("ok")) {
			processContextMap.put("wymagana_akc_dyr_finans", sCFOAcceptanceRequired);
			processService.setProcessContext(sProcessId, processContextMap);
			
			s_akcja.the_value = "ok";			
		} else {
			// The error text is recorded as a comment on this activity under the user "admin".
			Comment comment = new Comment();
			comment.setComment(sStatus); //komentarz
			comment.setActivityId(sActivityId); //id aktywnosci
			comment.setProcessId(sProcessId); //id procesu
			comment.setTimestamp(new Date().getTime()); //data
			comment.setUserId("admin"); //uzytkownik
			
			CommentService commentService = ServiceFactory.getCommentService();
		    commentService.createComment(comment);
		    
		    s_akcja.the_value = "blad";
		}
    }
    
    /**
     * Parses the "cellvalue" string from the first row as a double. With no row it throws
     * NullPointerException with a readable message, and a non-numeric value throws
     * NumberFormatException.
     */
    private static double getCFOLimit () {

        log.debug("Pobieranie limitu dla dyrektora finansowego");
       
        // Nazwa tabeli zewnntrznej / id
        String externalTableId = EXTERNAL_TABLE_ID;
        
        // Nazwa kolumny zewnntrznej / id
        String externalTableResultColumn = EXTERNAL_TABLE_COLUMN_ID;
        
        String selectQuery = String.format("SELECT cellvalue FROM pm_vvalues WHERE tableid = '%s' AND columnid='%s'",
        		externalTableId, externalTableResultColumn);
        
        SQLFinder sqlFinder = FinderFactory.getSQLFinder();
        
        SQLBuilder query = new SQLBuilder(selectQuery);
	    query.addScalar("cellvalue", StandardBasicTypes.STRING);

	    //Wykonywanie zapytania
        List<Map<String, Object>> data = sqlFinder.find(query);
        
        if (!data.isEmpty()) {
        	return Double.valueOf((String) data.get(0).get("cellvalue"));
        } else {
        	throw new NullPointerException("Brak danych w tabeli zewnętrznej 'PF-Limit dyrektora finansowego'.");
        }         
          
    }	
    
    private static double getNetAmountPln(Double dNetAmount, String sCurrencyCode) throws Exception {
		
    	
    	if (!sCurrencyCode.equalsIgnoreCase("pln")) {
			
    		// odpytanie o aktualny kurs
			log.debug("Pobranie bieżącego kursu dla " + sCurrencyCode);
			
			String sQuery = Shark.getInstance().getProperties().getProperty("P0008.OFCheckLimit");
			
			// A missing or empty query stops the step with an exception instead of running an
			// empty statement.
			if (StringUtils.isEmpty(sQuery)) {
				log.error("Problem z pobraniem zapytania (P0008.OFCheckLimit) z Shark.conf.");
				throw new Exception("Problem z pobraniem zapytania (P0008.OFCheckLimit) z Shark.conf.");
			}
			
			// zastapienie wzorca 
			sQuery = sQuery.replace("@kodWaluty@", sCurrencyCode.replace("'", "''"));
			log.debug("Zapytanie pobierajace kurs: " + sQuery);
			
			Vector<String> vSearchColumnNames = new Vector<String>();
			vSearchColumnNames.add("KURS");
			HashMap<String, String> hmWhereCondition = new HashMap<String, String>();
			
			BigDecimal bdKurs = null;
			List<Map<String, Object>> alResult = UniversalTableManager.getDataFromMovexTabale(sQuery, vSearchColumnNames,
					hmWhereCondition);
			
			Iterator resultIterator = alResult.iterator();
			// Only the first row counts, and its KURS column must be a BigDecimal.
			if (resultIterator.hasNext()) {
				Map<String, Object> mapOneResult = (Map<String, Object>) resultIterator.next();
				bdKurs = (BigDecimal) mapOneResult.get("KURS");
			}
			
			// No row, or a null KURS, ends the step with an exception, so the limit check never
			// runs without a rate.
			if (bdKurs == null) {
				log.error("Wystąpil blad podczas pobierania kursu z movex. Zapytanie: " + sQuery);
				throw new Exception("Wystąpil blad podczas pobierania kursu z movex.");
			}
			
			double rate = bdKurs.doubleValue();
			
			log.debug("Kurs: " + rate);
			
			return  dNetAmount * rate;
			
			
		} else {
			return dNetAmount;
		}
    	
    	
    }
    
}
