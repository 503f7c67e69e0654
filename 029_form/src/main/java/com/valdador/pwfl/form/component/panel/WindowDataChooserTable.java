package com.valdador.pwfl.form.component.panel;

import lombok.Getter;
import lombok.Setter;

/**
 * Panel z danymi z Data Chooser'a - dodatkowe atrybuty
 */
@Getter
@Setter
public class WindowDataChooserTable extends GridPanel {

	/**
	 * ID Data Chooser'a
	 */
	private String dataChooserId;
	/**
	 * Określa czy ma zostać zaznaczony pierwszy wiersz z danymi
	 */
	private Boolean selectFirstRecord;
	/**
	 * Liczba wierszy wyświetlana per strona
	 */
	private Integer pageSize;

	/**
	 * Uses the protected GridPanel constructor so this table carries its own xtype instead of
	 * "grid".
	 */
	public WindowDataChooserTable() {
		super("windowdatachoosertable");
	}

}
