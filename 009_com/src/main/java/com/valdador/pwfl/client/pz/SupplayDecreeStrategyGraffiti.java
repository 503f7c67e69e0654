/*
 * Groups attached PZ records into decree rows by account, mpk and description. A record matching
 * an existing row adds its nettovalue to that row's a_kwota_netto; otherwise a new row is
 * appended. Input records use lower-case property keys such as account and nettovalue, while
 * output rows use form column ids. cleanOtherFields blanks the department, segment, contract,
 * percentage and cost type columns, which these rows do not fill.
 */
package com.valdador.pwfl.client.pz;

import com.talrarex.CUF.util.extension.DynamicTableFunctions;
import com.valdador.cuf.math.MathFunctions;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupplayDecreeStrategyGraffiti implements SupplayDecreeStrategy {

    @Override
    public boolean checkLineExistInResult(Map<String, String> record, List<Map<String, String>> resultList) {
        Map<String, String> theSameResultRecord = getRecordInTheSameAccountAndMPKFromResultList(record, resultList);
        if (theSameResultRecord != null) {
            return true;
        }
        return false;
    }
    
    @Override
    public void addToExistingLine(Map<String, String> record, List<Map<String, String>> resultList) {
        Map<String, String> resultRecord = getRecordInTheSameAccountAndMPKFromResultList(record, resultList);

        // The stored sum was written by getAmount with a dot separator, so Double.valueOf parses
        // it back; e.g. "12.5" plus nettovalue "3.25" gives "15.75".
        double currentValue = Double.valueOf(resultRecord.get("a_kwota_netto"));
        double dWartosc = getLineValue(record);
        currentValue = MathFunctions.add(dWartosc, currentValue);

        String sCurrentValue = getAmount(currentValue);

        resultRecord.put("a_kwota_netto", sCurrentValue);
    }

    @Override
    public void addNewLine(Map<String, String> record, List<Map<String, String>> resultList) {
        Map<String, String> newRecord = new HashMap<String, String>();

        // za pierwszym razem wystarczy przepisac pola
        String mpk = record.get("mpk");
        String account = record.get("account");
        String project = record.get("description");

        newRecord.put("konto", account);
        newRecord.put("mpk", mpk);
        newRecord.put("opis_pozycja", project);

        double dWartosc = getLineValue(record);
        String sNettoValue = getAmount(dWartosc);
        newRecord.put("a_kwota_netto", sNettoValue);

        resultList.add(newRecord);
    }

    /**
     * Returns the first row whose konto, mpk and opis_pozycja equal the record's account, mpk and
     * description, or null if none does; the record's account and mpk must not be null.
     */
    private Map<String, String> getRecordInTheSameAccountAndMPKFromResultList(Map<String, String> record, List<Map<String, String>> resultList) {
        String mpk = record.get("mpk");
        String account = record.get("account");
        String project = record.get("description");

        Map<String, String> result = null;
        for (Map<String, String> resultRecord : resultList) {
            String recordAccount = resultRecord.get("konto");
            String recordMPK = resultRecord.get("mpk");
            String recordProject = resultRecord.get("opis_pozycja");
            
            if (account.equals(recordAccount) && mpk.equals(recordMPK) && recordProject.equals(project)) {
                result = resultRecord;
                break;
            }
        }

        return result;
    }
    
    /**
     * nettovalue must be dot-separated text; a comma makes Double.valueOf throw.
     */
    private double getLineValue(Map<String, String> record) {
        String sWartosci = record.get("nettovalue");
        return Double.valueOf(sWartosci);
    }
    
    /**
     * "#.###" keeps at most three decimals and drops trailing zeros, e.g. 15.750 gives "15.75".
     */
    private static String getAmount(double amount) {
        String sAmount = new DecimalFormat("#.###").format(amount);
        // separator dziesietny zawsze jako kropka
        sAmount = sAmount.replace(",", ".");
        return sAmount;
    }


	@Override
	public Map<String, Object> convertToMap(List<Map<String, String>> dataToSaveInProcess) {
		String[] sColIds = {"konto", "mpk", "a_kwota_netto", "opis_pozycja"};
        return DynamicTableFunctions.convertFromListOfMapsToMap(dataToSaveInProcess, sColIds);
	}

	@Override
	public void cleanOtherFields(Map<String, Object> mActivityContext) {
		// None of these ids is among the columns convertToMap writes, so blanking them does not
		// erase the grouped values.
		String[] fields = {"kod_departamentu", "act_segment", "kontrakt", "procent", "rodzaj_kosztu_tab"};
		
		for (String fieldId : fields) {
            mActivityContext.put(fieldId, "");
        }
		
	}
    
}
