/*
 * Resolves the superior of the user in i_pracownik and compares i_calkowitaWartosc with that
 * superior's DemandLimit, taking 0 when no record exists. The user's first position gives the
 * higher position, whose user name goes to o_przelozony. Only when the total exceeds the limit is
 * o_dyrektor filled from holders of role dyrektor_adm. A missing position or higher position
 * throws NullPointerException, so the step stops rather than routing to blanks.
 */
package com.valdador.pwfl.client.processes.zglaszanie_zapotrzebowan;

import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleFinder;
import com.valdador.pwfl.client.util.extension.demands.DemandLimit;
import com.valdador.pwfl.support.CustomService;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

public class GetSuperiorAndDirector {

    private static Logger logger = Logger.getLogger(GetSuperiorAndDirector.class);

	public static void execute(AppParameter i_pracownik,
			AppParameter i_calkowitaWartosc,			
			AppParameter o_przelozony,
			AppParameter o_dyrektor) throws Exception{
		
		// Both outputs start empty; o_dyrektor stays empty when the total is within the superior's
		// limit.
		o_przelozony.the_value = "";
		o_dyrektor.the_value = "";
		
		String sUserName = (String) i_pracownik.the_value;
		PositionFinder positionFinder = FinderFactory.getPositionFinder();
		List<Position> userPositions = positionFinder.findByUserName(sUserName, new String[]{"higherPosition", "user"});
		if (userPositions.size() == 0){
			throw new NullPointerException("There is no position for " + sUserName);
		}
		// Several positions are allowed with only a warning. The first one in the finder's order
		// alone decides the superior.
		if (userPositions.size()>1){
			logger.warn("There is more than one position for " + sUserName);
		}
		
		// pozycja przełożonego
		if (userPositions.get(0).getHigherPosition() == null){
			throw new NullPointerException("There is no higher position for " + sUserName);
		}
		// The higher position is loaded again with its user relation so that the superior's user
		// name can be read.
		Position superiorPosition = positionFinder.get(userPositions.get(0).getHigherPosition().getId(), new String[]{"user"});
		String sSuperiorName = superiorPosition.getUser().getUserName();
		o_przelozony.the_value = sSuperiorName;
		
		// limit wartości wniosków przełożonego
		CustomService<DemandLimit, Long> demandLimitService = ServiceFactory.getCustomService(DemandLimit.class, Long.class);
		DemandLimit demandLimit = demandLimitService.getByField("userName", sSuperiorName, new String[]{});
		Double limit;
		if (demandLimit != null){
			limit = demandLimit.getLimitValue();
		} else {
			limit = 0.0;
			logger.info("Brak limitu dla użytkownika " + sSuperiorName + ". Przyjmujemy 0.");
		}
		
		Double sumValue = (Double) i_calkowitaWartosc.the_value;
		// This uses the same strict comparison as GetCEO, so a total equal to the limit needs no
		// director.
		if (limit.compareTo(sumValue) < 0) {

			List<String> directors = new ArrayList<String>();
			RoleFinder roleFinder = FinderFactory.getRoleFinder();
			DetachedCriteria dc = DetachedCriteria.forClass(Role.class);
			dc.add(Restrictions.eq("roleId", "dyrektor_adm"));
			for (Role role : roleFinder.findByCriteria(dc)) {
				for (Position pos : positionFinder.findByRole(role.getId(), new String[] {"user"})) {
					String sDirectorName = pos.getUser().getUserName();
					directors.add(sDirectorName);
				}
			}

			// If the employee is a dyrektor_adm holder, the superior is used as director instead
			// of the list. For example, holders [a, b] and employee c give "a;b". An empty holder
			// list yields an empty string, whereas GetCEO throws.
			if (directors.contains(sUserName)){
				o_dyrektor.the_value = sSuperiorName;
			} else {
				o_dyrektor.the_value = StringUtils.join(directors, ";");	
			}
		}
	}
}
