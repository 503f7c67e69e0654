/*
 * Setter that picks the accepting user for one approval level and writes it into the process
 * through AcceptUserSetter. It reads four positional parameters: level, rewrite flag, process
 * symbol and company symbol. A limit getter is built from the context's spolka_symbol and the
 * upper-cased process symbol, while the superior of the current user is found in the company named
 * by the parameter. The level's service, the kwota_netto amount and that superior go to
 * AcceptUserSetter. The same context map is returned.
 */
package com.valdador.pwfl.client.setters;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Setter(description = "Setter ustawia numer wewnętrzny zapotrzebowania", parameters = { "Poziom",
		"Czy ustawić od jeśli uzupełniony (TAK/NIE)", "Symbol procesu", "Symbol spółki" })
public class UstawAkceptujacego implements VariablesSetter {

	private static Logger log = LoggerFactory.getLogger(UstawAkceptujacego.class);

	@Override
	public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameters) {

		String userId = acceptanceActivityForm.getUserId();
		String processId = acceptanceActivityForm.getProcessId();
		String activityId = acceptanceActivityForm.getActivityId();
		Map<String, Object> context = acceptanceActivityForm.getProcessContext();		

		// Parameters are read by position, so at least four must be configured, and their values,
		// not their ids, are used.
		String level = customParameters[0].getValue();
		String rewrite = customParameters[1].getValue();
		String processSymbol = customParameters[2].getValue();
		// Upper-cased before use, so "zap" and "ZAP" give the same limit getter.
		processSymbol = processSymbol.toUpperCase();
		String companySymbol = customParameters[3].getValue();
		
		AcceptLimitGetter acceptLimitGetter = getLimitGeter(context, processSymbol);

		// The cast only succeeds if kwota_netto holds a Double or is absent.
		Double amount = (Double) context.get("kwota_netto");

		User user = getAcceptUserFinder(companySymbol, userId);
		AcceptUserSetter acceptUserSetter = null;
		AcceptLevelService acceptService = null;
		// Levels are matched as exact strings "2" to "5", each selecting its own level service
		// with the same context and limit getter.
		if (level.equals("2")) {
			acceptService = new AcceptSecondLevelService(context, acceptLimitGetter);
			acceptUserSetter = new AcceptUserSetter(acceptService, amount, user);
		} else if (level.equals("3")) {
			acceptService = new AcceptThirdLevelService(context, acceptLimitGetter);
			acceptUserSetter = new AcceptUserSetter(acceptService, amount, user);
		} else if (level.equals("4")) {
			acceptService = new AcceptFourthLevelService(context, acceptLimitGetter);
			acceptUserSetter = new AcceptUserSetter(acceptService, amount, user);
		} else if (level.equals("5")) {
			acceptService = new AcceptFifthLevelService(context, acceptLimitGetter);
			acceptUserSetter = new AcceptUserSetter(acceptService, amount, user);
		}
		// Only the exact string "TAK" clears the current acceptor fields first; "tak" or "NIE"
		// leaves them as they are.
		if(rewrite.equals("TAK")){
        	cleanCurrentUserField(context, acceptService);
        }
		// Uses the company symbol from the parameter rather than spolka_symbol from the context.
		acceptUserSetter.setAcceptUser(processId, activityId, companySymbol);
		return context;
	}

	private AcceptLimitGetter getLimitGeter(Map<String, Object> context, String processSymbol) {
		String companySymbol=(String) context.get("spolka_symbol");
		return new AcceptLimitGetter(companySymbol, processSymbol);
	}

	// Returns the superior of the given user within the company, not the user itself, and logs
	// both names.
	private User getAcceptUserFinder(String companySymbol, String userId) {
		UserCompanyService ucs = new UserCompanyService(userId);
		User superior = ucs.getUserSuperiorInCompany(companySymbol);
		log.debug("akceptujacy: "+userId+", przelozony: "+superior.getUserName()+", spolka: "+companySymbol);
		return superior;
	}
	
	// The values returned by the service's getUserName and getFullName are used as context keys
	// and set to empty strings.
	private void cleanCurrentUserField(Map<String, Object> context, AcceptLevelService acceptService){
		context.put(acceptService.getUserName(),"");
		context.put(acceptService.getFullName(),"");
	}

}
