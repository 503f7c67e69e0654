/*
 * Gathers miscellaneous constants used while building forms: default number formats, field and
 * setting names, request and mapping keys, alignment defaults, margins, sizes and export file
 * names. Lombok generates a private no-argument constructor, so the class only holds constants and
 * cannot be instantiated.
 */
package com.valdador.pwfl.form.constant;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Used for other constants in Form Builder.
 *
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class FormBuilderConstants {

    /**
     * Aliases for the shared Boolean.TRUE and Boolean.FALSE instances rather than new Boolean
     * objects.
     */
    public static final Boolean TRUE = Boolean.TRUE;
    public static final Boolean FALSE = Boolean.FALSE;
    public static final String YES = "YES";
    public static final String ON = "ON";
    /**
     * Grouping patterns: the amount pattern keeps two decimal places and the integer pattern none,
     * so 1234.56 comes out as 1,234.56 and 1,235 respectively.
     */
    public static final String DEFAULT_AMOUNT_FORMAT = "0,000.00";
    public static final String DEFAULT_INTEGER_FORMAT = "0,000";
    public static final String FORM_TEMPLATE_FILE_EXTENSION = "xml";
    public static final String DEFAULT_LABEL_SEPARATOR = "";
    public static final Integer DEFAULT_PAGE_SIZE = 20;
    public static final String DC_MAPPING_PREFIX = "MAPPING";
    public static final String DC_CONFIG_CLASS_OPTION = "CLASS";
    /**
     * Positional placeholders in the {n} form, for the first and second argument respectively.
     */
    public static final String EXT_OPTION_ZERO = "{0}";
    public static final String EXT_OPTION_ONE = "{1}";
    /**
     * Combo boxes center their text by default, while window data choosers align it left.
     */
    public static final String DEFAULT_COMBO_BOX_TEXT_ALIGNMENT = "center";
    public static final String DEFAULT_WINDOW_DATA_CHOOSER_TEXT_ALIGNMENT = "left";
    public static final String AUTO_UPDATE_DESTINATION = "dest";
    public static final String AUTO_UPDATE_PARAM_PREFIX = "param";
    public static final String COMMENT_AREA_NAME = "comment";
    public static final String DEFAULT_DOCUMENT_DESCRIPTION_PREFIX = "Doc";
    public static final String DOCUMENT_CLASS_CHOOSER_DISPLAY_FIELD = "name";
    public static final String DOCUMENT_CLASS_CHOOSER_VALUE_FIELD = "id";
    public static final String DOCUMENT_CLASS_CHOOSER_ORG_NAME_FIELD = "orgName";
    public static final String DOCUMENT_TEMPLATE_CHOOSER_DISPLAY_FIELD = "name";
    public static final String DOCUMENT_TEMPLATE_CHOOSER_VALUE_FIELD = "id";
    public static final String ADMIN_USER_ID = "admin";
    public static final String UTF8_ENCODING = "UTF8";
    public static final String DATA_CHOOSER_WINDOW_TYPE = "window";
    public static final String CONFIRM_BUTTON_ACTION_NAME = "confirm";
    public static final String MAPPING_CHECK_VALUE = "check";
    public static final String AUDIT_SUCCESS_ATTR_NAME = "auditSuccess";
    public static final String ACCEPT_TASK_WITH_PASSWORD_KEY = "acceptTaskWithPassword";
    public static final String DEFAULT_DOMAIN = "plusworkflow";
    public static final String PAGE_SIZE_SETTING_NAME = "pageSize";
    public static final String PROCESS_NAME_MASK_PREFIX = "process_name_mask";
    public static final String PACKAGE_VERSION_PREFIX = "v";
    /**
     * Reuses TRUE, which must stay declared above it, since a static initializer cannot read a
     * later field by simple name.
     */
    public static final Boolean ALLOW_DECIMALS = TRUE;
    public static final Integer DEFAULT_COMPONENT_LEFT_MARGIN = 5;
    public static final Integer DEFAULT_COMPONENT_RIGHT_MARGIN = 5;
    public static final Integer NO_DECIMAL_PRECISION = 0;
    /**
     * Bytes per kilobyte as a float, so dividing a byte count by it gives a fractional size, e.g.
     * 1536 / 1024 = 1.5.
     */
    public static final Float KB_MULTIPLIER = 1024f;
    /**
     * A tab index of -1 takes an element out of the keyboard tab order while it can still be
     * focused programmatically.
     */
    public static final Integer READ_ONLY_TAB_INDEX = -1;
    public static final Integer SEARCH_DOCUMENTS_IN_ARCHIVE_TABLE_NEEDS_LOCKING_LIMIT = 4;
    public static final String EXPORT_TO_PDF_FILE_NAME = "eksport.pdf";
    public static final String EXPORT_TO_ZIP_FILE_NAME = "eksport.zip";
    public static final Integer WINDOW_DATA_CHOOSER_TABLE_PAGING_SIZE = 10;
    public static final String BUTTON_SCALE_LARGE = "large";
    public static final String BUTTON_SCALE_SMALL = "small";
}
