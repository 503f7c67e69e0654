/*
 * Display settings: empty and loading texts, a text-selection flag and a CSSStyle.
 */
package com.valdador.pwfl.form.util.object;

import lombok.Data;

@Data
public class ViewConfig {
	private String emptyText;
	private Boolean enableTextSelection;
	private String loadingText;
	private CSSStyle style;
	
}
