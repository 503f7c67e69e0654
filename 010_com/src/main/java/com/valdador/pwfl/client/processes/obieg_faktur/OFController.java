/*
 * Spring MVC endpoint under "/obieg_faktur". It reports which other journal numbers are already
 * recorded in the invoice-flow index table for a given order number, so a second invoice on the
 * same order can be spotted.
 */
package com.valdador.pwfl.client.processes.obieg_faktur;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/obieg_faktur")
public class OFController {
	
	/**
	 * param1 is the order number and param2 the journal number to exclude. The "nr_zlecenia" key
	 * holds the distinct other journal numbers joined by ", ", or "brak" when there are none, and
	 * "success" is always "true".
	 */
	@RequestMapping(value="check_order_nr", method = RequestMethod.POST)
	public @ResponseBody Map<String, String> CheckOrderNr(HttpServletRequest request) {

		String query, sDiaries = "";
		Map<String, String> result = new HashMap<String, String>();
		String sOrderNr = request.getParameter("param1");
		String sDiaryNr = request.getParameter("param2");
		
		// apostrofy podwojone, aby parametry nie wychodzily poza literal SQL
		query = String.format("SELECT DISTINCT nr_dziennika FROM pm_idx_proces_obiegu_faktur WHERE nr_zlecenia='%s' AND nr_dziennika <> '%s'",
				StringUtils.replace(sOrderNr, "'", "''"), StringUtils.replace(sDiaryNr, "'", "''"));
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder(query);
	    builder.addScalar("nr_dziennika", StandardBasicTypes.STRING);
	    
	    List<Map<String, Object>> data = finder.find(builder);
	    
        // Rows "D1" and "D2" give "D1, D2, ", and the trailing ", " is cut below to leave "D1,
        // D2".
        for(Map<String, Object> rec : data) {
        	sDiaries += (String)rec.get("nr_dziennika") + ", ";
        }
        
        // Only an empty result lacks the trailing separator, which is how an empty result is told
        // apart and turned into "brak".
        if(sDiaries.endsWith(", ")) {
        	sDiaries = sDiaries.substring(0, sDiaries.length() - 2);
        } else {
        	sDiaries = "brak";
        }
        
        result.put("nr_zlecenia", sDiaries);
        result.put("success", "true");
        
		return result;
	}

}
