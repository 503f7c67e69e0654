package com.talrarex.util;

import com.talrarex.struts.form.AdvanceVariableForm;

import java.util.Comparator;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Orders the advanced search fields by their column position; a field without a number as its
 * position comes last.
 */
public class AdvanceVariableListComp implements Comparator<AdvanceVariableForm> {

	@Override
	public int compare(AdvanceVariableForm first, AdvanceVariableForm second) {
		return Integer.compare(position(first), position(second));
	}

	private static int position(AdvanceVariableForm variable) {
		return NumberUtils.toInt(variable.getPosition(), Integer.MAX_VALUE);
	}
}
