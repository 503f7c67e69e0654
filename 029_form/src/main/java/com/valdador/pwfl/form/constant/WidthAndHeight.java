/*
 * Collects default sizes for form components: widths and heights of fields, labels, tables, panels
 * and windows, flex values, margins and mobile sizes. Two values are computed from other numbers
 * when the class is initialized rather than written as single literals.
 */
package com.valdador.pwfl.form.constant;

/**
 * Defaults width and height values of ExtJS components.
 */
public final class WidthAndHeight {

    /**
     * The only string value here, a percentage rather than a number.
     */
    public static final String ONE_HUNDRED_PERCENT = "100%";
    public static final Float FULL_FLEX = 1f;
    public static final Float FULL_COLUMN_WIDTH = 1f;
    public static final Integer DEFAULT_LABEL_WIDTH = 200;
    public static final Integer ICON_COLUMN_WIDTH = 100;
    public static final Integer INFO_TAB_LABEL_WIDTH = 300;
    public static final Integer DEFAULT_FIELD_WIDTH = 320;
    public static final Integer FIELD_CONST_WIDTH = 20;
    /**
     * Evaluates to 310.
     */
    public static final Integer DATA_CHOOSER_MIN_LIST_WIDTH = 210 + 100;
    public static final Integer COMMENT_AREA_WIDTH = 600;
    public static final Integer COMMENT_AREA_HEIGHT = 150;
    public static final Integer STANDARD_FORM_TABLE_HEIGHT = 420;
    public static final Integer COMMENT_TABLE_COLUMN_WIDTH = 180;
    public static final Integer COMMENT_TABLE_DATE_COLUMN_WIDTH = 150;
    public static final Integer DOCUMENTS_PANEL_MIN_HEIGHT = 500;
    public static final Integer DOCUMENTS_PANEL_INIT_WIDTH = 400;
    public static final Integer DEFAULT_VARIABLE_SET_MIN_MAX_HEIGHT = 150;
    public static final Integer DEFAULT_VARIABLE_SET_HEIGHT = 420;
    public static final Integer INDEXES_PANEL_WIDTH = 520;
    public static final Integer INDEXES_FIELDS_WIDTH = 450;
    public static final Integer FILE_COMMENT_HEIGHT = 150;
    public static final Integer HISTORY_TABLE_COLUMN_WIDTH = 180;
    public static final Integer HISTORY_TABLE_DATE_COLUMN_WIDTH = 150;
    public static final Integer CHECK_IN_DOCUMENT_WINDOW_WIDTH = 600;
    public static final Integer TEXT_AREA_MIN_WIDTH = 60;
    public static final Integer TEXT_AREA_MIN_HEIGHT = 40;
    public static final Integer ADD_FILE_WINDOW_WIDTH = 600;
    /**
     * The variable description tip is square, 20 by 20, with a margin of 7.
     */
    public static final Integer VARIABLE_DESCRIPTION_TIP_WIDTH = 20;
    public static final Integer VARIABLE_DESCRIPTION_TIP_HEIGHT = 20;
    public static final Integer VARIABLE_DESCRIPTION_TIP_MARGIN = 7;
    public static final Integer ADD_DOCUMENT_FROM_DISC_WINDOW_WIDTH = 600;
    public static final Integer SEARCH_DOCUMENTS_IN_ARCHIVE_TABLE_INDEX_COLUMN_WIDTH = 160;
    public static final Integer ACTIVITY_FORM_PANEL_MIN_WIDTH = 300;
    public static final Integer COMMENTS_TABLE_MARGIN_RIGHT = 20;
    public static final Integer COMMENTS_TABLE_MARGIN_LEFT = 20;
    /**
     * Derived as 300 - 20 - 20 = 260, so it follows changes to the panel minimum width or either
     * margin; the three operands must stay declared above it, since a static initializer cannot
     * read a later field by simple name.
     */
    public static final Integer COMMENTS_TABLE_MIN_WIDTH = ACTIVITY_FORM_PANEL_MIN_WIDTH - COMMENTS_TABLE_MARGIN_RIGHT - COMMENTS_TABLE_MARGIN_LEFT;
    public static final Integer SAVE_DATA_SET_WINDOW_WIDTH = 500;
    public static final Integer DATA_SET_DESCRIPTION_HEIGHT = 150;

    /**
     * Separate sizes for the mobile layout; MOBILE_LABEL_WIDTH is 250 against
     * DEFAULT_LABEL_WIDTH's 200.
     */
    public static final Integer MOBILE_BUTTON_HEIGHT = 35;
    public static final Integer MOBILE_FONT_SIZE = 15;
    public static final Integer MOBILE_LABEL_WIDTH = 250;

    public static final Integer DOCUMENT_VIEW_PANEL_TAB_MAX_WIDTH = 200;

}
