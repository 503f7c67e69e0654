package com.valdador.pwfl.audit;

import com.valdador.pwfl.audit.plugin.PluginAuditProvider;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * The audit types that plugins add: the id/name pairs of every {@link PluginAuditProvider} the
 * context holds.
 */
@Service
public class PluginAuditService {

	@Autowired
	private ApplicationContext applicationContext;

	public Map<String, String> getAllPluginAudits() {
		Map<String, String> audits = new HashMap<>();
		for (PluginAuditProvider provider : applicationContext.getBeansOfType(PluginAuditProvider.class).values()) {
			audits.putAll(provider.getPluginAudits());
		}
		return audits;
	}
}
