/*
 * Sets a component's CSS style in place and returns that same component. Both build paths start
 * from initStyle, which reuses the component's current style or creates a new one, so values set
 * earlier survive unless overwritten here. Without an item, only the left and right margins are
 * set, to fixed defaults.
 */
package com.valdador.pwfl.form.component.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.constant.FormBuilderConstants;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.Item;
import com.valdador.pwfl.form.template.Margin;
import com.valdador.pwfl.form.util.object.CSSStyle;

@Builder("styledComponentBuilder")
public class StyledComponentBuilderImpl implements StyledComponentBuilder {

	@Override
	public Component build(Component cmp) {
		cmp.setStyle(buildStyle(cmp));
		return cmp;
	}

	private CSSStyle buildStyle(Component cmp) {
		CSSStyle style = initStyle(cmp);
		style.setMarginLeft(FormBuilderConstants.DEFAULT_COMPONENT_LEFT_MARGIN);
		style.setMarginRight(FormBuilderConstants.DEFAULT_COMPONENT_RIGHT_MARGIN);
		return style;
	}

	@Override
	public CSSStyle initStyle(Component cmp) {
		CSSStyle style = cmp.getStyle();
		// The existing style object is returned as is, so setters called on it change the
		// component's style directly.
		if (style != null) {
			return style;
		} else {
			return new CSSStyle();
		}
	}

	@Override
	public Component build(Component cmp, Item item) {
		// The item must be non-null, since its margin and underline flag are read unconditionally.
		cmp.setStyle(buildStyle(cmp, item));
		return cmp;
	}

	private CSSStyle buildStyle(Component cmp, Item item) {
		CSSStyle style = initStyle(cmp);
		Margin margin = item.getMargin();
		// A null margin leaves every margin already on the style untouched.
		if (margin != null) {
			style.setMarginBottom(margin.getBottom());
			style.setMarginLeft(margin.getLeft());
			style.setMarginRight(margin.getRight());
			style.setMarginTop(margin.getTop());
		}

		// Underline is the default look; only a false flag adds the no-underline class, and the
		// class is added even when the margin is null.
		if (!item.isUnderline()) {
			cmp.addCls("no-underline");
		}
		return style;
	}

}
