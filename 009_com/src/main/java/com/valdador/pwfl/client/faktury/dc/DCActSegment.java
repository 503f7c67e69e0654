/*
 * Supplies chooser rows by handing every argument to a new DCDimensionCode along with the fixed
 * code ACTSEGMENT. The count that this delegate reports after the query is stored in size.
 * getDataChooserResultSize ignores its arguments and returns that stored count, so it only fits
 * the most recent getDataChooserResult call on the same instance.
 */
package com.valdador.pwfl.client.faktury.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.navision.dc.DCDimensionCode;

import java.util.List;
import java.util.Map;

public class DCActSegment implements DataChooser {
	public int size;
	private static final String DIMENSION_CODE = "ACTSEGMENT";
	@Override
	public List<Map<String,String>> getDataChooserResult(int nStartItem, int nLimit, 
			String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String,String> mCustomKeys) {
		
		DCDimensionCode dcDimensionCode = new DCDimensionCode();
		List<Map<String,String>> result = dcDimensionCode.getDataChooserResult(nStartItem, nLimit, 
				sOrderProperty, sOrder,mCriteria, mCustomKeys, DIMENSION_CODE);
		size =  dcDimensionCode.getDataChooserResultSize();
		return result;
	}
	
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,Map<String,String> mCustomKeys) {
		return size;
	}
}
