/*
 * Decides whether a total passes the DemandLimit of the user named in i_dyrektor, taking 0 when no
 * limit record exists. If the total is larger, it writes to o_dyrektor_naczelny all users holding
 * a position with role zz_dyr_naczelny, joined with ';'. Otherwise it sets o_zatwierdzono to "Tak"
 * and writes a status message. Results are returned through the AppParameter the_value fields.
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

public class GetCEO {
	
    private static Logger logger = Logger.getLogger(GetCEO.class);

	public static void execute(AppParameter i_calkowitaWartosc,
			AppParameter i_dyrektor,
			AppParameter o_dyrektor_naczelny,
			AppParameter o_zatwierdzono,
			AppParameter o_info_o_statusie) {
		
		// Cleared first, so the within-limit branch leaves an empty string here.
		o_dyrektor_naczelny.the_value = "";
		
		String sDirectorName = (String) i_dyrektor.the_value;
		CustomService<DemandLimit, Long> demandLimitService = ServiceFactory.getCustomService(DemandLimit.class, Long.class);
		DemandLimit demandLimit = demandLimitService.getByField("userName", sDirectorName, new String[]{});
		Double limit;
		if (demandLimit != null){
			limit = demandLimit.getLimitValue();
		} else {
			limit = 0.0;
			logger.info("Brak limitu dla użytkownika " + sDirectorName + ". Przyjmujemy 0.");
		}

		Double sumValue = (Double) i_calkowitaWartosc.the_value;
		// The branch is taken only when the limit is strictly below the total. With a limit of
		// 1000, a total of 1000 is approved and 1000.01 goes on to the role holders.
		if (limit.compareTo(sumValue) < 0) {
			List<String> ceos = new ArrayList<String>();
			PositionFinder positionFinder = FinderFactory.getPositionFinder();
			RoleFinder roleFinder = FinderFactory.getRoleFinder();
			DetachedCriteria dc = DetachedCriteria.forClass(Role.class);
			dc.add(Restrictions.eq("roleId", "zz_dyr_naczelny"));
			for (Role role : roleFinder.findByCriteria(dc)) {
				for (Position pos : positionFinder.findByRole(role.getId(), new String[]{"user"})){
					String sCeoName = pos.getUser().getUserName();
					ceos.add(sCeoName);
				}
			}
			// With no holder of the role, the step fails by throwing instead of leaving the output
			// empty.
			if (ceos.size() == 0){
				throw new NullPointerException("There is no position for role: zz_dyr_naczelny");
			}
			o_dyrektor_naczelny.the_value = StringUtils.join(ceos, ";");
			
		} else {
			// These two outputs are set only in this branch; above the limit they keep their
			// earlier values.
			o_zatwierdzono.the_value = "Tak";
			o_info_o_statusie.the_value = "Twój wniosek został zaakceptowany";
		}
		
	}

}
