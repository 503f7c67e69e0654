/*
 * Maps a finished activity's outcome to one of three statuses with integer codes -1, 0 and 1,
 * built either from that code or from the constant's name;
 * FinishedUserActivity.setActivityStatus(int) uses the code form.
 */
package com.valdador.pwfl.workflow.activity;

public enum ActivityStatusType {

	FAILED(-1), 
	SUCCESSFUL(0), 
	PROCESSING(1);
	
	private int statusCode;
	
	private ActivityStatusType(int statusCode) {
		this.statusCode = statusCode;
	}
	
	public static ActivityStatusType createActivityStatus(int statusCode)  throws IllegalArgumentException
	{
		switch (statusCode)
		{
			case -1:
				return FAILED;
			case 0:
				return SUCCESSFUL;
			case 1:
				return PROCESSING;
			default:
				throw new IllegalArgumentException("Niewłaściwy kod typu statusu.");
		}
	}
	
	/**
	 * Matches names ignoring case, so "processing" gives PROCESSING; statusName must be non-null,
	 * and unknown names throw IllegalArgumentException.
	 */
	public static ActivityStatusType createActivityStatus(String statusName)  throws IllegalArgumentException
	{
		if (statusName.compareToIgnoreCase(FAILED.toString()) == 0)
		{
			return FAILED;
		}
		else if (statusName.compareToIgnoreCase(SUCCESSFUL.toString()) == 0)
		{
			return SUCCESSFUL;
		}
		else if (statusName.compareToIgnoreCase(PROCESSING.toString()) == 0)
		{
			return PROCESSING;
		}
		else
		{
			throw new IllegalArgumentException("Niewłaściwy kod typu statusu.");
		}
	}
	
	public int getStatusCode()
	{
		return this.statusCode;
	}
	
}
