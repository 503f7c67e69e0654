/*
 * Narrows a company's users, found through CompanyEmployersFinder, to those who hold a given role
 * in that company.
 */
package com.valdador.pwfl.client.company;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.client.userfinder.ClientUserFinder;

import java.util.ArrayList;
import java.util.List;

public class CompanyEmployersFinderByRoles implements ClientUserFinder {

	private String companySymbol;
	private String roleId;
	
	public CompanyEmployersFinderByRoles(String companySymbol,String roleId){
		this.companySymbol = companySymbol;
		this.roleId = roleId;
	}
	
	@Override
	public List<User> getFindUsers() {
		CompanyEmployersFinder cef = new  CompanyEmployersFinder(companySymbol);
		List<User> allCompanyUsers= cef.getFindUsers();
		
		return getUsersWithRolesInCompany(allCompanyUsers);
	}

	/**
	 * Builds a UserCompanyService for each user, which runs several finder queries, so the cost
	 * grows with the number of users. A user passes only when one of their positions carries
	 * roleId and the topmost unit above that position has the symbol companySymbol.
	 */
	private List<User> getUsersWithRolesInCompany(List<User> allCompanyUsers) {
		
		List<User> result = new ArrayList<User>();
		for(User user:allCompanyUsers){
			
			String userName = user.getUserName();
			
			UserCompanyService ucs = new UserCompanyService(userName);
			boolean userHasRoleInCompany = ucs.checkUserHasRoleInCompany(companySymbol, roleId);
			if(userHasRoleInCompany){
				result.add(user);
			}
		}
		
		
			
		return result;
	}
}
