package com.valdador.client.integration.sap;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The index values SAP holds for its document docId, to be copied onto the archive's files of
 * that document.
 */
@Getter
@Setter
@NoArgsConstructor
public class SyncIndexesRequest {

	private String docId;
	private String economyUnit;
	private String economyDivision;
	private String supplier;
	private String invoiceNo;
	private String issueDate;
	private String documentSort;
	private String grossValue;
	private String currency;
	private String barcode;
	private String accountingDate;
	private String preliminaryInsertionDocumentNo;
	private String accountingDocumentNo;
	private String status;
	private String documentType;
	private String documentClass;
}
