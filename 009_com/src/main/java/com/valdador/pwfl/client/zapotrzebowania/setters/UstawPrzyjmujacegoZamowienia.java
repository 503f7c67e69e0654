/*
 * Chooses who receives the order. The current recipient login is replaced when the first
 * parameter's id is "TAK" or when that login is empty. The replacement looks up employees of the
 * context company with a role chosen from "zapotrzebowanie_cuw", and it falls back from
 * "pracownik_cuw" to "przyjecie_zamowienia" when nobody is found. All found logins are written as
 * one list, and then ClientSubstitution runs. The set call stores the process, activity and
 * parameters in fields that the private steps read afterwards.
 */
package com.valdador.pwfl.client.zapotrzebowania.setters;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.client.company.CompanyEmployersFinderByRoles;
import com.valdador.pwfl.client.tools.ClientParserTools;
import com.valdador.pwfl.client.tools.ClientSubstitution;
import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Setter(description = "Setter przyjmującego zamówienie w zależności od wartości w struktrze", parameters = { "Czy ustawić od jeśli uzupełniony (TAK/NIE)", "Symbol spółki" })
public class UstawPrzyjmujacegoZamowienia implements VariablesSetter
{
	private CustomParameter[] parameters;
	private String processId;
	private String activityId;

	@Override
	public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameters)
	{
		this.processId = acceptanceActivityForm.getProcessId();
		this.activityId = acceptanceActivityForm.getActivityId();
		this.parameters = customParameters;
		Map<String, Object> context = acceptanceActivityForm.getProcessContext();
		// Both checks run before the branch, so "przyjmujacy_zamowienie_login" and
		// "zapotrzebowanie_cuw" must be non-null even when nothing is changed.
		boolean canChange = checkCanChange(context);
		boolean cuwOrder = checkIsCUWOrder(context);
		if (canChange)
		{
			setOrderRecient(cuwOrder, context);
		}
		return context;
	}

	private boolean checkCanChange(Map<String, Object> context)
	{
		boolean result = false;
		CustomParameter parameter = parameters[0];
		// The flag is compared through the parameter's id, ignoring case, so "tak" also allows the
		// change.
		String paramValue = parameter.getId();
		String orderRecipient = (String) context.get("przyjmujacy_zamowienie_login");
		// Example: id "NIE" with an empty login gives true; id "NIE" with a filled login gives
		// false, and the recipient stays.
		if (paramValue.equalsIgnoreCase("TAK") || orderRecipient.isEmpty())
		{
			result = true;
		}
		return result;
	}

	private boolean checkIsCUWOrder(Map<String, Object> context)
	{
		boolean result = false;
		String cuwOrder = (String) context.get("zapotrzebowanie_cuw");
		if (cuwOrder.equalsIgnoreCase("TAK"))
		{
			result = true;
		}
		return result;
	}

	private void setOrderRecient(boolean cuwOrder, Map<String, Object> context)
	{
		String role = getRoleByCuwSign(cuwOrder);
		List<User> users = getReceptOrderUsers(role, context);
		// Only the "pracownik_cuw" role falls back; an empty result for "przyjecie_zamowienia" is
		// written as an empty list.
		if (users.size() == 0 && role.equals("pracownik_cuw"))
		{
			users = getReceptOrderUsers("przyjecie_zamowienia", context);
		}
		setUsersInContext(users, context);
	}

	private String getRoleByCuwSign(boolean cuwOrder)
	{
		String result = "przyjecie_zamowienia";
		if (cuwOrder)
		{
			result = "pracownik_cuw";
		}
		return result;
	}

	private List<User> getReceptOrderUsers(String role, Map<String, Object> context)
	{
		String companySymbol = (String) context.get("spolka_symbol");
		CompanyEmployersFinderByRoles finder = new CompanyEmployersFinderByRoles(companySymbol, role);
		return finder.getFindUsers();
	}

	private void setUsersInContext(List<User> userList, Map<String, Object> context)
	{
		List<String> usersIds = new ArrayList<String>();
		for (User user : userList)
		{
			usersIds.add(user.getUserName());
		}
		String sUsersIds = ClientParserTools.convertToMPMList(usersIds);
		// The substitution uses the company from the second parameter, while the role lookup used
		// "spolka_symbol" from the context.
		String companySymbol = parameters[1].getValue();
		ClientSubstitution cs = new ClientSubstitution(processId, activityId, "przyjmujacy_zamowienie_login", "przyjmujacy_zamowienie", companySymbol);
		context.put("przyjmujacy_zamowienie_login", sUsersIds);
		// The name field is emptied rather than filled from the found users; the substitution step
		// then runs on this state.
		context.put("przyjmujacy_zamowienie", "");
		cs.setSubstitutionsInContext(context);
	}

	// Sets the status to "W przyjęciu zamówienia" whenever the login key holds a non-null value,
	// even an empty string; set never calls it.
	public void setStatus(Map<String, Object> context)
	{
		String orderRecipient = (String) context.get("przyjmujacy_zamowienie_login");
		if (orderRecipient != null)
		{
			context.put("status_procesu", "W przyjęciu zamówienia");
		}
	}
}
