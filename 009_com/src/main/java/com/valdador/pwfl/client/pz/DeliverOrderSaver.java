/*
 * Turns the PZ records from a PZBuilder into order entries in a process context and can also
 * persist them through Hibernate. saveInContext converts the records with the inherited
 * convertToMapValues using status "Dostarczono", appends each column under an id ending in _dost,
 * then appends one current date per record. saveInDB saves the same records in a single
 * transaction.
 */
package com.valdador.pwfl.client.pz;

import com.talrarex.database.hibernate.HibernateUtil;
import com.valdador.pwfl.client.tools.ClientParserTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Przenosi zawartość bazodanowej PZ do kontekstu i zapisuje w tabeli
 * odpowiedniej dla realizowanego procesu
 * 
 *
 */
public class DeliverOrderSaver extends PZToContextConverter {

	private PZBuilder pzBuilder;
	private Map<String, Object> context;
	private String DELIVER_ORDER_SUFIX = "_dost";
	private static final String DELIVER_STATUS = "Dostarczono";
	private final Logger log = Logger.getLogger(DeliverOrderSaver.class);

	public DeliverOrderSaver(PZBuilder pzBuilder, Map<String, Object> context) {
		this.pzBuilder = pzBuilder;
		this.context = context;
	}

	@Override
	public void saveInContext() {
		List<PZ> pzToSave = pzBuilder.getPz();
		Map<String, String> mpmFormatOrders = convertToMapValues(pzToSave, DELIVER_STATUS);
		setNewOrderTableValue(mpmFormatOrders);
		addDateDeliver(pzToSave.size());
	}

	private void setNewOrderTableValue(Map<String, String> mpmFormatOrders) {
		for (String id : mpmFormatOrders.keySet()) {
			// ilosc_niedostarczona is the one column not copied into the context.
			if (!id.equals("ilosc_niedostarczona")) {
				addToContext(mpmFormatOrders, id);
			}
		}
	}

	private void addToContext(Map<String, String> mpmFormatOrders, String id) {
		String valueToSave = mpmFormatOrders.get(id);
		addToContext(valueToSave, id);
	}

	/**
	 * Appends rather than replaces: the context must already hold a String under the derived id;
	 * an empty one is replaced, otherwise the new value follows a semicolon, e.g. "a" then "b"
	 * gives "a;b".
	 */
	private void addToContext(String value, String id) {

		String deliverId = getId(id);
		log.debug("addToContext id: " + id);

		String currentValue = (String) context.get(deliverId);

		if (!currentValue.isEmpty()) {
			value = currentValue + ";" + value;
		}

		context.put(deliverId, value);

	}

	private String getId(String id) {
		String result = id;
		// data_dostarczenia_dost already carries the suffix; any other id gains it, e.g. name
		// becomes name_dost.
		if (!id.equals("data_dostarczenia_dost")) {
			result = id + DELIVER_ORDER_SUFIX;
		}
		return result;
	}

	/**
	 * One identical date per saved record, so this column gets one entry per record; with zero
	 * records an empty list is converted.
	 */
	private void addDateDeliver(int noOfAddRecords) {
		List<String> dates = new ArrayList<>();
		String currentDateIso = ClientParserTools.convertDateFromDateToString(new Date());
		for (int i = 0; i < noOfAddRecords; i++) {
			dates.add(currentDateIso);
		}
		String mpmValue = ClientParserTools.convertToMPMList(dates);
		addToContext(mpmValue, "data_dostarczenia_dost");
	}

	public void saveInDB() {
		List<PZ> pzToSave = pzBuilder.getPz();
		Session session = null;
		Transaction tr = null;
		try {
			session = HibernateUtil.getSessionFactory().openSession();
			tr = session.beginTransaction();
			for (PZ pz : pzToSave) {
				session.save(pz);
				
			}

			tr.commit();
		} catch (Exception ex) {
			// Rolls back the whole batch, so either all records are saved or none, then rethrows
			// after logging.
			if (tr != null) {
				tr.rollback();
			}
			log.error("saveInDB failed, transaction rolled back", ex);
			throw ex;
		} finally {
			if (session != null && session.isOpen()) {
				session.close();
			}
		}

	}

}
