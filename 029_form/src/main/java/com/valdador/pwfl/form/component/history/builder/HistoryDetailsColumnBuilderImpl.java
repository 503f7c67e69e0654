/*
 * Builds a fixed, centred, icon-width column bound to each row's details field, with a header
 * translated for the given locale. The column cannot be hidden, sorted or opened through its menu.
 */
package com.valdador.pwfl.form.component.history.builder;

import com.valdador.pwfl.form.component.column.Column;
import com.valdador.pwfl.form.component.column.builder.TableActionColumnBuilder;
import com.valdador.pwfl.form.component.history.HistoryDetailsColumn;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ColumnAlignment;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Registered under the same name that HistoryTableBuilderImpl asks for in its qualifier, which is
 * how the history table gets this builder.
 */
@Builder("historyDetailsColumnBuilder")
public class HistoryDetailsColumnBuilderImpl implements TableActionColumnBuilder {

	@Autowired
	private FormTranslator formTranslator;
	
	@Override
	public Column build(Locale locale) {
		HistoryDetailsColumn column = new HistoryDetailsColumn();
		column.setDataIndex("details");
		column.setHideable(false);
		column.setSortable(false);
		column.setMenuDisabled(true);
		column.setText(buildText(locale));
		column.setWidth(WidthAndHeight.ICON_COLUMN_WIDTH);
		column.setAlign(ColumnAlignment.CENTER);
		return column;
	}
	
	private String buildText(Locale locale) {
		return formTranslator.translateMessage(locale, "Akcja");
	}

}
