/*
 * Finds documents of the class "Dokumenty Umowy" for a company and a supplier, filtered through
 * the permissions of one user. It returns them as chooser rows, each with an added task link. The
 * criteria keys spolka_symbol, zatwierdzajacy_log and dostawca feed
 * DocumentFinderIndexesByPermission and ClientDocumentFinder. A ClientDataChooserFormater named
 * nr_umowy carries the page window, the key taken from the criteria and the filter column into the
 * search. sOrderProperty, sOrder and mCustomKeys are not used.
 */
package com.valdador.pwfl.client.faktury.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.document.ClientDocumentFinder;
import com.valdador.pwfl.client.document.DocumentFinderIndexesByPermission;
import com.valdador.pwfl.client.faktury.DCUmowyClassToDCIndexes;
import com.valdador.pwfl.client.tools.ClientDataChooserFormater;
import com.valdador.pwfl.client.tools.ClientTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DCNrUmowy implements DataChooser {

	public int size;

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		String companySymbol = mCriteria.get("spolka_symbol");
		String userName = mCriteria.get("zatwierdzajacy_log");
		String contractorName = mCriteria.get("dostawca");

		DocumentFinderIndexesByPermission indexesByPermision = new DocumentFinderIndexesByPermission(userName);
		ClientDocumentFinder clientDocumentFinder = new ClientDocumentFinder(indexesByPermision, "Dokumenty Umowy", companySymbol, contractorName);
		ClientDataChooserFormater formater = new ClientDataChooserFormater("nr_umowy",nStartItem, nLimit);
		formater.setDCKeyValueFromCriteria(mCriteria);
		formater.setFieldsFilterByFieldValue(DCUmowyClassToDCIndexes.FILTER_COLUMN_NAME);
		result = clientDocumentFinder.getDocumentsAsDCResult(DCUmowyClassToDCIndexes.DC_INDEXES, formater);
		// The formatter's last search size becomes the count returned later by
		// getDataChooserResultSize.
		size = formater.getLastSearchSize();
		// Links are added after the count is taken and do not change the number of rows.
		setLinkToAgreement(result);
		return result;
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}
	
	/**
	 * Adds link_do_umowy to each row. The link is built by ClientTools.getLastActivityLink from a
	 * value of the row and the activity names rejestracja_umowy and
	 * potwierdzenie_rejestracji_umowy.
	 */
	private void setLinkToAgreement(List<Map<String, String>> result) {
		for(Map<String, String> record : result){
			String processId = record.get("");
			String linkToTask = ClientTools.getLastActivityLink(processId, "rejestracja_umowy", "potwierdzenie_rejestracji_umowy");
			record.put("link_do_umowy", linkToTask);
		}
	}
}
