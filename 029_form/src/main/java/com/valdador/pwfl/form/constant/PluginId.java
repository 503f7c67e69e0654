/*
 * Ids for grid and field plugins: cell editing, buffered rendering, lockable fields and grids, and
 * auto mapping.
 */
package com.valdador.pwfl.form.constant;

public final class PluginId {

	public static final String CELL_EDITING = "cell_editing",
			BUFFERED_RENDERER = "buffered_renderer",
			LOCKABLE_FIELD = "lockable_field",
			LOCKABLE_GRID = "lockable_grid",
			AUTO_MAPPING = "auto_mapping";

	private PluginId() {
	}
}
