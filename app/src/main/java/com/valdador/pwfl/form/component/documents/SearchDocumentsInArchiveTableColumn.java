/*
 * Settings of a column in the archive search grid, with the "searchdocumentsinarchivetablecolumn"
 * xtype unless a subclass passes its own.
 */
package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.column.Column;
import lombok.Getter;
import lombok.Setter;

/**
 * Index column of the archive search grid.
 */
@Getter
@Setter
public class SearchDocumentsInArchiveTableColumn extends Column {

	private String decimalSeparator;
	private Boolean isFloatColumn;

	public SearchDocumentsInArchiveTableColumn() {
		super("searchdocumentsinarchivetablecolumn");
	}

	protected SearchDocumentsInArchiveTableColumn(String xtype) {
		super(xtype);
	}

}
