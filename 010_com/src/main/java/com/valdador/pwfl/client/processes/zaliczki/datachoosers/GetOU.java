/*
 * Data chooser that lists the organisational units whose direct parent is the unit named by the
 * "zaklad" criterion. It scans every unit and pages the matches with subList. The size field keeps
 * the count of the last result call, so getDataChooserResultSize is meaningful only after
 * getDataChooserResult has run on the same instance.
 */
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
 * Klasa przedstawia liste jednostek organizacyjnych, ktore sa komorkami organizacyjnymi wybranego zakladu
 *
 */
public class GetOU implements DataChooser {
	/**
	 * Count of matches from this instance's latest getDataChooserResult call, before paging.
	 */
	private int size;
	
	  @Override
	  public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
	  	return size;
	  }

	  @Override
	  public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		List<Map<String, String>> results = new ArrayList<>();
		
		OrganizationalUnitFinder organizationalUnitFinder = FinderFactory.getOrganizationalUnitFinder();
		
		// The "zaklad" criterion must be present, because its length is read directly. An empty
		// value skips the search and yields an empty list.
		String sInstitutionName = mCriteria.get("zaklad");
		
		if(sInstitutionName.length()>0)
		{
			List<OrganizationalUnit> ouList = organizationalUnitFinder.findByName(sInstitutionName);
			// Only the first unit returned for the name is used as the parent. If no unit has that
			// name, a NullPointerException carrying the name is thrown.
			if(ouList.size() <= 0)
				throw new NullPointerException("Cannot find organization unit for name: " + sInstitutionName);
			
			// all organization units list
			List<OrganizationalUnit> allOUList = organizationalUnitFinder.getAll();
			for (OrganizationalUnit orgUnit : allOUList)
			{
				// Top-level units have no parent, so they are skipped before equals is called.
				// Only direct children match; grandchildren do not.
				if (orgUnit.getHigherOrganizationalUnit() == null)
					continue;
				// dodawanie jednostek organizacyjnych, ktore sa podrzedne w stosunku do wskazanego zakladu
				if(orgUnit.getHigherOrganizationalUnit().equals(ouList.get(0)))
				{
					Map<String, String> oneResult = new HashMap<String, String>();
					oneResult.put("jednostka_organizacyjna", orgUnit.getName());
					results.add(oneResult);
				}
			}
		}
	    
	    size = results.size();
	    // With 5 matches, nStartItem 3 and nLimit 10, the end index is capped at 5, giving
	    // subList(3,5) of two items. nStartItem must not exceed size.
	    return results.subList(nStartItem, (nStartItem + nLimit) > size ? size : nStartItem + nLimit); 
	  }
}
