/*
 * Creates bare labels and then fills one from a form template item. The id is copied, the text is
 * translated through FormTranslator, and a CSS style is built only when the item has styles.
 * Building the style resolves the colour for the current skin and picks either the item's font
 * size or a fixed mobile font size and width. It then copies any non-null margins from the look
 * and feel.
 */
package com.valdador.pwfl.form.component.label.builder;

import com.valdador.pwfl.form.component.label.Label;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.Item;
import com.valdador.pwfl.form.template.ItemStyles;
import com.valdador.pwfl.form.template.LookAndFeel;
import com.valdador.pwfl.form.util.SkinColorHelper;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.CSSStyle;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("labelBuilder")
public class LabelBuilderImpl implements LabelBuilder {
	
	@Autowired
	private FormTranslator translator;
	@Autowired
	private SkinColorHelper skinColorHelper;
	
	@Override
	public Label build() {	
		return new Label();
	}

	@Override
	public Label applyFormTemplate(ActivityInfo activityInfo, Label label, Item item) {
		String id = item.getId();
		label.setId(id);
		label.setText(translator.translateLabelName(activityInfo, id, item.getText()));
		if (item.getStyles() != null) {
			label.setStyle(buildStyle(activityInfo, item.getStyles(), item.getLookAndFeel()));
		}
		return label;
	}
	
	private CSSStyle buildStyle(ActivityInfo activityInfo, ItemStyles styles, LookAndFeel lookAndFeel) {
		CSSStyle style = new CSSStyle();
		style.setColor(skinColorHelper.buildColorForSkin(styles.getColor(), styles.getSkinColors()));
		// On FORM_MOBILE the item's own font size is ignored and a fixed mobile font size and
		// label width are applied; every other fragment, including null, keeps the template size.
		if (activityInfo.getUiFragment() != ActionUIFragment.FORM_MOBILE) {
			style.setFontSize(styles.getFontSize());
		} else {
			style.setFontSize(WidthAndHeight.MOBILE_FONT_SIZE);
			style.setWidth(WidthAndHeight.MOBILE_LABEL_WIDTH);
		}
		buildLookAndFeel(lookAndFeel, style);
		return style;
	}
	
	private void buildLookAndFeel(LookAndFeel lookAndFeel, CSSStyle style) {
		if (lookAndFeel == null) {
			return;
		}
		// Each margin is set only when present, so a null margin leaves the style's value as it
		// was.
		Optional.ofNullable(lookAndFeel.getMarginTop()).ifPresent(style::setMarginTop);		
		Optional.ofNullable(lookAndFeel.getMarginRight()).ifPresent(style::setMarginRight);		
		Optional.ofNullable(lookAndFeel.getMarginBottom()).ifPresent(style::setMarginBottom);		
		Optional.ofNullable(lookAndFeel.getMarginLeft()).ifPresent(style::setMarginLeft);		
	}
}
