/*
 * Assembles the table of users found by filters for one data field. The table records the field's
 * id as its destination and is bordered, scrollable and fully flexed. Its page size, paging
 * toolbar and localized empty and loading texts all come from the activity info. It gets five
 * columns in a fixed order. Header texts are translated through FormTranslator from message keys.
 * The row numberer, paging toolbar and final choose-user column come from injected builders, which
 * must be wired before build is called.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.column.Column;
import com.valdador.pwfl.form.component.column.RowNumberer;
import com.valdador.pwfl.form.component.column.builder.RowNumbererBuilder;
import com.valdador.pwfl.form.component.column.builder.TableActionColumnBuilder;
import com.valdador.pwfl.form.component.panel.UserTableResultTable;
import com.valdador.pwfl.form.component.toolbar.PagingToolbar;
import com.valdador.pwfl.form.component.toolbar.builder.PagingToolbarBuilder;
import com.valdador.pwfl.form.constant.UserTableWindowConfig;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.ViewConfig;

import java.util.ArrayList;
import java.util.List;

import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Implementation of {@link UserTableResultTableBuilder}
 *
 */
@Builder("userTableResultTableBuilder")
public class UserTableResultTableBuilderImpl implements UserTableResultTableBuilder {

	@Autowired
	private PagingToolbarBuilder pagingToolbarBuilder;

	@Autowired
	private RowNumbererBuilder rowNumbererBuilder;

	/**
	 * The qualifier picks the choose-user variant among TableActionColumnBuilder beans; it
	 * supplies the last column.
	 */
	@Autowired
	@Qualifier("chooseUserColumnBuilder")
	private TableActionColumnBuilder chooseUserColumnBuilder;

	@Autowired
	private FormTranslator formTranslator;

	@Override
	public UserTableResultTable build(ActivityInfo activityInfo, DataField dataField) {
		UserTableResultTable panel = new UserTableResultTable();
		// The destination ties a chosen user back to this data field; a null dataField throws
		// NullPointerException here, before any other setting.
		panel.setDestination(dataField.getId());
		panel.setHeight(UserTableWindowConfig.RESULT_TABLE_HEIGHT);
		panel.setBorder(true);
		panel.setAutoScroll(true);
		panel.setColumnLines(true);
		panel.setFlex(WidthAndHeight.FULL_FLEX);

		// Page size and the bottom paging toolbar are both derived from the same activityInfo.
		panel.setPageSize(activityInfo.getPageSize());
		panel.setBbar(buildPagingToolbar(activityInfo));
		panel.setViewConfig(buildViewConfig(activityInfo));

		panel.setColumns(buildColumns(activityInfo));
		return panel;
	}

	private PagingToolbar buildPagingToolbar(ActivityInfo activityInfo) {
		return pagingToolbarBuilder.build(activityInfo);
	}

	/**
	 * The view texts are translated for the activity, and text selection is switched on for the
	 * grid view.
	 */
	private ViewConfig buildViewConfig(ActivityInfo activityInfo) {
		ViewConfig viewConfig = new ViewConfig();
		viewConfig.setEmptyText(buildEmptyText(activityInfo));
		viewConfig.setLoadingText(buildLoadingText(activityInfo));
		viewConfig.setEnableTextSelection(true);
		return viewConfig;
	}

	private String buildEmptyText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Brak_uzytkownikow");
	}

	private String buildLoadingText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Wczytywanie");
	}

	/**
	 * Columns go in display order: row number, user name, first name, last name, then the choose
	 * action. The three text columns share the same flex value.
	 */
	private List<Column> buildColumns(ActivityInfo activityInfo) {
		List<Column> columns = new ArrayList<Column>();
		columns.add(buildRowNumbererColumn());
		columns.add(buildUserNameColumn(activityInfo));
		columns.add(buildFirstNameColumn(activityInfo));
		columns.add(buildLastNameColumn(activityInfo));
		columns.add(buildActionColumn(activityInfo));
		return columns;
	}

	private RowNumberer buildRowNumbererColumn() {
		return rowNumbererBuilder.build();
	}

	/**
	 * The dataIndex names the record field the column reads, here "userName"; the header text is
	 * the translation of the key "Nazwa".
	 */
	private Column buildUserNameColumn(ActivityInfo activityInfo) {
		Column column = new Column();
		column.setDataIndex("userName");
		column.setText(buildUserNameColumnText(activityInfo));
		column.setFlex(WidthAndHeight.FULL_FLEX);
		return column;
	}

	private String buildUserNameColumnText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Nazwa");
	}

	private Column buildFirstNameColumn(ActivityInfo activityInfo) {
		Column column = new Column();
		column.setDataIndex("firstName");
		column.setText(buildFirstNameColumnText(activityInfo));
		column.setFlex(WidthAndHeight.FULL_FLEX);
		return column;
	}

	private String buildFirstNameColumnText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Imie");
	}

	private Column buildLastNameColumn(ActivityInfo activityInfo) {
		Column column = new Column();
		column.setDataIndex("lastName");
		column.setText(buildLastNameColumnText(activityInfo));
		column.setFlex(WidthAndHeight.FULL_FLEX);
		return column;
	}

	private String buildLastNameColumnText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Nazwisko");
	}

	/**
	 * Unlike the other columns, this one is localized from the locale alone rather than the whole
	 * activity info.
	 */
	private Column buildActionColumn(ActivityInfo activityInfo) {
		return chooseUserColumnBuilder.build(activityInfo.getLocale());
	}
}
