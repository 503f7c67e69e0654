/*
 * Builds the row-number column: resizable, with a fixed state id and a minimum width of 50.
 */
package com.valdador.pwfl.form.component.column.builder;

import com.valdador.pwfl.form.component.column.RowNumberer;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.i18n.MessageHelper;

@Builder("rowNumbererBuilder")
public class RowNumbererBuilderImpl implements RowNumbererBuilder {

	/* (non-Javadoc)
	 * @see com.valdador.pwfl.form.component.column.builder.RowNumbererBuilder#build()
	 */
	@Override
	public RowNumberer build() {
		RowNumberer column = new RowNumberer();
		column.setResizable(true);
		column.setStateId("rownumb");
		// No locale is passed here, unlike the locale-taking builders, so MessageHelper alone
		// chooses the language of the header.
		column.setText(MessageHelper.getMessage("Lp"));
		column.setMinWidth(50);		
		return column;
	}
	
}
