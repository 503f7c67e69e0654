/*
 * Replaces the order columns of a process context with the PZ records from a PZBuilder, converted
 * with status "Zamówiono", and remembers how many records it wrote.
 */
package com.valdador.pwfl.client.pz;

import com.valdador.pwfl.client.zapotrzebowania.IdZapotrzebowania;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Przenosi zawartość bazodanowej PZ do tabeli zamówień w kontekście procesu
 * 
 *
 */
public class NotDeliverOrderSaver extends PZToContextConverter {

	private PZBuilder pzBuilder;
	private Map<String, Object> context;
	private int recordNotDeliverNo;
	private final static String DEFAULT_STATUS = "Zamówiono";

	public NotDeliverOrderSaver(PZBuilder pzBuilder, Map<String, Object> context) {
		this.pzBuilder = pzBuilder;
		this.context = context;
	}

	@Override
	public void saveInContext() {
		List<PZ> pzToSave = pzBuilder.getPz();
		recordNotDeliverNo = pzToSave.size();
		Map<String, String> mpmFormatOrders = convertToMapValues(pzToSave, DEFAULT_STATUS);
		// Clearing first means every order column missing from the converted map ends as an empty
		// string rather than keeping an old value.
		cleanOrderTable();
		setNewOrderTableValue(mpmFormatOrders);
	}

	private void cleanOrderTable() {
		for (String id : IdZapotrzebowania.ORDER_COLUMN_IDS) {
			context.put(id, "");
		}
	}

	private void setNewOrderTableValue(Map<String, String> mpmFormatOrders) {
		List<String> lIds = Arrays.asList(IdZapotrzebowania.ORDER_COLUMN_IDS);
		// Keys outside ORDER_COLUMN_IDS are dropped.
		for (String id : mpmFormatOrders.keySet()) {
			if (lIds.indexOf(id) > -1) {
				context.put(id, mpmFormatOrders.get(id));
			}
		}
	}

	/**
	 * Returns 0 before saveInContext runs.
	 */
	public int getNotDeliverNo() {
		return recordNotDeliverNo;
	}

}
