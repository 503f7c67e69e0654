/*
 * Data chooser listing DemandCategory entities whose category starts with the typed text,
 * case-insensitively, sorted by category ascending. Each record carries kategoria and
 * wymagane_pole_wyposazenie, set to TAK or NIE from isRequiredEquipment.
 */
package com.valdador.pwfl.client.util.extension.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.util.extension.demands.DemandCategory;
import com.valdador.pwfl.support.CustomService;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class GetDemandCategories implements DataChooser {

	private int size;

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit,
			String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		
		List<Map<String,String>> results = new ArrayList<Map<String,String>>();
		
		// Throws NullPointerException when criteria has no kategoria entry; lowercasing does not
		// change matching, since ilike already ignores case.
		String sCategory = mCriteria.get("kategoria").toLowerCase();
		
		CustomService<DemandCategory, Long> demandService = ServiceFactory.
			getCustomService(DemandCategory.class, Long.class);
		
		DetachedCriteria dc = DetachedCriteria.forClass(DemandCategory.class);
		// Appending % makes this a prefix match: typed Kom becomes kom% and matches Komputer but
		// not Akom.
		dc.add(Restrictions.ilike("category", sCategory.concat("%")));
		dc.addOrder(Order.asc("category"));
		
		for(DemandCategory category : demandService.findByCriteria(dc)) {
			Map<String,String> record = new HashMap<String,String>();
			record.put("kategoria", category.getCategory());
			record.put("wymagane_pole_wyposazenie", 
				category.isRequiredEquipment() ? "TAK" : "NIE");
			results.add(record);
		}
		
		size = results.size();
		
		// The end index is clamped to size, which is also kept so getDataChooserResultSize reports
		// the count from the last call.
		return results.subList(nStartItem, nStartItem + nLimit > size ? 
			size : nStartItem + nLimit);
		
	}
	
}
