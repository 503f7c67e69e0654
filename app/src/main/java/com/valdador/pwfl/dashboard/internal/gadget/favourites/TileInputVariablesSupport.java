package com.valdador.pwfl.dashboard.internal.gadget.favourites;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.plugin.dashboard.Gadget;
import com.valdador.plugin.dashboard.SystemDashboardService;
import com.valdador.plugin.dashboard.gadget.properties.GadgetProperty;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.dashboard.internal.DashboardGadget;
import com.valdador.pwfl.util.FinderFactory;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import lombok.SneakyThrows;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * The input variables a tile gadget gives the process it creates: its "inputVariables" property
 * (a JSON object of variable ids and values), when "hasInputVariables" is set. A system gadget is
 * looked up among the system dashboards of the current user, another one by its id.
 */
@Component
public class TileInputVariablesSupport {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	@Autowired
	private SessionFactory sessionFactory;

	@Autowired
	private SystemDashboardService systemDashboardService;

	@SneakyThrows
	@Transactional(readOnly = true)
	public Map<String, String> resolveVariables(String gadgetId, boolean system) {
		Optional<Gadget> gadget = system
				? systemDashboardService.findGadgetForUser(
						FinderFactory.getUserFinder().findByUserName(UserContext.current().getUser().getUserName()), gadgetId)
				: Optional.ofNullable(sessionFactory.getCurrentSession().get(DashboardGadget.class, Long.valueOf(gadgetId)));
		if (gadget.isEmpty() || !"true".equals(value(gadget.get(), "hasInputVariables"))) {
			return Collections.emptyMap();
		}
		String variables = value(gadget.get(), "inputVariables");
		return variables == null || variables.isBlank() ? Collections.emptyMap()
				: MAPPER.readValue(variables, new TypeReference<Map<String, String>>() {
				});
	}

	private static String value(Gadget gadget, String name) {
		GadgetProperty<?> property = gadget.getProperties().get(name);
		return property == null || property.getValue() == null ? null : String.valueOf(property.getValue());
	}
}
