/*
 * Defines the id strings given to form components, either as complete ids or as prefixes,
 * postfixes and fragments joined with a base id to build distinct ones. Each prefix ends with an
 * underscore and most postfixes begin with one, so plain concatenation keeps the parts separated;
 * CONNECTOR holds the same underscore for joining parts that carry none. The private constructor
 * blocks instantiation.
 */
package com.valdador.pwfl.form.constant;

/**
 * Used for ids attributes of ExtJS components
 */
public final class Id {

	private Id() {
	}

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
	 * Wrapped around a variable-set id such as vs1, this prefix and the postfix below give
	 * data_dynamic_tabel_div_vs1_JsonStore.
	 */
	public static final String VARIABLESET_STORE_ID_PREFIX = "data_dynamic_tabel_div_";
	public static final String VARIABLESET_STORE_ID_POSTFIX = "_JsonStore";
	public static final String BUTTON_ID_POSTFIX = "_button";
	public static final String VARIABLE_SET_COLUMN_ID_PREFIX = "variable_set_column_";
	/**
	 * The only value here starting with '#', so an id built from it starts with '#' too, e.g.
	 * #size_vs_vs1.
	 */
	public static final String VARIABLE_SET_SIZE_PREFIX = "#size_vs_";
	public static final String CHECK_ACCEPTATION_PREFIX = "check_acceptation_";
	public static final String ROW_NUMBERER_POSTFIX = "_row_numberer";
	/**
	 * Each row-button and tool postfix is appended to the same base id, giving one distinct id per
	 * control, e.g. vs1_add_row_button and vs1_delete_row_button.
	 */
	public static final String VARIABLE_SET_ADD_ROW_BUTTON_ID_POSTFIX = "_add_row_button";
	public static final String VARIABLE_SET_INSERT_ROW_BUTTON_ID_POSTFIX = "_insert_row_button";
	public static final String VARIABLE_SET_DELETE_ROW_BUTTON_ID_POSTFIX = "_delete_row_button";
	public static final String VARIABLE_SET_COPY_ROW_BUTTON_ID_POSTFIX = "_copy_row_button";
	public static final String VARIABLE_SET_RESET_COLUMNS_TOOL_ID_POSTFIX = "_reset_columns_tool";
	public static final String VARIABLE_SET_AUTO_SIZE_COLUMNS_TOOL_ID_POSTFIX = "_auto_size_columns_tool";
	public static final String VARIABLE_SET_MAXIMIZE_TOOL_ID_POSTFIX = "_maximize_tool";
	public static final String VARIABLE_SET_MINIMIZE_TOOL_ID_POSTFIX = "_minimize_tool";
	public static final String VARIABLE_SET_TOGGLE_TOOL_ID_POSTFIX = "_toggle_tool";
	public static final String VARIABLE_SET_EXPAND_GROUPS_TOOL_ID_POSTFIX = "_expand_groups";
	public static final String VARIABLE_SET_COLLAPSE_GROUPS_TOOL_ID_POSTFIX = "_collapse_groups";

	/**
	 * Has underscores on both sides, so it can sit between two parts, e.g. a_input_b.
	 */
	public static final String INPUT_ID_FRAGMENT = "_input_";

	public static final String DATA_CHOOSER_WINDOW_ID_POSTFIX = "_data_chooser_window";
	public static final String USER_TABLE_WINDOW_ID_POSTFIX = "_user_table_window";

	public static final String COMBO_BOX_LIST_ID_POSTFIX = "_bound_list";

	public static final String PRINT_BARCODE_ACTION_NAME = "drukuj_kod_kreskowy";

	public static final String SET_DEFAULT_PREFIX = "set_default_";

	/**
	 * These three lack the leading underscore the other postfixes carry, so any separator before
	 * them must come from what they are joined to, e.g. STATE_ID_PREFIX giving
	 * state_id_comments_table.
	 */
	public static final String DOCUMENTS_VIEW_TAB_PANEL_STATE_ID_POSTFIX = "documents_view_tab_panel";
	public static final String COMMENTS_TABLE_STATE_ID_POSTFIX = "comments_table";
	public static final String FINISHED_ACTIVITY_PANEL = "finished_activity_panel";

}
