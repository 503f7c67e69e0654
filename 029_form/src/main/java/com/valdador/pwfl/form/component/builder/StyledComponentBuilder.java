/*
 * Contract for setting a component's CSS style, either on its own or from a template item;
 * initStyle supplies the style object the other methods fill in.
 */
package com.valdador.pwfl.form.component.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.template.Item;
import com.valdador.pwfl.form.util.object.CSSStyle;

public interface StyledComponentBuilder {
	Component build(Component cmp);

	Component build(Component cmp, Item item);

	CSSStyle initStyle(Component cmp);
}
