package com.valdador.pwfl.client.processes.zaliczki.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Klasa przedstawia liste jednostek organizacyjnych, ktore sa zakladami
 *
 */


public class GetInstitution implements DataChooser {
	/**
	 * Count of matches from this instance's latest getDataChooserResult call, before paging.
	 */
	private int size;
	
	  @Override
	  public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
	  	return size;
	  }

	  @Override
	  public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) 
	  {
		List<Map<String, String>> results = new ArrayList<>();
		
		OrganizationalUnitFinder organizationalUnitFinder = FinderFactory.getOrganizationalUnitFinder();
		
		String sTypedValue = mCriteria.get("GetDataChooserContentServlet_parameter_query");
		
		// all organization units list
		List<OrganizationalUnit> allOUList = organizationalUnitFinder.getAll();
		// A unit is kept only if its name starts with "Zakład" (case-sensitive) and contains the
		// typed text (case-insensitive). An empty query keeps every such unit.
		for (OrganizationalUnit orgUnit : allOUList)
		{
			// jesli jednostka jest zakladem i jej nazwa zawiera wpisany tekst, dodaj ja do wyswietlanej listy
			if(orgUnit.getName().startsWith("Zakład") && orgUnit.getName().toLowerCase().contains(sTypedValue.toLowerCase()))
			{
				Map<String, String> oneResult = new HashMap<String, String>();
				oneResult.put("zaklad", orgUnit.getName());
				results.add(oneResult);
			}
		}	
		
		size = results.size();
	    // The end index is clamped to the result count. For 23 results, start 20 and limit 10,
	    // items 20 to 22 are returned. A start past the count throws IndexOutOfBoundsException.
	    return results.subList(nStartItem, (nStartItem + nLimit) > size ? size : nStartItem + nLimit); 
	  }
}
