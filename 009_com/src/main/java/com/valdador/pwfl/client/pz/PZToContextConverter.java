/*
 * Base for writers that put PZ data back into a form context. convertToMapValues turns each PZ
 * into a row keyed by the same form column ids PZBuilderFromForm reads, tags every row with the
 * given delivery status, and flattens the rows through ClientParserTools with
 * IdZapotrzebowania.ORDER_COLUMN_IDS. Subclasses decide in saveInContext where the result goes.
 */
package com.valdador.pwfl.client.pz;

import com.valdador.pwfl.client.tools.ClientParserTools;
import com.valdador.pwfl.client.zapotrzebowania.IdZapotrzebowania;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class PZToContextConverter {

	public abstract void saveInContext();

	private static final Logger log = Logger.getLogger(PZToContextConverter.class);

	protected Map<String, String> convertToMapValues(List<PZ> pzs, String status) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (PZ pz : pzs) {
			Map<String, String> record = getMpmRecord(pz, status);
			result.add(record);
		}

		return ClientParserTools.convertFromListOfMapsToMap(result,
				IdZapotrzebowania.ORDER_COLUMN_IDS);
	}

	private Map<String, String> getMpmRecord(PZ pz, String status) {
		Map<String, String> record = new HashMap<String, String>();
		record.put("nazwa", pz.getName());
		record.put("kod_departamentu", pz.getDepartamentCode());
		record.put("konto", pz.getAccount());
		record.put("mpk", pz.getMpk());
		record.put("act_segment", pz.getActSegment());
		record.put("kontrakt", pz.getContrtact());

		// Quantities and prices are written with at most two decimals and a dot, e.g. amount 8.25
		// gives "8.25" and 33.0 gives "33".
		String amount = convertDoubleToString(pz.getAmount());
		log.debug("amount: " + amount);
		record.put("ilosc", amount);

		record.put("jednostka_miary", pz.getMesureUnit());
		String unitPrice = convertDoubleToString(pz.getUnitPrice());
		log.debug("unitPrice: " + unitPrice);
		record.put("cena_jednostkowa", unitPrice);

		String nettoValue = convertDoubleToString(pz.getNettoValue());
		log.debug("nettoValue: " + nettoValue);
		record.put("wartosc_netto", nettoValue);

		// powtarzajace sie pole - do wywalenia
		record.put("wartosc_netto", nettoValue);

		record.put("opis", pz.getDescription());
		// Gross value and undelivered quantity are always written as the fixed text "0,0",
		// whatever the PZ holds.
		record.put("wartosc_brutto", "0,0");
		record.put("ilosc_niedostarczona", "0,0");
		record.put("status_dostawy", status);
		record.put("nr_lini", pz.getLine());
		record.put("rodzaj_kosztu_tab", pz.getCostTypeTab());
		return record;
	}

	/**
	 * The "#.##" pattern drops trailing zeros and rounds half-even to two decimals; the replace
	 * turns a locale comma separator into a dot.
	 */
	private String convertDoubleToString(Double value) {
		return new DecimalFormat("#.##").format(value).replace(",", ".");
	}
}
