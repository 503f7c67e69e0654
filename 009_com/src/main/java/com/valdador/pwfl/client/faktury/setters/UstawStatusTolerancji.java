/*
 * Writes ToleranceTools.TOLERANCE_OK or TOLERANCE_FAIL into the context variable whose id is
 * parameter 3. Parameters are read by position: 0, 1 and 2 give the ids of the company symbol,
 * header net value and table column, and 4 gives the agreement flag value. A flag of TAK, ignoring
 * case, always yields FAIL. Otherwise the header net value and the table net total are compared by
 * checkToleration against the company's percentage and amount limits from getToleranceData.
 */
package com.valdador.pwfl.client.faktury.setters;

import com.valdador.pwfl.client.faktury.tools.ToleranceTools;
import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

@Setter(
	description = "Ustawia status tolerancji "	,
	parameters={
		"Symbol spółki", 
		"Kwota netto w walucie faktury", 
		"Kolumna wartości netto w walucie",
		"Zmienna statusu tolerancji",
		"Czy dotyczy umowy"
	}
)
public class UstawStatusTolerancji implements VariablesSetter {

	private static Logger log = Logger.getLogger(UstawStatusTolerancji.class);
	
	@Override
	public Map<String, Object> set(AcceptanceActivityForm form,
			CustomParameter... parameters) {
		log.trace("*** UstawStatusTolerancji ***");
		Map<String, Object> context = form.getProcessContext();		
		// String.valueOf turns every value into text, so null entries become the string "null" in
		// the copy passed to getNetTableValue.
		Map<String, String> contextMap = convertObjectMapToStringMap(context);

		// Fewer than five parameters throws ArrayIndexOutOfBoundsException. A null flag value
		// throws NullPointerException at the comparison below.
		String isAgreement = parameters[4].getValue();
		String toleranceStatusId = parameters[3].getId();
		if(!isAgreement.equalsIgnoreCase("TAK")){
			String companySymbol = (String) context.get(parameters[0].getId());		
			// A missing net value becomes the text "null" before ToleranceTools.getNetValue parses
			// it.
			String netValue = String.valueOf(context.get(parameters[1].getId()));
			String tableColumnId = parameters[2].getId();
			BigDecimal netHeaderValue = ToleranceTools.getNetValue(netValue);
			BigDecimal netTableValue = ToleranceTools.getNetTableValue(contextMap, tableColumnId);
			log.debug("netHeaderValue="+netHeaderValue+", netTableValue="+netTableValue);
			Map<String, BigDecimal> toleranceData = ToleranceTools.getToleranceData(companySymbol);
			BigDecimal toleranceProcentageValue = toleranceData.get(ToleranceTools.getProcentageColumnId());
			// Both limits are read from the company's tolerance data using column ids supplied by
			// ToleranceTools.
			BigDecimal toleranceNetValue = toleranceData.get(ToleranceTools.getCostColumnId());
			log.debug("Tolerance Data for " + companySymbol + ": toleranceProcentageValue=" + toleranceProcentageValue + ", toleranceNetValue=" + toleranceNetValue);
			boolean isInTolerance = ToleranceTools.checkToleration(toleranceProcentageValue, 
					toleranceNetValue, netTableValue, netHeaderValue);
			if(!isInTolerance){
				context.put(toleranceStatusId,ToleranceTools.TOLERANCE_FAIL);	
			}else{				
				context.put(toleranceStatusId,ToleranceTools.TOLERANCE_OK);
			}
		}else{
			context.put(toleranceStatusId,ToleranceTools.TOLERANCE_FAIL);
		}
		return context;
	}	
	
	// Builds a new HashMap, leaving the source map untouched. Each key is kept and each value is
	// replaced by its String.valueOf text.
	private Map<String, String> convertObjectMapToStringMap(Map<String, Object> objectMap) {
		Map<String, String> stringMap = new HashMap<String, String>();
		Set<String> keys = objectMap.keySet();
		for(String key : keys){
			stringMap.put(key, String.valueOf(objectMap.get(key)));
		}
		
		return stringMap;
	}
}
