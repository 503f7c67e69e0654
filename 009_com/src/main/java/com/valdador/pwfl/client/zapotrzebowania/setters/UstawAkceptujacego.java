/*
 * Fills in the acceptor for one acceptance level of a process with the limit symbol "ZAP". It
 * finds the superior of the acting user in the company given as a parameter and picks the level
 * service for "2" to "5". It then hands that service, the amount from "laczna_wartosc_zamowien"
 * and the superior to AcceptUserSetter, which sets the acceptor for this process and activity.
 * With the rewrite flag "TAK", the level's login and name fields are blanked first.
 */
package com.valdador.pwfl.client.zapotrzebowania.setters;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.client.accept.AcceptFifthLevelService;
import com.valdador.pwfl.client.accept.AcceptFourthLevelService;
import com.valdador.pwfl.client.accept.AcceptLevelService;
import com.valdador.pwfl.client.accept.AcceptLimitGetter;
import com.valdador.pwfl.client.accept.AcceptSecondLevelService;
import com.valdador.pwfl.client.accept.AcceptThirdLevelService;
import com.valdador.pwfl.client.accept.AcceptUserSetter;
import com.valdador.pwfl.client.company.UserCompanyService;
import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.Map;

import org.apache.log4j.Logger;

@Setter(description = "Setter ustawia numer wewnętrzny zapotrzebowania", parameters = { "Poziom", "Czy ustawić od jeśli uzupełniony (TAK/NIE)", "Symbol spółki" })
public class UstawAkceptujacego implements VariablesSetter
{
	private static final String PROCES_SYM = "ZAP";

	private Logger log = Logger.getLogger(UstawAkceptujacego.class);

	@Override
	public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameters)
	{
		String userId = acceptanceActivityForm.getUserId();
		String processId = acceptanceActivityForm.getProcessId();
		String activityId = acceptanceActivityForm.getActivityId();
		Map<String, Object> context = acceptanceActivityForm.getProcessContext();

		// Parameters are read by position and all three must be present: index 0 the level, 1 the
		// rewrite flag, 2 the company symbol.
		String level = customParameters[0].getValue();
		String rewrite = customParameters[1].getValue();
		String companySymbol = customParameters[2].getValue();

		// The limits use the company symbol stored in the context under "spolka_symbol" rather
		// than the third parameter.
		AcceptLimitGetter acceptLimitGetter = getLimitGeter(context);

		// The cast needs the context to hold a Double, or null, under this key.
		Double amount = (Double) context.get("laczna_wartosc_zamowien");
		// The candidate acceptor is always the acting user's superior, looked up in the company
		// named by the parameter.
		User user = getAcceptUserFinder(companySymbol, userId);
		AcceptUserSetter acceptUserSetter = null;
		AcceptLevelService acceptService = null;

		if (level.equals("2"))
		{
			acceptService = new AcceptSecondLevelService(context, acceptLimitGetter);
			acceptUserSetter = new AcceptUserSetter(acceptService, amount, user);
		}
		else if (level.equals("3"))
		{
			acceptService = new AcceptThirdLevelService(context, acceptLimitGetter);
			acceptUserSetter = new AcceptUserSetter(acceptService, amount, user);
		}
		else if (level.equals("4"))
		{
			acceptService = new AcceptFourthLevelService(context, acceptLimitGetter);
			acceptUserSetter = new AcceptUserSetter(acceptService, amount, user);
		}
		else if (level.equals("5"))
		{
			acceptService = new AcceptFifthLevelService(context, acceptLimitGetter);
			acceptUserSetter = new AcceptUserSetter(acceptService, amount, user);
		}
		// The match is case-sensitive, so "tak" does not blank the fields. Blanking runs before
		// setAcceptUser, so the level's fields are empty when that call runs.
		if (rewrite.equals("TAK"))
		{
			cleanCurrentUserField(context, acceptService);
		}
		acceptUserSetter.setAcceptUser(processId, activityId, companySymbol);

		return context;
	}

	private AcceptLimitGetter getLimitGeter(Map<String, Object> context)
	{
		String companySymbol = (String) context.get("spolka_symbol");
		return new AcceptLimitGetter(companySymbol, PROCES_SYM);
	}

	private User getAcceptUserFinder(String companySymbol, String userId)
	{
		UserCompanyService ucs = new UserCompanyService(userId);
		User superior = ucs.getUserSuperiorInCompany(companySymbol);
		// The superior must be non-null here, because its user name is read for the log line.
		log.debug("akceptujacy: " + userId + ", przelozony: " + superior.getUserName() + ", spolka: " + companySymbol);
		return superior;
	}

	private void cleanCurrentUserField(Map<String, Object> context, AcceptLevelService acceptService)
	{
		// The service supplies the context keys for its level's login and full name; both keys are
		// set to empty strings, not removed.
		context.put(acceptService.getUserName(), "");
		context.put(acceptService.getFullName(), "");
	}

}
