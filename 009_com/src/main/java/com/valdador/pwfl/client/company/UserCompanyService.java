/*
 * Works out, for one user, which companies they belong to, with the roles and direct superior for
 * each. The constructor builds one UserCompany per position whose unit can be loaded, taking the
 * company to be the topmost unit above it. The public methods only read that list. They write a
 * company's name and symbol into a context map, build selection records, check roles or
 * membership, or pick a superior.
 */
package com.valdador.pwfl.client.company;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserCompanyService {

	private User user;
	/**
	 * Holds one entry per resolved position, not per distinct company, so two positions under the
	 * same top unit give two entries.
	 */
	private List<UserCompany> userCompanys;
	private final static String COMPANY_NAME_ID = "spolka";
	private final static String COMPANY_SYMBOL_ID = "spolka_symbol";
	

	public UserCompanyService(String userId) {
		setUserByUserId(userId);
		List<Position> allUserPositions = getUserPositions(userId);
		this.userCompanys = new ArrayList<UserCompany>();

		for (Position userPosition : allUserPositions) {
			UserCompany userCompanyByPosition = getUserCompanyByPosition(userPosition);
			if (userCompanyByPosition != null) {
				this.userCompanys.add(userCompanyByPosition);
			}
		}

	}

	private void setUserByUserId(String userId) {
		UserFinder uf = FinderFactory.getUserFinder();
		// Used by getUser and as the fallback result of getUserSuperiorInCompany.
		this.user = uf.findByUserName(userId, new String[] {});

	}

	private List<Position> getUserPositions(String userId) {
		// pobiera pozycje uzytkownika

		PositionFinder ps = FinderFactory.getPositionFinder();
		// Embeds the unit, higher position and roles, which the later steps read from each
		// position.
		return ps.findByUserName(userId, new String[] {
				"organizationalUnit", "higherPosition", "roles" });
	}

	private UserCompany getUserCompanyByPosition(Position position) {
		UserCompany userCompany = null;
		// dla kazdej pozycji ustala jednoktke organizacyjna oraz role

		OrganizationalUnit userOu = getOrganizationalUnitByPosition(position);
		// A position whose unit is not found by symbol yields null and is left out of the list.
		if (userOu != null) {

			Set<Role> roles = position.getRoles();

			OrganizationalUnit higherUserOu = getHighestOUs(userOu, 0);

			User superior = getSuperiorByPosition(position);

			userCompany = new UserCompany(superior, higherUserOu, roles);
		}

		return userCompany;
	}

	private OrganizationalUnit getOrganizationalUnitByPosition(Position position) {

		OrganizationalUnitFinder ouf = FinderFactory
				.getOrganizationalUnitFinder();
		return ouf.findBySymbol(position
				.getOrganizationalUnit().getSymbol(),
				new String[] { "higherOrganizationalUnit" });
	}

	/**
	 * Climbs at most ten parents: the counter starts at 0, and the unit is returned once the
	 * counter reaches 10 or the unit has no parent. Each parent is reloaded by symbol with its own
	 * parent embedded, so the next step can read it.
	 */
	private OrganizationalUnit getHighestOUs(OrganizationalUnit ou,
			int counterLevel) {
		OrganizationalUnit higherOu = ou.getHigherOrganizationalUnit();
		if (counterLevel == 10 || higherOu == null) {
			return ou;
		} else {
			counterLevel++;
			OrganizationalUnitFinder ouFinder = FinderFactory.getOrganizationalUnitFinder();
			higherOu = ouFinder.findBySymbol(higherOu.getSymbol(), new String[]{"higherOrganizationalUnit"});
			return getHighestOUs(higherOu, counterLevel);
		}
	}

	private User getSuperiorByPosition(Position position) {
		// ustawia bezposrednio zwierzchnika
		User superior = null;
		// When there is a higher position, it is reloaded with its holder embedded and that holder
		// is returned. Without one, the position's own holder is used. The result is null when the
		// chosen position has no user.
		Position higherPosition = position.getHigherPosition();
		if (higherPosition != null) {
			PositionFinder pf = FinderFactory.getPositionFinder();
			String[] embedded = new String[]{"user"};
			higherPosition = pf.findBySymbol(higherPosition.getSymbol(), embedded);
		} else {
			higherPosition = position;
		}
		superior = higherPosition.getUser();

		return superior;
	}

	public User getUser() {
		return user;
	}

	/**
	 * Returns true after writing one company's name and symbol. With exactly one entry, that entry
	 * is written whatever roleId is. Otherwise an entry is written only when it is the only one
	 * carrying roleId. With no entries, or with two entries holding the role (even for the same
	 * company), it returns false and leaves the context unchanged.
	 */
	public boolean setCompanyDataInContext(Map<String,Object> context,String roleId) {
		boolean userHasOnlyOneCompany = userHasOnlyOneCompany();
		
		if(userHasOnlyOneCompany){
			setFirstFindCompanyDataInContext(context);
			return true;
		}else{
			
			List<UserCompany> companysWhereUserHasRoles = getCompanyWhereUserHasRole(roleId);
			if(companysWhereUserHasRoles.size()==1){
				setCompanyInContext(context,companysWhereUserHasRoles.get(0));
				
				return true;
			}else{
				return false;
			}
			
		}
	}

	/**
	 * Makes the same choice as setCompanyDataInContext, except that when there is not exactly one
	 * entry it lists every entry carrying roleId. The list is empty when none match.
	 */
	public List<Map<String,String>>	 getUserCompanyAsDCResult(String roleId) {
		List<Map<String,String>> dcResult = new ArrayList<Map<String,String>>();
		boolean userHasOnlyOneCompany = userHasOnlyOneCompany();
		if (userHasOnlyOneCompany) {
			dcResult.add(getCompanyRecord(this.userCompanys.get(0)));
		} else {
				List<UserCompany> companysWhereUserHasRoles = getCompanyWhereUserHasRole(roleId);
				for(UserCompany userCompany:companysWhereUserHasRoles){
					dcResult.add(getCompanyRecord(userCompany));
				}
		}
		return dcResult;
	}

	private Map<String, String> getCompanyRecord(UserCompany userCompany) {
		Map<String,String> record = new HashMap<String,String>();
		record.put(COMPANY_NAME_ID, userCompany.getCompany().getName());
		record.put(COMPANY_SYMBOL_ID,userCompany.getCompany().getSymbol());
		
		return record;
	}

	private List<UserCompany> getCompanyWhereUserHasRole(String roleId) {
		List<UserCompany> companysWithRole = new ArrayList<UserCompany>();
		
		for(UserCompany userCompany:userCompanys){
			Set<Role> rolesByCompany = userCompany.getRoles();
			// The break stops at the first matching role, so each entry is added at most once. A
			// role whose id is null would throw here.
			for(Role role:rolesByCompany){
				String roleIdByCompany = role.getRoleId();
				if(roleIdByCompany.equals(roleId)){
					companysWithRole.add(userCompany);
					break;
				}
			}
		}
		
		return companysWithRole;
	}

	private boolean setFirstFindCompanyDataInContext(Map<String,Object> context) {
		UserCompany company = this.userCompanys.get(0);
		setCompanyInContext(context, company);
		
		return true;
	}

	private void setCompanyInContext(Map<String, Object> context,
			UserCompany userCompany) {
			context.put(COMPANY_NAME_ID, userCompany.getCompany().getName());
			context.put(COMPANY_SYMBOL_ID, userCompany.getCompany().getSymbol());
	}

	private boolean userHasOnlyOneCompany() {
		if (this.userCompanys.size() == 1) {
			return true;
		} else {
			return false;
		}

	}

	public boolean checkUserHasRoleInCompany(String companySymbol,String roleId) {

		boolean result = false;
		List<UserCompany> companyWhereUserhasRoles = getCompanyWhereUserHasRole(roleId);
		for (UserCompany userCompany : companyWhereUserhasRoles) {
			if (companySymbol.equals(userCompany.getCompany().getSymbol())) {
				result = true;
				break;
			}
		}
		return result;
	}

	public User getUserSuperiorInCompany(String companySymbol) {

		// There is no break, so the last entry for companySymbol with a non-null superior wins.
		// With no such entry, the user itself is returned. For example, entries with superiors A
		// and then B give B.
		User result = user;
		for (UserCompany userCompany : userCompanys) {

			if (companySymbol.equals(userCompany.getCompany().getSymbol())) {

				// if null return user
				User superior = userCompany.getSuperior();
				if (superior == null) {
					// do nothing and use result = user
				} else {
					result = superior;
				}
			}
		}
		return result;
	}

	public boolean checkUserIsInCompany(String companySymbol) {
		boolean isUserInCompany = false;
		
		for (UserCompany userCompany : userCompanys) {
			// companySymbol must not be null, because equals is called on it.
			if (companySymbol.equals(userCompany.getCompany().getSymbol())) {
				isUserInCompany = true;
				break;
			}
		}
		
		return isUserInCompany;
	}

}
