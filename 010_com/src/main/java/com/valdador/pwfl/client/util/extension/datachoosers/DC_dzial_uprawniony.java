/*
 * Data chooser that offers each user group whose name starts with Dział as a record under the key
 * dzial_uprawniony, returning one page of that list per call.
 */
package com.valdador.pwfl.client.util.extension.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DC_dzial_uprawniony implements DataChooser {
	/**
	 * Set by getDataChooserResult and read back by getDataChooserResultSize, so the size call
	 * reports the count from the last result call on this instance.
	 */
	int size = 0;
	
    public static Logger log = Logger.getLogger(DC_dzial_uprawniony.class);
	
    @Override
    public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, 
    		Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		

    	log.trace("************************* DC_dzial_uprawniony() ********************");
			
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();

		List<UserGroup> listGroups = FinderFactory.getUserGroupFinder().getAll(new String[] {});
		
		for (UserGroup userGroup : listGroups) {
			
			String groupName = userGroup.getName();
			// startsWith is case-sensitive, so group names must begin with exactly this
			// capitalisation.
			if (groupName.startsWith("Dział")) {
				Map<String, String> oneRec = new HashMap<String,String>();
				oneRec.put("dzial_uprawniony", groupName);
				results.add(oneRec);
			}
		}

		size = results.size();
		
		// Example: 23 matching groups, start 20, limit 10 gives end 30, clamped to 23, so the page
		// holds the last 3 records.
		int nEndItem = nStartItem + nLimit;
		if (nEndItem >= results.size())
			nEndItem = results.size();
		results = results.subList(nStartItem, nEndItem);
		
		return results;
    }
    
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

	
}
