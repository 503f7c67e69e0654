/*
 * Decides whether order-stage data such as the supplier and prices must be checked on the current
 * form. check combines the current activity id, whether the company has any users with the
 * order-acceptance role, and whether the applicant has a superior other than themselves.
 * SprawdzDostawce and SprawdzPolaTabeliZapotrzebowan run their extra checks only when check
 * returns true.
 */
package com.valdador.pwfl.client.zapotrzebowania.validators;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.client.company.CompanyEmployersFinderByRoles;
import com.valdador.pwfl.client.company.UserCompanyService;

import java.util.List;
import java.util.Map;

public class OrderTaskChecker {

	private Map<String, String> formData;
	private String activityDefId;

	public OrderTaskChecker(Map<String, String> formData, String activityDefId) {
		this.formData = formData;
		this.activityDefId = activityDefId;
	}

	/**
	 * All four lookups run on every call, even when isOrderLevel alone would decide; the result is
	 * true if any of the three rules below holds.
	 */
	public boolean check() {
		boolean result = false;

		boolean areOrderExecutor = checkAreOrderExecutor();
		boolean isOrderLevel = checkIsOrderLevel();
		boolean isRegistrationLevel = checkIsRegistrationLevel();
		boolean userHasSuperior = checkUserHasSupperior();

		// jeżeli jesteśmy w etapie przyjęcia zamówienia
		if (isOrderLevel) {
			result = true;
		}

		// jeżeli nie jest realizatorem zamówienia i nie w etapie rejestracji
		// wniosku
		if (!areOrderExecutor && !isRegistrationLevel) {
			result = true;
		}

		// jeżeli nie jest realizatorem zamówienia i jest w etapie rejestracji
		// wniosku i nie ma zdefiniowanego przełożonego
		if (!areOrderExecutor && isRegistrationLevel && !userHasSuperior) {
			result = true;
		}

		return result;
	}

	private boolean checkAreOrderExecutor() {
		boolean result = false;
		String companySymbol = formData.get("spolka_symbol");
		CompanyEmployersFinderByRoles finder = new CompanyEmployersFinderByRoles(companySymbol,
				"przyjecie_zamowienia");
		List<User> findUsers = finder.getFindUsers();
		// True as soon as the company has at least one user with the order-acceptance role.
		if (findUsers.size() > 0) {
			result = true;
		}

		return result;
	}

	private boolean checkIsOrderLevel() {
		boolean result = false;
		if (activityDefId.equals("przyjecie_zamowienia")) {
			result = true;
		}
		return result;
	}

	private boolean checkUserHasSupperior() {
		boolean result = false;
		String applicantName = formData.get("skladajacy_zap_log");
		UserCompanyService ucs = new UserCompanyService(applicantName);
		String companySymbol = formData.get("spolka_symbol");
		User superior = ucs.getUserSuperiorInCompany(companySymbol);
		// The lookup must return a non-null user; a superior whose user name equals the
		// applicant's counts as having no superior.
		if (!applicantName.equals(superior.getUserName())) {
			result = true;
		}
		return result;
	}

	private boolean checkIsRegistrationLevel() {
		boolean result = false;
		// Registration covers both the initial request step and the data-modification step.
		if (activityDefId.equals("wnioskowanie_o_zakup") || activityDefId.equals("modyfikacja_danych_zakupu")) {
			result = true;
		}
		return result;
	}

}
