/*
 * Data chooser listing members of the user group linked to a demand category. The category is
 * found by exact name from criteria kategoria, its group name selects the group, and each member
 * becomes a record with login and nazwa.
 */
package com.valdador.pwfl.client.util.extension.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.client.util.extension.demands.DemandCategory;
import com.valdador.pwfl.support.CustomService;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetDemandCategoryCustomer implements DataChooser {
	
	private int size;

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit,
			String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		
		List<Map<String,String>> result = new ArrayList<Map<String,String>>();
		
		String sCategoryName = mCriteria.get("kategoria");
		
		CustomService<DemandCategory, Long> demandService = ServiceFactory.
			getCustomService(DemandCategory.class, Long.class);
		
		// Exact match on the category field; when nothing matches, category is null and the result
		// stays empty with size 0.
		DemandCategory category = demandService.getByField("category", 
			sCategoryName, new String[]{});
		
		if(category != null) {
			UserService userService = ServiceFactory.getUserService();
			// The users association is requested with the group so getUsers can be iterated below.
			UserGroup group = userService.getGroup(category.getGroupName(), 
				new String[]{ "users" });
			
			for(User user : group.getUsers()) {
				Map<String,String> record = new HashMap<String,String>();
				record.put("login", user.getUserName());
				record.put("nazwa", user.getFullName());
				result.add(record);
			}
		}
		
		size = result.size();
		
		// Paging is clamped as in the other choosers: start 0, limit 20 over 5 users returns all
		// 5.
		return result.subList(nStartItem, nStartItem + nLimit > size ? 
			size : nStartItem + nLimit);
	}

}
