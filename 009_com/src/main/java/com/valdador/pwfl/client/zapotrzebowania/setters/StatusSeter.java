package com.valdador.pwfl.client.zapotrzebowania.setters;

import java.util.Map;

public class StatusSeter
{
	private Map<String, Object> context;

	public StatusSeter(Map<String, Object> context)
	{
		this.context = context;
	}

	/**
	 * Changes the status only while it is not yet superior acceptance and the given login field is
	 * non-empty. Both values must be non-null.
	 */
	public void setStatusByAcceptUser(String userNameFieldId, String statusValue)
	{
		String currentStatus = (String) context.get("status_procesu");
		if (!currentStatus.equals("W akceptacji przełożonego"))
		{
			String userNameValue = (String) context.get(userNameFieldId);

			if (!userNameValue.isEmpty())
			{
				context.put("status_procesu", statusValue);
			}
		}
	}
}
