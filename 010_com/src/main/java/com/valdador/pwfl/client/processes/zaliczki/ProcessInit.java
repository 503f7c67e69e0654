package com.valdador.pwfl.client.processes.zaliczki;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.database.sequence.SequenceUtils;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * Fills "wniosek_dla" with the applicant's full name and assigns a new "nr_zaliczki" number.
 */
public class ProcessInit {

	private static Logger log = Logger.getLogger(ProcessInit.class);
	
	/**
	 * Metoda uzupelnia pola w procesie wnioskowania o zaliczke
	 * <p><b>Parametry wywolania:</b><br>
	 * <i>processId</i> - parametr oznaczajacy id procesu, z ktorego pobierane sa wszystkie aktualnie istniejace pola danych procesu<br>
	 * <i>activityId</i> - parametr oznaczajacy id aktywnosci w procesie<br>
	 * <b>Przyklad:</b><br>
	 * <i>&lt;extended-attributes&gt;<br>
	 *  &nbsp;&nbsp;&nbsp;&lt;attribute name="function.class" value="com.valdador.pwfl.client.processes.zaliczki.ProcessInit"/&gt;<br>
	 *  &nbsp;&nbsp;&nbsp;&lt;attribute name="function.arg.1.id" value="processId"/&gt;<br>
	 *  &nbsp;&nbsp;&nbsp;&lt;attribute name="function.arg.2.id" value="activityId"/&gt;<br>
	 *  &lt;/extended-attributes&gt;</i><br>
	 *  </p>
	 */
	public static void execute(AppParameter processId, AppParameter activityId) {
		String sProcessId = (String)processId.the_value;
		
		//Odczytanie parametrów procesu
        ProcessService processService = ServiceFactory.getProcessService();
        Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
        String sApplicantLogin = (String)processContextMap.get("wniosek_dla_login");		
        
        //Pobranie uzytkownika
        UserService userService = ServiceFactory.getUserService();
        User applicantUser = userService.getUser(sApplicantLogin);
        
		log.debug("Setting value for wniosek_dla:" + applicantUser.getFullName());
        // Ustawienie wartosci w parametrze procesu
        processContextMap.put("wniosek_dla", applicantUser.getFullName());
		
		
		//Nadanie wartości nowemu polu procesu
    	String sAdvanceNr = generateAdvanceNr();
    	processContextMap.put("nr_zaliczki", sAdvanceNr);
    	log.trace("Nowy numer zaliczki: " + sAdvanceNr);
    	
      // Both new fields reach the process only through this write-back.
      processService.setProcessContext(sProcessId, processContextMap);		
	}
	
    
    /**
     * Builds ZAL/NNNN/<year>. For example, sequence value 7 gives ZAL/0007/<year>, and value 123
     * gives ZAL/0123/<year>.
     */
    private static String generateAdvanceNr() 
    {
    	String year = String.valueOf( Calendar.getInstance().get(Calendar.YEAR) );
    	
    	// There is one sequence per calendar year, so numbering starts again with each new
    	// sequence. The year comes from the default time zone's calendar.
    	String sequenceName = "Proces_wnioskowania_o_zaliczke_" + year;
    	
        // The sequence is created the first time a number is requested in a given year.
        long sequenceNumber = SequenceUtils.nextValue(sequenceName);
        
        // A value of 10000 or more makes the padding length negative and throws
        // NegativeArraySizeException, so at most 9999 numbers fit in a year.
        String sSequenceNumber = String.valueOf(sequenceNumber);
        
        // uzupelnie do 4 cyfr
		char[] fill = new char[4 - sSequenceNumber.length()];
		Arrays.fill(fill, '0');
		
		StringBuilder sNNNN = new StringBuilder();
		sNNNN.append(new String(fill)).append(sSequenceNumber);
		
		return "ZAL/" + sNNNN + "/" + year;
    }
}
