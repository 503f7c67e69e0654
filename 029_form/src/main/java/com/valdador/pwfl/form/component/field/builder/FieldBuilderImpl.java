/*
 * Fills in the properties that every form field shares, so type-specific builders can delegate to
 * it and then add their own settings. A field can be built from a bare label, from a workflow
 * variable (its DataField plus the activity's context and UI fragment), from a document class
 * index, or as a grid cell editor. applyFormTemplate can run afterwards: it fills template
 * defaults through snapshotWithDefaults and then overrides layout and label style, except that
 * mobile forms keep the sizes set earlier. The injected collaborators are the only state the
 * builder holds.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.form.component.field.DisplayField;
import com.valdador.pwfl.form.component.field.Field;
import com.valdador.pwfl.form.constant.FormBuilderConstants;
import com.valdador.pwfl.form.constant.FormStyleDefaults;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.Item;
import com.valdador.pwfl.form.template.Label;
import com.valdador.pwfl.form.template.LookAndFeel;
import com.valdador.pwfl.form.template.Size;
import com.valdador.pwfl.form.util.SkinColorHelper;
import com.valdador.pwfl.form.util.enumeration.Display;
import com.valdador.pwfl.form.util.enumeration.DocumentUploadField;
import com.valdador.pwfl.form.util.enumeration.LabelAlignment;
import com.valdador.pwfl.form.util.enumeration.MessageTarget;
import com.valdador.pwfl.form.util.enumeration.TextAlignment;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.CSSStyle;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("fieldBuilder")
public class FieldBuilderImpl implements FieldBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Autowired
    private SkinColorHelper skinColorHelper;

    /**
     * This service is optional, yet the index label path calls it directly, so building index
     * fields needs the bean to be present.
     */
    @Autowired(required = false)
    private DocumentClassService documentClassService;

    @Override
    public Field build(final Field field, final String label) {
        field.setFieldLabel(label);
        field.setLabelWidth(WidthAndHeight.DEFAULT_LABEL_WIDTH);
        field.setLabelSeparator("");
        field.setWidth(buildWidth());
        field.setLabelStyle(buildLabelStyle(false).toString());
        field.setMsgTarget(MessageTarget.UNDER);
        return field;
    }

    /**
     * Mobile forms keep the left alignment but switch to the mobile font size.
     */
    private CSSStyle buildLabelStyle(ActivityInfo activityInfo) {
        CSSStyle style = buildLabelStyle(false);

        if (activityInfo.getUiFragment() == ActionUIFragment.FORM_MOBILE) {
            style.setFontSize(WidthAndHeight.MOBILE_FONT_SIZE);
        }

        return style;
    }

    /**
     * Flex display is requested only for index fields with a description, which are the ones whose
     * label carries the info icon div.
     */
    private CSSStyle buildLabelStyle(boolean flex) {
        CSSStyle style = new CSSStyle();
        style.setTextAlign(TextAlignment.LEFT.getName());
        if (flex) {
            style.setDisplay(Display.FLEX.getName());
        }
        return style;
    }

    private Integer buildWidth() {
        return WidthAndHeight.DEFAULT_LABEL_WIDTH
                + WidthAndHeight.DEFAULT_FIELD_WIDTH;
    }

    @Override
    public Field build(final Field field, final ActivityInfo activityInfo, final DataField dataField,
            final boolean hidden) {

        String variableId = dataField.getId();
        ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
        Map<?, ?> activityCtxMap = activityInfo.getActivityCtxMap();
        // Uses the variable id as the key into the activity context; a variable that is missing
        // there leaves the field value null.
        Object variableValue = activityCtxMap.get(variableId);
        boolean readOnly = buildReadOnly(extAttrs);
        String variableDescription = buildDescription(activityInfo, dataField);

        field.setId(variableId);
        field.setName(variableId);
        field.setDescription(variableDescription);
        field.setValue(variableValue);
        field.setFieldLabel(buildFieldLabel(activityInfo, dataField, variableDescription));
        field.setLabelWidth(WidthAndHeight.DEFAULT_LABEL_WIDTH);
        field.setLabelSeparator("");
        field.setLabelStyle(buildLabelStyle(activityInfo).toString());
        field.setWidth(buildWidth());
        field.setCls(buildCls(true));
        field.setMsgTarget(MessageTarget.UNDER);
        field.setHidden(hidden);
        field.setReadOnly(readOnly);
        field.setReadOnlyCls(buildReadOnlyCls());
        // allowBlank is computed before validate-on-blur because that setting depends on it.
        boolean allowBlank = buildAllowBlank(dataField, hidden);
        field.setAllowBlank(allowBlank);
        field.setTabIndex(buildTabIndex(readOnly));
        field.setValidateOnBlur(buildValidateOnBlur(activityInfo.getLiveValidation(), allowBlank));
        field.setValidateOnChange(activityInfo.getLiveValidation());

        // Mobile forms put labels above the input.
        if (activityInfo.getUiFragment() == ActionUIFragment.FORM_MOBILE) {
            field.setLabelAlign(LabelAlignment.TOP);
        }

        return field;
    }

    private boolean buildReadOnly(final ExtendedAttributes extAttrs) {
        // The field is read-only only when the READONLY attribute equals
        // FormBuilderConstants.TRUE.
        return ExtAttrUtils.hasExtAttr(extAttrs, "READONLY", FormBuilderConstants.TRUE);
    }

    /**
     * Hidden fields always allow blank values, even when marked required. A visible required field
     * gives false, and a visible optional field gives true.
     */
    private boolean buildAllowBlank(final DataField dataField, final boolean hidden) {
        return hidden || !isRequired(dataField);
    }

    /**
     * Validation on blur runs only for a field that must not be blank and only when live
     * validation is explicitly true. An optional field, or a null live-validation flag, gives
     * false.
     */
    private boolean buildValidateOnBlur(final Boolean liveValidation, boolean allowBlank) {
        if (allowBlank || liveValidation == null) {
            return false;
        } else {
            return liveValidation;
        }
    }

    /**
     * Read-only fields get READ_ONLY_TAB_INDEX; every other field gets null.
     */
    private Integer buildTabIndex(boolean readOnly) {
        return readOnly ? FormBuilderConstants.READ_ONLY_TAB_INDEX : null;
    }

    /**
     * A blank translation becomes null, so the label adds no description icon. Newline characters
     * become "<br>" so that line breaks survive in the HTML.
     */
    private String buildDescription(final ActivityInfo activityInfo, final DataField dataField) {
        String description = formTranslator.translateVariableDescription(activityInfo, dataField);
        if (StringUtils.isBlank(description)) {
            return null;
        }
        return description.replaceAll("\\n", "<br>");
    }

    /**
     * The required-sign span is always appended and is only hidden by an inline style when the
     * field is optional. For example, an optional "Amount" becomes "Amount <span
     * class='form-field-required-sign' style='display: none'>*</span>". The description icon span
     * is added only when a description exists.
     */
    private String buildFieldLabel(final ActivityInfo activityInfo, final DataField dataField,
            String variableDescription) {

        String label = formTranslator.translateVariableName(activityInfo, dataField);

        Boolean showRequirementIcon = isRequired(dataField);
        String requirementIconStyle = showRequirementIcon ? StringUtils.EMPTY : "display: none";
        label += String.format(" <span class='%s' style='%s'>%s</span>",
                "form-field-required-sign",
                requirementIconStyle,
                "*");

        if (StringUtils.isNotBlank(variableDescription)) {
            label = label + String.format(" <span class='%s'/>",
                    "form-field-description-img");
        }

        return label;
    }

    private Boolean isRequired(final DataField dataField) {
        // A field counts as required only when the REQUIREMENT attribute equals "YES".
        return ExtAttrUtils.hasExtAttr(dataField.getExtendedAttributes(),
                "REQUIREMENT",
                "YES");
    }

    /**
     * With margins the result is "form-field " with a trailing space; without them it is an empty
     * string.
     */
    private String buildCls(final boolean margins) {
        StringBuffer cls = new StringBuffer();
        if (margins) {
            cls.append("form-field");
            cls.append(" ");
        }
        return cls.toString();
    }

    private String buildReadOnlyCls() {
        StringBuffer cls = new StringBuffer();
        cls.append("form-readonly-input");
        cls.append(" ");
        return cls.toString();
    }

    /**
     * Index fields anchor to 100% instead of taking an explicit width. No value is set, and
     * read-only comes straight from the caller.
     */
    @Override
    public Field build(final Field field, final DocumentClassIndex index, final boolean readOnly, final Locale locale) {
        field.setName(buildNameForIndexField(index));
        field.setItemId(index.getId().toString());
        field.setDescription(buildDescription(index));
        field.setAnchor("100%");
        field.setFieldLabel(buildFieldLabel(index, locale));
        field.setLabelWidth(WidthAndHeight.DEFAULT_LABEL_WIDTH);
        field.setLabelSeparator("");
        field.setLabelStyle(buildLabelStyle(StringUtils.isNotBlank(index.getDescription())).toString());
        field.setCls(buildCls(false));
        field.setMsgTarget(MessageTarget.UNDER);
        field.setReadOnly(readOnly);
        field.setReadOnlyCls(buildReadOnlyCls());
        field.setTabIndex(buildTabIndex(readOnly));
        return field;
    }

    /**
     * For an index with id 7 the name is the INDEX_PREFIX name followed by "[7]".
     */
    private String buildNameForIndexField(final DocumentClassIndex index) {
        final StringBuffer name = new StringBuffer();
        name.append(DocumentUploadField.INDEX_PREFIX.getName());
        name.append("[");
        name.append(index.getId());
        name.append("]");
        return name.toString();
    }

    private String buildDescription(final DocumentClassIndex index) {
        final String description = index.getDescription();
        if (StringUtils.isBlank(description)) {
            return null;
        }
        return description.replaceAll("\\n", "<br>");
    }

    /**
     * The name is translated by the document class service. When the index has a description, an
     * info icon div sized by the tip width, height and margin constants is appended.
     */
    private String buildFieldLabel(final DocumentClassIndex index, final Locale locale) {
        final StringBuffer label = new StringBuffer();
        label.append(documentClassService.getDocumentClassIndexTranslation(index.getId(),
                TranslatedFieldType.NAME, locale));
        if (StringUtils.isNotBlank(index.getDescription())) {
            label.append(" ");
            label.append("<div class='");
            label.append("dvnt-icon-info-circle");
            label.append(" ");
            label.append("dvnt-table-gray-icon");
            label.append("' style='width:");
            label.append(WidthAndHeight.VARIABLE_DESCRIPTION_TIP_WIDTH);
            label.append("px;height:");
            label.append(WidthAndHeight.VARIABLE_DESCRIPTION_TIP_HEIGHT);
            label.append("px;margin-left:");
            label.append(WidthAndHeight.VARIABLE_DESCRIPTION_TIP_MARGIN);
            label.append("px;'></div>");
        }
        return label.toString();
    }

    /**
     * Grid editors always allow blank values and do not submit their own value. Unlike the form
     * path, validate-on-blur takes the live-validation flag directly, whatever the required
     * setting.
     */
    @Override
    public Field buildGridEditor(final Field field, final ActivityInfo activityInfo, final DataField dataField) {
        ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
        boolean readOnly = buildReadOnly(extAttrs);

        field.setDescription(buildDescription(activityInfo, dataField));
        field.setAllowBlank(true);
        field.setSubmitValue(false);
        field.setReadOnly(readOnly);
        field.setTabIndex(buildTabIndex(readOnly));
        field.setValidateOnBlur(activityInfo.getLiveValidation());
        field.setValidateOnChange(activityInfo.getLiveValidation());
        return field;
    }

    @Override
    public Field applyFormTemplate(final ActivityInfo activityInfo, final Field field, final Item rawItem) {
        // After this call the label and size are non-null and have widths, so the width sum below
        // cannot see a missing part. Height is not defaulted and comes straight from the template.
        Item item = snapshotWithDefaults(rawItem);
        Size size = item.getSize();
        Label label = item.getLabel();

        // On mobile the sizes, label width, alignment and separator from the earlier build are
        // kept; only the label style, field style and label visibility are applied.
        if (activityInfo.getUiFragment() != ActionUIFragment.FORM_MOBILE) {
            // Display fields keep their own height.
            if (isNotDisplayField(field)) {
                field.setHeight(size.getHeight());
            }
            field.setWidth(buildWidth(item));

            field.setLabelWidth(label.getWidth());
            field.setLabelAlign(LabelAlignment.getByName(label.getAlign()));

            field.setLabelSeparator(label.getSeparator());
        }

        field.setLabelStyle(buildLabelStyle(activityInfo, label));

        CSSStyle fieldStyle = new CSSStyle();
        // Margin top starts at 0 and is overridden only when the template's look and feel gives
        // one.
        fieldStyle.setMarginTop(0);

        if (item.getLookAndFeel() != null) {
            buildFieldStyle(fieldStyle, item.getLookAndFeel());
        }
        field.setStyle(fieldStyle);
        field.setHideLabel(label.getHidden());
        return field;
    }

    @Override
    public Item snapshotWithDefaults(Item item) {
        // A null template becomes an empty Item, so every default below applies.
        Item resultItem = ObjectUtils.defaultIfNull(item, new Item());
        Label label = snapshotWithDefaults(resultItem.getLabel());
        Size size = snapshotWithDefaults(resultItem.getSize());
        return resultItem
                .withLabel(label)
                .withSize(size);
    }

    /**
     * Each unset label property gets a default: the alignment and width from FormStyleDefaults, a
     * skin-dependent colour, an empty separator and "none" decoration. resolveLabelColor runs even
     * when a colour is already set, because defaultIfNull evaluates its arguments first.
     */
    private Label snapshotWithDefaults(Label label) {
        Label resultLabel = ObjectUtils.defaultIfNull(label, new Label());
        return resultLabel
                .withAlign(ObjectUtils.defaultIfNull(resultLabel.getAlign(), FormStyleDefaults.LABEL_ALIGNMENT))
                .withColor(ObjectUtils.defaultIfNull(resultLabel.getColor(), resolveLabelColor()))
                .withFontSize(ObjectUtils.defaultIfNull(resultLabel.getFontSize(), FormStyleDefaults.FONT_SIZE))
                .withSeparator(ObjectUtils.defaultIfNull(resultLabel.getSeparator(), StringUtils.EMPTY))
                .withTextDecoration(ObjectUtils.defaultIfNull(resultLabel.getTextDecoration(), "none"))
                .withWidth(ObjectUtils.defaultIfNull(resultLabel.getWidth(), FormStyleDefaults.LABEL_WIDTH));
    }

    /**
     * Checks run in order: the simulator always gets the standard dark text, then a dark skin,
     * then high contrast. A skin reported as both dark and high contrast gets the dark-skin
     * colour.
     */
    private String resolveLabelColor() {
        //for Simulator
        if (SimulationUtils.isInSimulation()) {
            return "#323C47";
        }
        // end Simulator
        if (skinColorHelper.isDarkSkin()) {
            return "#E4E6E9";
        }
        if (skinColorHelper.isHighContrastSkin()) {
            return "#FFFFFF";
        }
        return "#323C47";
    }

    /**
     * Only the width gets a default.
     */
    private Size snapshotWithDefaults(Size size) {
        Size resultSize = ObjectUtils.defaultIfNull(size, new Size());
        return resultSize
                .withWidth(ObjectUtils.defaultIfNull(resultSize.getWidth(), FormStyleDefaults.FIELD_WIDTH));
    }

    /**
     * With a label width of 120 and a size width of 250, the result is 370 plus FIELD_CONST_WIDTH.
     */
    private Integer buildWidth(final Item item) {
        return item.getLabel().getWidth()
                + item.getSize().getWidth()
                + WidthAndHeight.FIELD_CONST_WIDTH;
    }

    private boolean isNotDisplayField(final Field field) {
        return !(field instanceof DisplayField);
    }

    private String buildLabelStyle(final ActivityInfo activityInfo, final Label label) {
        CSSStyle style = new CSSStyle();

        // The final colour comes from the skin helper, combining the label colour with any
        // per-skin colours.
        style.setColor(skinColorHelper.buildColorForSkin(label.getColor(), label.getSkinColors()));
        style.setTextDecoration(label.getTextDecoration());

        // Mobile forms force the mobile font size and set no text alignment.
        if (activityInfo.getUiFragment() != ActionUIFragment.FORM_MOBILE) {
            style.setFontSize(label.getFontSize());
            style.setTextAlign(buildTextAlign(label));
        } else {
            style.setFontSize(WidthAndHeight.MOBILE_FONT_SIZE);
        }

        return style.toString();
    }

    /**
     * Only margins that are set override the style; the others are left as they were, so an unset
     * top margin stays 0.
     */
    private void buildFieldStyle(final CSSStyle fieldStyle, final LookAndFeel lookAndFeel) {
        if (lookAndFeel.getMarginTop() != null) {
            fieldStyle.setMarginTop(lookAndFeel.getMarginTop());
        }
        if (lookAndFeel.getMarginRight() != null) {
            fieldStyle.setMarginRight(lookAndFeel.getMarginRight());
        }
        if (lookAndFeel.getMarginBottom() != null) {
            fieldStyle.setMarginBottom(lookAndFeel.getMarginBottom());
        }
        if (lookAndFeel.getMarginLeft() != null) {
            fieldStyle.setMarginLeft(lookAndFeel.getMarginLeft());
        }
    }

    /**
     * Only RIGHT maps to right-aligned text; every other alignment, TOP included, gives left.
     */
    private String buildTextAlign(final Label label) {
        switch (LabelAlignment.getByName(label.getAlign())) {
            case RIGHT:
                return TextAlignment.RIGHT.getName();
            default:
                return TextAlignment.LEFT.getName();
        }
    }
}
