/*
 * Setter run on an acceptance form: for an annex, it copies the annex number into the
 * contract-number variable of the process context and returns that same map.
 */
package com.valdador.pwfl.client.umowy.setters;

import com.valdador.pwfl.client.umowy.IdUmowy;
import com.valdador.pwfl.client.umowy.WartosciAneksUmowa;
import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.Map;

@Setter(description = "Setter ustawia numer umowy dla aneksu")
public class UstawNrUmowyDlaAneksu implements VariablesSetter {
	
	@Override
	public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm,
			CustomParameter... customParameters) {
		Map<String, Object> mProcessMap = acceptanceActivityForm.getProcessContext();
		
		String agreementAnex = (String) mProcessMap.get(IdUmowy.UMOWA_ANEKS);
		// equals is called on the stored value, so the contract/annex variable must be present;
		// for any other value the map is returned unchanged.
		if (agreementAnex.equals(WartosciAneksUmowa.ANEKS)) {
			String anexNo = (String) mProcessMap.get(IdUmowy.NR_ANEKS);
			mProcessMap.put(IdUmowy.NR_UMOWY, anexNo);
		}
		return mProcessMap;
	}

}
