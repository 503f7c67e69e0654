package com.valdador.pwfl.client.processes.zaliczki;

import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleFinder;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

/**
 * Metoda warunkuje, jaki pracownik ma akceptowac zaliczke.
 * <p><b>Parametry wywolania:</b><br>
 * <i>processId</i> - parametr oznaczajacy id procesu, z ktorego pobierane sa wszystkie aktualnie istniejace pola danych procesu<br>
 * <b>Przyklad:</b><br>
 * <i>&lt;extended-attributes&gt;<br>
 *  &nbsp;&nbsp;&nbsp;&lt;attribute name="function.class" value="com.valdador.pwfl.client.processes.zaliczki.AcceptantPerson"/&gt;<br>
 *  &nbsp;&nbsp;&nbsp;&lt;attribute name="function.arg.1.id" value="processId"/&gt;<br>
 *  &lt;/extended-attributes&gt;</i><br>
 *  </p>
 */
public class AcceptantPerson {
	/**
	 * Log4j logger shared by all calls of this class.
	 */
	private static Logger log = Logger.getLogger(AcceptantPerson.class);
	
	/**
	 * Metoda warunkuje, jaki pracownik ma akceptowac zaliczke.
	 * <p><b>Parametry wywolania:</b><br>
	 * <i>processId</i> - parametr oznaczajacy id procesu, z ktorego pobierane sa wszystkie aktualnie istniejace pola danych procesu<br>
 * @param processId id procesu 
	 * <b>Przyklad:</b><br>
	 * <i>&lt;extended-attributes&gt;<br>
	 *  &nbsp;&nbsp;&nbsp;&lt;attribute name="function.class" value="com.valdador.pwfl.client.processes.zaliczki.AcceptantPerson"/&gt;<br>
	 *  &nbsp;&nbsp;&nbsp;&lt;attribute name="function.arg.1.id" value="processId"/&gt;<br>
	 *  &lt;/extended-attributes&gt;</i><br>
	 *  </p>
	 */
	public static void execute(AppParameter processId) throws Exception {
		
		String sProcessId = (String)processId.the_value;
		
		ProcessService processService = ServiceFactory.getProcessService();
	    Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
	    
	    boolean isMainAccountant = false;
	    
		// check if user is chief accountant
		RoleFinder roleFinder = FinderFactory.getRoleFinder();
		// Roles are read for the user the advance is requested for ("wniosek_dla_login"), not for
		// whoever runs the step.
		for (Role role : roleFinder.findByUserName((String)processContextMap.get("wniosek_dla_login"))) {
			if (role.getRoleId().equals("zal_glowny_ksiegowy")) {
				isMainAccountant = true;
				break;
			}
		}
		
		// A decimal comma is turned into a dot, so "1500,50" parses as 1500.5. A missing field
		// throws NullPointerException and an unparsable value throws NumberFormatException.
		double sumValue = Double.parseDouble(processContextMap.get("sumaryczna_wartosc_zaliczki").toString().replace(",", "."));
		
	    double graniczna_wartosc_zaliczki = getLimit();
	    
	    // -1 is what getLimit returns when the limit cannot be read, so a stored limit of -1 also
	    // counts as no limit.
	    boolean noLimit = (graniczna_wartosc_zaliczki == -1);
	    
	    // With no limit, the chief accountant accepts, unless the applicant is the chief
	    // accountant.
	    if(noLimit==true && isMainAccountant==false)
	    {
	    	processContextMap.put("action", "akceptacja_glownego_ksiegowego");
	    }
	    else
	    {
	    	// The bound is inclusive. With a limit of 5000, a sum of 5000 goes to the financial
	    	// director, and so does any sum from an applicant holding zal_glowny_ksiegowy.
	    	if(sumValue >= graniczna_wartosc_zaliczki || isMainAccountant==true)
	    	{
	    		processContextMap.put("action", "akceptacja_dyrektora_finansowego");
	    	}
	    	else
	    	{
	    		processContextMap.put("action", "akceptacja_glownego_ksiegowego");
	    	}
	    }
	    // The "action" change takes effect only once the map is written back.
	    processService.setProcessContext(sProcessId, processContextMap);
	}
	
	
    
    /**
     * Returns the first row whose klucz is graniczna_wartosc_zaliczki, with a decimal comma
     * accepted. Otherwise it returns -1. Any exception, including an unparsable value or a null
     * klucz, is logged and also yields -1, and the warning below is logged in that case too.
     */
    private static Double getLimit()
    {
    	SQLFinder finder;
    	double limit = -1;
    	try
    	{
	    	finder = FinderFactory.getSQLFinder();
	  		@SuppressWarnings("rawtypes")
			SQLBuilder builder = new SQLBuilder("SELECT * FROM pm_tab_zal_konfiguracja");
	  		builder.addScalar("klucz", StandardBasicTypes.STRING);
	  		builder.addScalar("wartosc", StandardBasicTypes.STRING);
	  		List<Map<String, Object>> data = finder.find(builder);
	  		
	  		for (Iterator iterator = data.iterator(); iterator.hasNext(); ) {
				Map<String, Object> map = (Map<String, Object>)iterator.next();
				if(map.get("klucz").equals("graniczna_wartosc_zaliczki"))
				{
					limit = Double.parseDouble(map.get("wartosc").toString().replace(",", "."));
					return limit;
				}
			}
    	}
    	catch(Exception ex)
    	{
    		log.error("W bazie danych nie istnieje tabela 'pm_tab_zal_konfiguracja'. Nie można pobrać granicznej wartości zaliczki.",ex);
    	}
    	log.warn("W bazie danych nie został ustawiony klucz 'graniczna_wartosc_zaliczki' w tabeli 'pm_tab_zal_konfiguracja'.");
    	return limit;
    }     
}
