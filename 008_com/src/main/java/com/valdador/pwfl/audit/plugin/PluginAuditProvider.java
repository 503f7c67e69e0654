/*
 * Contract through which plugins supply their audit entries as string-to-string pairs.
 */
package com.valdador.pwfl.audit.plugin;

import java.util.Map;

public interface PluginAuditProvider {

	public Map<String, String> getPluginAudits();
}
