/*
 * Contract for creating paging toolbars, either from activity information or from an explicit page
 * size and locale.
 */
package com.valdador.pwfl.form.component.toolbar.builder;

import com.valdador.pwfl.form.component.toolbar.PagingToolbar;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.Locale;

public interface PagingToolbarBuilder {

	PagingToolbar build(ActivityInfo activityInfo);

	PagingToolbar build(Integer pageSize, Locale locale);
}
