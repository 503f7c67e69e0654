/*
 * A column component whose parent constructor receives the fixed string "historydetailscolumn".
 */
package com.valdador.pwfl.form.component.history;

import com.valdador.pwfl.form.component.column.Column;

public class HistoryDetailsColumn extends Column {

	public HistoryDetailsColumn() {
		super("historydetailscolumn");
	}

}
