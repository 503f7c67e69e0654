/*
 * Builds the web view of one plugin from its spec, its cluster status and, when it is loaded, the
 * running Plugin. convertFrom fills the spec-derived fields first. Only if a Plugin is passed does
 * it add the license text, startup error, description and author. resolveLicenseInfo builds the
 * license text from a message key, and getTrialDaysLeft picks which license service supplies the
 * day count used in that text.
 */
package com.valdador.pwfl.web.support.plugin;

import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.framework.config.PluginDetails;
import com.valdador.plugin.framework.core.PluginSpec;
import com.valdador.plugin.framework.core.PluginSpecWithClusterStatus;
import com.valdador.plugin.framework.license.LicenseService;
import com.valdador.plugin.framework.license.trial.TrialLicenseService;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.Date;

import javax.annotation.Nullable;

import lombok.NonNull;

public class PluginInformation {

	private String key;
	private boolean enabled;
	private String name;
	private String version;
	private String description;
	private String author;
	private String license;
	private Date updated;
	private String systemStartupError;
	private NodesReconciliationStatus status;
	
	/**
	 * When plugin is null, license, systemStartupError, description and author stay null, while
	 * key, name, version, enabled, updated and status are still taken from the spec.
	 */
	public static PluginInformation convertFrom(@NonNull PluginSpecWithClusterStatus pluginSpecWithClusterStatus,
												@Nullable Plugin plugin,
												@NonNull LicenseService licenseService,
												@NonNull TrialLicenseService trialLicenseService) {
		PluginSpec pluginSpec = pluginSpecWithClusterStatus.pluginSpec();
		PluginInformation info = new PluginInformation();
		info.setStatus(NodesReconciliationStatus.from(pluginSpecWithClusterStatus.clusterStatus()));
		info.setKey(pluginSpec.key());
		info.setEnabled(pluginSpec.enabled());
		info.setName(pluginSpec.name());
		info.setVersion(pluginSpec.version().toString());
		// Converts the spec's Instant into the java.util.Date that this bean exposes.
		info.setUpdated(Date.from(pluginSpec.updated()));

		if (plugin != null) {
			info.setLicense(resolveLicenseInfo(plugin, licenseService, trialLicenseService));
			info.setSystemStartupError(plugin.getSystemStartupErrorMessage());
			PluginDetails details = plugin.getPluginDescriptor().getDetails();
			info.setDescription(details.getDescription());
			info.setAuthor(details.getAuthor());
		}
		return info;
	}

	private static String resolveLicenseInfo(Plugin plugin, LicenseService licenseService, TrialLicenseService trialLicenseService) {
		// The license state's enum name, lowercased, becomes the last key segment, so a constant
		// named ABC reads the key plugins.view.information.licenseState.abc.
		String licenseState = plugin.getRequirements().licenseState().name().toLowerCase();
		// The trial day count is passed as the only message argument for every state; the message
		// text decides whether to show it.
		return MessageHelper.getMessage("plugins.view.information.licenseState." + licenseState,
				new Object[]{getTrialDaysLeft(plugin.getKey(), licenseService, trialLicenseService)});
	}

	private static long getTrialDaysLeft(String pluginId, LicenseService licenseService, TrialLicenseService trialLicenseService) {
		// A non-null state from the main license service means that service knows this plugin and
		// supplies the count; otherwise the trial license service is asked.
		if (licenseService.getLicenseState(pluginId) != null) {
			return licenseService.getTrialDaysLeft(pluginId);
		}
		return trialLicenseService.getTrialDaysLeft(pluginId);
	}

	public String getKey() {
		return key;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getDescription() {
		return description;
	}

	public String getAuthor() {
		return author;
	}

	public String getLicense() {
		return license;
	}

	public Date getUpdated() {
		return updated;
	}

	public String getSystemStartupError() {
		return systemStartupError;
	}

	public NodesReconciliationStatus getStatus() {
		return status;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setVersion(final String version) {
		this.version = version;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setAuthor(final String author) {
		this.author = author;
	}

	public void setLicense(final String license) {
		this.license = license;
	}

	public void setUpdated(final Date updated) {
		this.updated = updated;
	}

	public void setSystemStartupError(final String systemStartupError) {
		this.systemStartupError = systemStartupError;
	}

	public void setStatus(final NodesReconciliationStatus status) {
		this.status = status;
	}
}
