/*
 * Finds every user working in a company's organizational unit or in any unit below it.
 * getFindUsers gathers the company symbol plus the symbols of all descendant units, using one
 * query per unit visited, then asks the user finder for everyone in those units in a single call.
 */
package com.valdador.pwfl.client.company;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.client.userfinder.ClientUserFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

public class CompanyEmployersFinder implements ClientUserFinder {

	private String companySymbol;

	public CompanyEmployersFinder(String companySymbol) {

		this.companySymbol = companySymbol;
	}

	@Override
	public List<User> getFindUsers() {
		List<User> allUsers = new ArrayList<User>();
		// get all ou symbols for company
		Set<String> allCompanySymbols = getAllCompanyOuSymbols();

		allUsers = getAllUsersByOuSymbols(allCompanySymbols);
		return allUsers;
	}

	private Set<String> getAllCompanyOuSymbols() {
		// get all slave organizational unit
		int slaveCounter = 0;
		// Starting at depth 0 limits the walk to at most ten levels below the company.
		Set<String> allSlaveSymblos = getAllSlaveOrganizationalSymbols(
				this.companySymbol, slaveCounter);

		// join symbols
		Set<String> allCompanySymbols = new HashSet<String>();
		allCompanySymbols.add(this.companySymbol);
		allCompanySymbols.addAll(allSlaveSymblos);

		return allCompanySymbols;

	}

	/**
	 * Each call queries the direct children of one unit, then recurses into each child with the
	 * depth raised by one. Trace: the depth-0 call reads level-1 units, and the depth-9 call reads
	 * level-10 units and stops there, so even a cyclic hierarchy ends. Units reached twice merge
	 * in the set.
	 */
	private Set<String> getAllSlaveOrganizationalSymbols(
			String companySymbolMaster, int slaveLevel) {
		Set<String> resultSymbols = new HashSet<String>();

		// get first slave level
		OrganizationalUnitFinder ouf = FinderFactory
				.getOrganizationalUnitFinder();
		DetachedCriteria dc = DetachedCriteria
				.forClass(OrganizationalUnit.class);
		dc.createAlias("higherOrganizationalUnit", "higherOrganizationalUnit");
		dc.add(Restrictions.eq("higherOrganizationalUnit.symbol",
				companySymbolMaster));

		List<OrganizationalUnit> slaveUnits = ouf.findByCriteria(dc);

		resultSymbols = convertOUListToSymbolsSet(slaveUnits);
		// stop descending after 10 levels
		slaveLevel++;

		if (slaveLevel == 10) {
			return resultSymbols;
		} else {

			// for each get all slave
			Set<String> anotherSlaveSymbols = new HashSet<String>();

			for (String slaveSymbol : resultSymbols) {
				Set<String> slaveSymbols = getAllSlaveOrganizationalSymbols(
						slaveSymbol, slaveLevel);
				anotherSlaveSymbols.addAll(slaveSymbols);
			}

			resultSymbols.addAll(anotherSlaveSymbols);

			return resultSymbols;
		}
	}

	private Set<String> convertOUListToSymbolsSet(List<OrganizationalUnit> units) {
		Set<String> symbolSet = new HashSet<String>();
		for (OrganizationalUnit ou : units) {
			symbolSet.add(ou.getSymbol());
		}
		return symbolSet;
	}

	private List<User> getAllUsersByOuSymbols(Set<String> ouSymbols) {
		List<String> lOuSymbols = new ArrayList<String>();
		lOuSymbols.addAll(ouSymbols);
		UserFinder uf = FinderFactory.getUserFinder();
		// The list order follows HashSet iteration and is therefore unspecified.
		return uf.findByOUs(lOuSymbols);
	}
}
