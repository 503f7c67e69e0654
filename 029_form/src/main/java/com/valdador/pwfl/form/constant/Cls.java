/*
 * Collects the CSS class names that form components are given, as string constants grouped by what
 * they style: tab panels, fields and their triggers, comment and document areas, variable-set row
 * buttons, menu entries and icons. A few values hold two or three space-separated names, so one
 * assignment applies all of them at once. The class only holds constants and cannot be
 * instantiated.
 */
package com.valdador.pwfl.form.constant;

/**
 * Used for Classes attribute of ExtJS components
 */
public final class Cls {

	/**
	 * Private, so the class serves only as a holder of constants and is never instantiated.
	 */
	private Cls() {
	}

	public static final String TAB_PANEL = "tab-panel";
	public static final String SECONDARY_TAB_PANEL = "x4-secondary-tabpanel";

	public static final String FORM_FIELD = "form-field";
	public static final String FORM_TEXTAREA = "form-textarea";
	public static final String TEXTAREA_DATACHOOSER_FIELD = "textarea-datachooser-field";

	public static final String VARIABLE_SET = "variable-set";
	public static final String VARIABLE_SET_BORDER = "dvnt-table-border";

	public static final String FORM_FIELD_NO_UNDERLINE = "no-underline";

	public static final String FORM_ROW_SPACE = "form-row-space";

	public static final String READONLY_INPUT = "form-readonly-input";

	/**
	 * Date and date-time triggers use different class names, so the two kinds of field can be
	 * styled apart.
	 */
	public static final String DATE_FIELD_TRIGGER = "dvnt-icon-calendar-normal";
	public static final String DATETIME_FIELD_TRIGGER = "dvnt-icon-time";

	public static final String USERTABLE_FIELD_TRIGGER = "form-usertable-field-trigger";
	public static final String WINDOW_DATACHOOSER_TRIGGER = "form-window-datachooser-trigger";
	public static final String TEXTAREA_WINDOW_DATACHOOSER_TRIGGER = "form-window-textarea-datachooser-trigger";

	public static final String BOTTOM_CONTAINER = "form-bottom-container";
	public static final String COMMENTS_TABLE = "form-comments-table";
	public static final String COMMENTS_BUTTONS = "form-comments-buttons";
	public static final String COMMENTS_TEXTAREA = "form-comments-textarea";
	public static final String COMMENTS_ADD_ICON = "dvnt-icon-circle2";

	public static final String SAVE_BUTTON = "form-save-button";
	/**
	 * SAVE_FORM_ICON, SAVE_CHART_BUTTON_ICON and SAVE_DATA_SET_BUTTON_ICON hold the same value but
	 * are separate constants, so changing one leaves the others as they are.
	 */
	public static final String SAVE_FORM_ICON = "dvnt-icon-save";

	public static final String BOX_LABEL = "form-box-label";

	public static final String BUTTON_MARGINS = "form-button-margin";

	public static final String ACTIVITY_FORM_BUTTON = "activity-form-button";
	public static final String ACTIVITY_FORM_BUTTON_FILLED = "activity-form-button-filled";
	public static final String ACTIVITY_FORM_BUTTON_HIDE_FRAME = "activity-form-button-hide-frame";

	public static final String FIELD_DESCRIPTION_IMG = "form-field-description-img";
	public static final String FIELD_DESCRIPTION_IMG_HEADER = "form-field-description-img-header";

	public static final String FIELD_REQUIRED_SIGN = "form-field-required-sign";
	/**
	 * The variable-set variant is a distinct class, so the required sign inside a variable set can
	 * be styled apart from the one on plain form fields.
	 */
	public static final String VARIABLESET_FIELD_REQUIRED_SIGN = "form-variableset-field-required-sign";

	public static final String USERTABLE_WINDOW = "form-usertable-window";
	public static final String USERTABLE_WINDOW_FILTERS = "form-usertable-window-filters";

	public static final String WINDOW_DATACHOOSER = "form-window-datachooser";

	/**
	 * Each of these two values holds three space-separated classes; they share the first two and
	 * differ only in the last, error or warning.
	 */
	public static final String BUILDER_ERROR_LABEL = "form-builder-error-label message-box error";
	public static final String BUILDER_WARNING_LABEL = "form-builder-error-label message-box warning";

	public static final String DOCUMENTS_TABLE = " documents-table";
	public static final String UPLOAD_FILE_FORM = "upload-file-form";

	public static final String INDEXES_PANEL = "indexes-panel";
	public static final String INDEXES_FORM = "indexes-form";
	public static final String INDEXES_PANEL_LABEL = "indexes-form-label";
	public static final String INDEX_FIELD = "index-field";

	public static final String DOCUMENT_INFO_WINDOW = "form-document-info-window";
	public static final String CHECK_IN_DOCUMENT_PANEL = "form-document-checkin-panel";
	public static final String CHECK_IN_DOCUMENT_WINDOW_ICON = "dvnt-icon-folder-note";

	/**
	 * Holds two space-separated classes, so the header gets the general content-header styling
	 * plus its own.
	 */
	public static final String ACTIVITY_HISTORY_HEADER_PANEL = "content-header activity-history-header";

	/**
	 * Icon classes for the add, insert, delete and copy row buttons; they match by name the
	 * VARIABLE_SET_*_ROW_BUTTON_ID_POSTFIX ids in Id.
	 */
	public static final String ADD_ROW_BUTTON_ICON = "dvnt-icon-plus-circle";
	public static final String INSERT_ROW_BUTTON_ICON = "dvnt-icon-right";
	public static final String DELETE_ROW_BUTTON_ICON = "dvnt-icon-minus-circle";
	public static final String COPY_ROW_BUTTON_ICON = "dvnt-icon-copy";

	public static final String MENU_SHOW_DOCUMENT = "dvnt-icon-document2";
	public static final String MENU_DETACH = "dvnt-icon-file-minus";
	public static final String MENU_ATTACH = "dvnt-icon-file-plus";
	public static final String AUTHORIZATION_WINDOW_ICON = "dvnt-icon-user-check";
	public static final String MENU_CHECK_OUT = "dvnt-icon-download";
	public static final String MENU_CHECK_IN = "dvnt-icon-upload";
	public static final String MENU_UNDO_CHECK_OUT = "dvnt-icon-rotation-left";

	public static final String SAVE_CHART_BUTTON_ICON = "dvnt-icon-save";
	public static final String EXPORT_TO_PDF_BUTTON_ICON = "dvnt-icon-pdf";
	public static final String EXPORT_TO_ZIP_BUTTON_ICON = "dvnt-icon-zip";

	public static final String SAVE_DATA_SET_BUTTON_ICON = "dvnt-icon-save";
	public static final String SAVE_DATA_SET_WINDOW_ICON = "dvnt-icon-windows";

	public static final String SHOW_ICON = "dvnt-icon-show";
	public static final String HIDE_ICON = "dvnt-icon-hide";

	public static final String MOBILE_FORM = "valdador-form-div-mobile";
}
