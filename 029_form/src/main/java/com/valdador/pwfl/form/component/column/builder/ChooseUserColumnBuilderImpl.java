/*
 * Builds the choose-user action column with a fixed shape: it cannot be hidden or sorted, has no
 * header menu, is centred and has a constant width. Its header text is translated for the caller's
 * locale through the injected translator.
 */
package com.valdador.pwfl.form.component.column.builder;

import com.valdador.pwfl.form.component.column.ChooseUserColumn;
import com.valdador.pwfl.form.component.column.Column;
import com.valdador.pwfl.form.constant.UserTableWindowConfig;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ColumnAlignment;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("chooseUserColumnBuilder")
public class ChooseUserColumnBuilderImpl implements TableActionColumnBuilder {
	
	/**
	 * Set by Spring, and used by buildText. If it is never injected, build throws a
	 * NullPointerException when it sets the header text.
	 */
	@Autowired
	private FormTranslator formTranslator;

	/* (non-Javadoc)
	 * @see com.valdador.pwfl.form.component.column.builder.TableActionColumnBuilder#build(java.util.Locale)
	 */
	@Override
	public Column build(Locale locale) {
		ChooseUserColumn column = new ChooseUserColumn();
		column.setDataIndex("chooseUser");
		column.setHideable(false);
		column.setSortable(false);
		column.setMenuDisabled(true);
		column.setText(buildText(locale));
		// The width comes from the shared user-table window constants rather than a literal.
		column.setWidth(UserTableWindowConfig.CHOOSE_USER_COLUMN_WIDTH);
		column.setAlign(ColumnAlignment.CENTER);
		return column;
	}
	
	private String buildText(Locale locale) {
		// The literal is passed as a message key together with the locale, so the header text
		// depends on the translator.
		return formTranslator.translateMessage(locale, "Akcja");
	}

}
