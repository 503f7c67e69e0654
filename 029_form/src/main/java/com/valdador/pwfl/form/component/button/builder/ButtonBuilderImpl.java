/*
 * Adds a form template item's styles and per-button settings to an existing button and returns
 * that same instance. It adds the base CSS classes, the icon, a skin colour class and the mobile
 * height. Settings stored on an ActionAcceptButton or HttpLink are applied last, so they override
 * the template.
 */
package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.ActionAcceptButton;
import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.button.HttpLink;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.Item;
import com.valdador.pwfl.form.template.ItemStyles;
import com.valdador.pwfl.form.util.ButtonIconUtils;
import com.valdador.pwfl.form.util.SkinColorHelper;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.CSSStyle;
import com.valdador.pwfl.form.util.object.Color;
import com.valdador.pwfl.web.ui.DivanteColor;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("buttonBuilder")
@Slf4j
public class ButtonBuilderImpl implements ButtonBuilder {

    /**
     * Resolves the template colour against the item's skin-specific colours.
     */
    @Autowired
    private SkinColorHelper skinColorHelper;

    /**
     * Order matters: the mobile height is set before the ActionAcceptButton buttonHeight, so an
     * explicit height wins. The top margin is forced to 0 unless the button sets marginTop.
     */
    @Override
    public Button applyFormTemplate(ActivityInfo activityInfo, Button button, Item item) {
        button.addCls("form-button-margin");
        button.addCls("activity-form-button");
        // With no styles, both the icon and the colour class are skipped.
        if (item.getStyles() != null) {
            String rawIcon = item.getStyles().getIcon();
            if (StringUtils.isNotBlank(rawIcon)) {
                ButtonIconUtils.resolveIcon(button, rawIcon);
            }
            ItemStyles styles = item.getStyles();
            Color rawColor = skinColorHelper.buildColorForSkin(styles.getColor(), styles.getSkinColors());
            // A resolved colour adds "activity-form-button-" followed by the DivanteColor code for
            // its hex value.
            if (StringUtils.isNotBlank(rawColor.getHexValue())) {
                DivanteColor color = DivanteColor.fromCode(rawColor.getHexValue());
                button.addCls(String.format("%s-%s", "activity-form-button", color.getCode()));
            }
        }
        if (activityInfo.getUiFragment() == ActionUIFragment.FORM_MOBILE) {
            button.setHeight(WidthAndHeight.MOBILE_BUTTON_HEIGHT);
        }
        // Reuses any existing style, so earlier margins survive, except the top margin.
        CSSStyle cssStyle = initStyle(button);
        cssStyle.setMarginTop(0);
        if (button instanceof ActionAcceptButton actionAcceptButton) {
            // These settings are Boolean or Integer objects, and null means the setting was
            // absent.
            if (actionAcceptButton.getFilled() != null && actionAcceptButton.getFilled()) {
                button.addCls("activity-form-button-filled");
            }
            if (actionAcceptButton.getHideFrame() != null && actionAcceptButton.getHideFrame()) {
                button.addCls("activity-form-button-hide-frame");
            }
            if (actionAcceptButton.getButtonHeight() != null) {
                button.setHeight(actionAcceptButton.getButtonHeight());
            }
            if (actionAcceptButton.getButtonWidth() != null) {
                button.setWidth(actionAcceptButton.getButtonWidth());
            }
            if (actionAcceptButton.getMarginTop() != null) {
                cssStyle.setMarginTop(actionAcceptButton.getMarginTop());
            }
            if (actionAcceptButton.getMarginRight() != null) {
                cssStyle.setMarginRight(actionAcceptButton.getMarginRight());
            }
            if (actionAcceptButton.getMarginBottom() != null) {
                cssStyle.setMarginBottom(actionAcceptButton.getMarginBottom());
            }
            if (actionAcceptButton.getMarginLeft() != null) {
                cssStyle.setMarginLeft(actionAcceptButton.getMarginLeft());
            }
        } else if (button instanceof HttpLink httpLink) {
            if (httpLink.getHideFrame() != null && httpLink.getHideFrame()) {
                button.addCls("activity-form-button-hide-frame");
            }
        }
        button.setStyle(cssStyle);
        return button;
    }

    /**
     * Returns the component's own style, or a new CSSStyle that only takes effect once setStyle
     * attaches it.
     */
    private CSSStyle initStyle(Component component) {
        return Objects.requireNonNullElseGet(component.getStyle(), CSSStyle::new);
    }

}
