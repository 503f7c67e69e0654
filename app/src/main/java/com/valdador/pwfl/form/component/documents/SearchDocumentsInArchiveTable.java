/*
 * Settings of the archive search grid. The public constructor fixes the
 * "searchdocumentsinarchivetable" xtype, and the protected one lets subclasses pass their own.
 */
package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.panel.GridPanel;
import com.valdador.pwfl.form.data.Field;
import java.util.List;
import java.util.Map;
import lombok.Getter;
import lombok.Setter;

/**
 * Grid of the archive documents found for the search window.
 */
@Getter
@Setter
public class SearchDocumentsInArchiveTable extends GridPanel {

	private String activityId;
	private List<Long> displayedIndexIds;
	private List<Field> fields;
	private Integer pageSize;
	private String processId;
	/**
	 * Search parameters keyed by name, with values of any type.
	 */
	private Map<String,Object> searchParameters;
	private String sortDirection;
	private String sortBy;

	public SearchDocumentsInArchiveTable() {
		super("searchdocumentsinarchivetable");
	}

	protected SearchDocumentsInArchiveTable(String xtype) {
		super(xtype);
	}

}
