/*
 * Groups attached PZ records into decree rows by six keys: department code, mpk, act segment,
 * contract, cost type table and description. A record whose keys all equal an existing row's adds
 * its nettovalue to that row's a_kwota_netto; otherwise it starts a new row carrying those six
 * values. Input records use lower-case property keys such as departamentcode and costtypetab,
 * while output rows use form column ids. The account and percentage fields are blanked because
 * these rows do not use them.
 */
package com.valdador.pwfl.client.pz;

import com.talrarex.CUF.util.extension.DynamicTableFunctions;
import com.valdador.cuf.math.MathFunctions;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupplayDecreeStrategyNavision implements SupplayDecreeStrategy {

	@Override
	public boolean checkLineExistInResult(Map<String, String> record, List<Map<String, String>> resultList) {
		Map<String, String> theSameResultRecord = getRecordInTheSameAccountAndMPKFromResultList(record, resultList);
		if (theSameResultRecord != null) {
			return true;
		}
		return false;
	}

	/**
	 * Matches on all six keys, and no account is compared; the first equal row wins and null is
	 * returned when none matches.
	 */
	private Map<String, String> getRecordInTheSameAccountAndMPKFromResultList(Map<String, String> record,
			List<Map<String, String>> resultList) {
		String departamentCode = record.get("departamentcode");
		String mpk = record.get("mpk");
		String actSegment = record.get("actsegment");
		String contract = record.get("contrtact");
		String costType = record.get("costtypetab");
		String project = record.get("description");
        	
        Map<String, String> result = null;
        for (Map<String, String> resultRecord : resultList) {
        	
        	String recordDepartamentCode = resultRecord.get("kod_departamentu");
        	String recordMPK = resultRecord.get("mpk");
        	String recordActSegment = resultRecord.get("act_segment");
        	String recordContract = resultRecord.get("kontrakt");
        	String recordCostType = resultRecord.get("rodzaj_kosztu_tab");
        	String recordProject = resultRecord.get("opis_pozycja");
        	
            if ( recordDepartamentCode.equals(departamentCode) &&
            	mpk.equals(recordMPK) &&
            	recordActSegment.equals(actSegment) &&
            	recordContract.equals(contract) &&
            	recordCostType.equals(costType) &&
            	recordProject.equals(project)) {
                result = resultRecord;
                break;
            }
        }

        return result;
    }

	@Override
	public void addToExistingLine(Map<String, String> record, List<Map<String, String>> resultList) {
		Map<String, String> resultRecord = getRecordInTheSameAccountAndMPKFromResultList(record, resultList);

        // The stored sum is dot-separated, so it parses back; e.g. existing "100" plus nettovalue
        // "20.125" gives 120.125, stored as "120.125".
        double currentValue = Double.valueOf(resultRecord.get("a_kwota_netto"));
        double dWartosc = getLineValue(record);
        currentValue = MathFunctions.add(dWartosc, currentValue);

        String sCurrentValue = getAmount(currentValue);

        resultRecord.put("a_kwota_netto", sCurrentValue);
		
	}
    
    /**
     * nettovalue must use a dot separator, or Double.valueOf throws.
     */
    private double getLineValue(Map<String, String> record) {
        String sWartosci = record.get("nettovalue");
        return Double.valueOf(sWartosci);
    }
    
    /**
     * Keeps up to three decimals, drops trailing zeros and turns a comma separator into a dot,
     * e.g. 100.0 gives "100".
     */
    private static String getAmount(double amount) {
        String sAmount = new DecimalFormat("#.###").format(amount);

        sAmount = sAmount.replace(",", ".");
        return sAmount;
    }

	@Override
	public void addNewLine(Map<String, String> record, List<Map<String, String>> resultList) {
		Map<String, String> newRecord = new HashMap<String, String>();
		
		String departamentCode = record.get("departamentcode");
		String mpk = record.get("mpk");
		String actSegment = record.get("actsegment");
		String contract = record.get("contrtact");
		String costType = record.get("costtypetab");
		String project = record.get("description");
        
        // New rows keep the record's six key values unchanged, so later records match them through
        // the same equals checks.
        newRecord.put("kod_departamentu", departamentCode);
        newRecord.put("mpk", mpk);
        newRecord.put("act_segment", actSegment);
        newRecord.put("kontrakt", contract);
        newRecord.put("rodzaj_kosztu_tab", costType);
        newRecord.put("opis_pozycja", project);

        double dWartosc = getLineValue(record);
        String sNettoValue = getAmount(dWartosc);
        newRecord.put("a_kwota_netto", sNettoValue);
        
        resultList.add(newRecord);
	}

	@Override
	public Map<String, Object> convertToMap(List<Map<String, String>> dataToSaveInProcess) {
		// These seven ids are exactly the keys addNewLine writes into each row.
		String[] sColIds = {"kod_departamentu", "mpk", "act_segment", "kontrakt", "a_kwota_netto", "rodzaj_kosztu_tab", "opis_pozycja"};
        return DynamicTableFunctions.convertFromListOfMapsToMap(dataToSaveInProcess, sColIds);
	}
	
	@Override
	public void cleanOtherFields(Map<String, Object> mActivityContext) {
		// Neither id is among the columns convertToMap writes, so the grouped values survive the
		// blanking.
		String[] fields = {"konto", "procent"};
		
		for (String fieldId : fields) {
            mActivityContext.put(fieldId, "");
        }
	}

}
