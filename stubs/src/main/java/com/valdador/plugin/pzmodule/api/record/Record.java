/*
 * Stand-in for com.valdador.plugin.pzmodule.api.record.Record of the PZ module plug-in's API (no part of
 * this program, served by no registry), written from its callers (009_com's SupplyDecree and CloseModule):
 * one PZ record the module hands to an extension, its columns by name.
 */
package com.valdador.plugin.pzmodule.api.record;

import java.util.HashMap;

public class Record extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
}
