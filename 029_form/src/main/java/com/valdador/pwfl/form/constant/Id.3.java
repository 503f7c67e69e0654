package com.valdador.pwfl.form.constant;

/**
 * Holds only id strings, and the private constructor keeps it from being instantiated. Changing a
 * value changes every id built from it, so any other place that spells the same id out literally
 * must change with it.
 */
public final class Id {

	public final static String CONNECTOR = "_";

	public final static String VALDADOR_FORM_DIV_ID = "valdador_form_div";
	public final static String ACTIVITY_TAB_PANEL_ID = "activity_tab_panel";
	public final static String DOCUMENTS_TAB_PANEL_ID = "documents_tab_panel";
	public final static String INFO_TAB_PANEL_ID = "info_tab_panel";
	public final static String DESCRIPTION_TAB_PANEL_ID = "description_tab_panel";
	public final static String HISTORY_TAB_PANEL_ID = "history_tab_panel";
	public final static String PROCESS_MAP_TAB_PANEL_ID = "process_map_tab_panel";
	public final static String ACTIVITY_FORM_PANEL_ID = "activity_form_panel";

	/**
	 * Prefixes go before a base name and postfixes after it, for example "foo" + BUTTON_ID_POSTFIX
	 * gives "foo_button".
	 */
	public final static String STATE_ID_PREFIX = "state_id_";
	public final static String DATA_CHOOSER_STORE_ID_POSTFIX = "_store";
	public final static String DOCUMENT_VIEW_PANEL_ID_PREFIX = "tab_id_";
	public final static String VARIABLE_SET_ID_PREFIX = "variable_set_";
	public final static String VARIABLESET_STORE_ID_PREFIX = "data_dynamic_tabel_div_";
	public final static String VARIABLESET_STORE_ID_POSTFIX = "_JsonStore";
	public final static String BUTTON_ID_POSTFIX = "_button";
	public final static String VARIABLE_SET_COLUMN_ID_PREFIX = "variable_set_column_";
	/**
	 * Unlike the other prefixes, this one starts with "#".
	 */
	public final static String VARIABLE_SET_SIZE_PREFIX = "#size_vs_";
	public final static String CHECK_ACCEPTATION_PREFIX = "check_acceptation_";

	public final static String ROW_NUMBERER_POSTFIX = "_row_numberer";
	public final static String VARIABLE_SET_ADD_ROW_BUTTON_ID_POSTFIX = "_add_row_button";
	public final static String VARIABLE_SET_INSERT_ROW_BUTTON_ID_POSTFIX = "_insert_row_button";
	public final static String VARIABLE_SET_DELETE_ROW_BUTTON_ID_POSTFIX = "_delete_row_button";
	public final static String VARIABLE_SET_COPY_ROW_BUTTON_ID_POSTFIX = "_copy_row_button";

	public final static String VARIABLE_SET_RESET_COLUMNS_TOOL_ID_POSTFIX = "_reset_columns_tool";
	public final static String VARIABLE_SET_AUTO_SIZE_COLUMNS_TOOL_ID_POSTFIX = "_auto_size_columns_tool";
	public final static String VARIABLE_SET_MAXIMIZE_TOOL_ID_POSTFIX = "_maximize_tool";
	public final static String VARIABLE_SET_MINIMIZE_TOOL_ID_POSTFIX = "_minimize_tool";

	public final static String INPUT_ID_FRAGMENT = "_input_";

	public final static String DATA_CHOOSER_WINDOW_ID_POSTFIX = "_data_chooser_window";
	public final static String USER_TABLE_WINDOW_ID_POSTFIX = "_user_table_window";
	public final static String COMBO_BOX_LIST_ID_POSTFIX = "_bound_list";

	public final static String PRINT_BARCODE_ACTION_NAME = "drukuj_kod_kreskowy";
	public final static String SET_DEFAULT_PREFIX = "set_default_";

	/**
	 * These two postfixes have no leading underscore, unlike the others, so appending them adds no
	 * separator.
	 */
	public final static String DOCUMENTS_VIEW_TAB_PANEL_STATE_ID_POSTFIX = "documents_view_tab_panel";
	public final static String COMMENTS_TABLE_STATE_ID_POSTFIX = "comments_table";

	private Id() {
	}
}
