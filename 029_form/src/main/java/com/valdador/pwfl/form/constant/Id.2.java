package com.valdador.pwfl.form.constant;

/**
 * Element id parts. Most postfixes begin with "_", so they join directly onto a base id.
 */
public final class Id {

	/**
	 * Joins id fragments, e.g. "a" + CONNECTOR + "b" gives a_b.
	 */
	public static final String CONNECTOR = "_";

	public static final String VALDADOR_FORM_DIV_ID = "valdador_form_div";

	public static final String ACTIVITY_TAB_PANEL_ID = "activity_tab_panel";
	public static final String DOCUMENTS_TAB_PANEL_ID = "documents_tab_panel";
	public static final String INFO_TAB_PANEL_ID = "info_tab_panel";
	public static final String DESCRIPTION_TAB_PANEL_ID = "description_tab_panel";
	public static final String HISTORY_TAB_PANEL_ID = "history_tab_panel";
	public static final String PROCESS_MAP_TAB_PANEL_ID = "process_map_tab_panel";
	
	public static final String PROCESS_MAP_PANEL_ID = "process_map_panel";
	public static final String ACTIVITY_FORM_PANEL_ID = "activity_form_panel";
	public static final String STATE_ID_PREFIX = "state_id_";
	public static final String DATA_CHOOSER_STORE_ID_POSTFIX = "_store";
	public static final String DOCUMENT_VIEW_PANEL_ID_PREFIX = "tab_id_";
	public static final String VARIABLE_SET_ID_PREFIX = "variable_set_";
	/**
	 * Prefix and postfix wrap a variable set id, e.g. data_dynamic_tabel_div_7_JsonStore.
	 */
	public static final String VARIABLESET_STORE_ID_PREFIX = "data_dynamic_tabel_div_";
	public static final String VARIABLESET_STORE_ID_POSTFIX = "_JsonStore";
	public static final String BUTTON_ID_POSTFIX = "_button";
	public static final String VARIABLE_SET_COLUMN_ID_PREFIX = "variable_set_column_";
	/**
	 * The leading "#" forms a CSS id selector once an id is appended, e.g. #size_vs_3.
	 */
	public static final String VARIABLE_SET_SIZE_PREFIX = "#size_vs_";
	public static final String CHECK_ACCEPTATION_PREFIX = "check_acceptation_";
	public static final String ROW_NUMBERER_POSTFIX = "_row_numberer";
	public static final String VARIABLE_SET_ADD_ROW_BUTTON_ID_POSTFIX = "_add_row_button";
	public static final String VARIABLE_SET_INSERT_ROW_BUTTON_ID_POSTFIX = "_insert_row_button";
	public static final String VARIABLE_SET_DELETE_ROW_BUTTON_ID_POSTFIX = "_delete_row_button";
	public static final String VARIABLE_SET_COPY_ROW_BUTTON_ID_POSTFIX = "_copy_row_button";
	
	/**
	 * Tool postfixes, each appended to a variable set id to make one tool's id.
	 */
	public static final String VARIABLE_SET_RESET_COLUMNS_TOOL_ID_POSTFIX = "_reset_columns_tool",
			VARIABLE_SET_AUTO_SIZE_COLUMNS_TOOL_ID_POSTFIX = "_auto_size_columns_tool",
			VARIABLE_SET_MAXIMIZE_TOOL_ID_POSTFIX = "_maximize_tool",
			VARIABLE_SET_MINIMIZE_TOOL_ID_POSTFIX = "_minimize_tool";

	/**
	 * A fragment placed in the middle of an id, so it carries "_" on both sides.
	 */
	public static final String INPUT_ID_FRAGMENT = "_input_";
	public static final String DATA_CHOOSER_WINDOW_ID_POSTFIX = "_data_chooser_window",
			USER_TABLE_WINDOW_ID_POSTFIX = "_user_table_window",
			COMBO_BOX_LIST_ID_POSTFIX = "_bound_list";

	public static final String PRINT_BARCODE_ACTION_NAME = "drukuj_kod_kreskowy";
	public static final String SET_DEFAULT_PREFIX = "set_default_";
	
	/**
	 * Has no leading "_". Appended to a prefix ending in "_", such as STATE_ID_PREFIX, it gives
	 * state_id_documents_view_tab_panel.
	 */
	public static final String DOCUMENTS_VIEW_TAB_PANEL_STATE_ID_POSTFIX = "documents_view_tab_panel";
	
	/**
	 * Also has no leading "_", e.g. state_id_comments_table.
	 */
	public static final String COMMENTS_TABLE_STATE_ID_POSTFIX = "comments_table";
	
	private Id() {
	}
}
