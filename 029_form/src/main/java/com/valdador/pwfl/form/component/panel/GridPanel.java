package com.valdador.pwfl.form.component.panel;

import com.valdador.pwfl.form.component.column.Column;
import com.valdador.pwfl.form.feature.GridFeature;
import com.valdador.pwfl.form.util.enumeration.SelectionModelType;
import com.valdador.pwfl.form.util.object.ViewConfig;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Panel z danymi
 * 
 */
@Getter
@Setter
public class GridPanel extends Panel {

	/**
	 * Określa czy dla każdej kolumny zostanie wyświetlony border
	 */
	private Boolean columnLines;
	/**
	 * Lista kolumn
	 */
	private List<Column> columns;
	/**
	 * Lista dodatkowych ustawień dla zawartości Grida
	 */
	private List<GridFeature> features;
	/**
	 * Sposób zaznaczania wierszy
	 */
	private String selType;
	/**
	 * Obiekt opisujący wygląd wiersza
	 */
	private ViewConfig viewConfig;

	public GridPanel() {
		super("grid");
	}

	protected GridPanel(String xtype) {
		super(xtype);
	}

	/**
	 * The selection type is stored as its name string and turned back into a SelectionModelType on
	 * every read.
	 */
	public SelectionModelType getSelType() {
		return SelectionModelType.getByName(this.selType);
	}

	/**
	 * A null argument is ignored, so a selection type once set cannot be cleared through this
	 * setter.
	 */
	public void setSelType(SelectionModelType selectionModelType) {
		if (selectionModelType != null) {
			this.selType = selectionModelType.getName();
		}
	}

}
