/*
 * Tests whether a string is one of a set of values, either as an "is one of" or a "none of" check
 * chosen by isEquals. The values come from an array, from a single string, or from splitting a
 * string on a separator. compareFieldId, which only the three- and four-argument constructors set,
 * names the field the check applies to.
 */
package com.valdador.pwfl.client.tools;

import java.util.Arrays;

public class ClientCompareObject {
	private boolean isEquals;
	private String[] compareValues;
	private String compareFieldId;
	
	public ClientCompareObject(boolean isEquals,String[] compareValues, String compareFieldId) {
		this.isEquals = isEquals;
		this.compareValues = compareValues;
		this.compareFieldId = compareFieldId;
	}
	
	public String getCompareFieldId()
	{
		return compareFieldId;
	}

	
	
	
	
	public ClientCompareObject(boolean isEquals,String sValue,String sSeparator, String sCompareFieldId)
	{
		this.isEquals = isEquals;
		// The separator is a regular expression, and the -1 limit keeps trailing empty parts:
		// "A;;" split on ";" gives ["A", "", ""].
		this.compareValues = sValue.split(sSeparator,-1);
		this.compareFieldId = sCompareFieldId;
	}
	/**
	 * compareFieldId stays null with this constructor.
	 */
	public ClientCompareObject(boolean isEquals, String sValue) {
		this.isEquals = isEquals;
		this.compareValues = new String[1];
		this.compareValues[0] = sValue;
	}
	
	/**
	 * Returns contains when isEquals is true and its negation otherwise. For example, with values
	 * {"A","B"} and isEquals false, "C" gives true and "A" gives false.
	 */
	public boolean compareWith(String sToCompare) {
		boolean compare = Arrays.asList(compareValues).contains(sToCompare);
		if(isEquals && compare)
		{
			return true;
		}
		else if(isEquals && !compare)
		{
			return false;
		}
		else if(!isEquals && !compare)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
