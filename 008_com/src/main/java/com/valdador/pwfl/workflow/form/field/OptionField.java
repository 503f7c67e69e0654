/*
 * Abstract form field that keeps a list of option values taken from the VALUES extended attribute,
 * one value per line.
 */
package com.valdador.pwfl.workflow.form.field;

import com.valdador.pwfl.workflow.form.AbstractFormField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;

public abstract class OptionField extends AbstractFormField {

	private List<String> values;
	
	@Override
	public void readSpecificAttributes(ExtendedAttributes eas) {
		for (int i = 0; i < eas.size(); i++) {
			ExtendedAttribute ea = eas.get(i);
			String eaName = ea.getName();
			String value = ea.getVValue();
			
			// If VALUES appears more than once, the later attribute replaces the earlier list.
			if (eaName.equals("VALUES")) {
				setValues(value);
			} 
		}
	}
	
	private void setValues(String value) {
		// Splits on newline alone, so "a\r\nb" gives "a\r" and "b"; Arrays.asList returns a
		// fixed-size list, so add on it throws.
		this.setValues(Arrays.asList(value.split("\n")));
	}

	/**
	 * @return the values
	 */
	public List<String> getValues() {
		// Gives an empty growable list when nothing was read, so callers never get null.
		if (this.values  == null){
			this.values = new ArrayList<String>();
		}
		return values;
	}

	/**
	 * @param values the values to set
	 */
	public void setValues(List<String> values) {
		this.values = values;
	}

}
