/*
 * Serves the multitenancy/packages REST endpoints for XPDL workflow packages across tenants. Read
 * endpoints build a package/version tree from XpdlDataService, list the .xpdl files in the
 * repository directory and report out-of-sync clients from XpdlSynchronizationManager. The load,
 * unload and refresh endpoints act only while the manager reports no drift. Each applies its
 * change to every tenant through TenantAction, refreshing Shark's XPDL cache first, and always
 * calls ps.check() afterwards. A per-tenant failure aborts on the default tenant and is only
 * logged on the others, and synchronize runs only while tenants are out of sync.
 */
package com.valdador.pwfl.tenancy.synchronization.xpdl;

import com.talrarex.database.DBManagement;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.Tenant;
import com.valdador.pwfl.tenancy.TenantRegistry;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.tenancy.support.TenantAction;
import com.valdador.pwfl.tenancy.synchronization.xpdl.data.XpdlDataService;
import com.valdador.pwfl.tenancy.synchronization.xpdl.dto.ClientNodeDto;
import com.valdador.pwfl.tenancy.synchronization.xpdl.dto.PackageNodeDto;
import com.valdador.pwfl.tenancy.synchronization.xpdl.dto.PackageVersionNodeDto;
import com.valdador.pwfl.tenancy.synchronization.xpdl.dto.TreeNodeDto;
import com.valdador.pwfl.web.support.ajax.RestResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("multitenancy/packages")
public class XpdlController {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private XpdlSynchronizationManager ps;

	@Autowired
	private XpdlDataService xs;

	/**
	 * The registry singleton is taken when the controller is created and is read by
	 * canPackageBeClosed.
	 */
	private TenantRegistry tenantRegistry = TenantRegistry.getInstance();

	/* Controller section */

	@ResponseBody
	@RequestMapping(value = "/get", method = RequestMethod.GET)
	public List<TreeNodeDto> getPackages() {
		// Each map key becomes one package node, with one child per version. For example, {"p":
		// [1, 2]} yields one node "p" with two version children.
		Map<String, Collection<Long>> packagesWithVersions = this.xs.getAllXpdlIdWithVersions();
		List<TreeNodeDto> packages = new ArrayList<TreeNodeDto>(packagesWithVersions.size());
		for (String packageId : packagesWithVersions.keySet()) {
			PackageNodeDto packageNode = new PackageNodeDto(packageId);
			Collection<Long> versions = packagesWithVersions.get(packageId);
			List<PackageVersionNodeDto> packageVersions = new ArrayList<PackageVersionNodeDto>(versions.size());
			for (Long version : versions) {
				packageVersions.add(new PackageVersionNodeDto(packageId, version));
			}
			packageNode.setChildren(packageVersions);
			packages.add(packageNode);
		}
		return packages;
	}

	@ResponseBody
	@RequestMapping(value = "/outOfSync", method = RequestMethod.GET)
	public List<ClientNodeDto> getOutOfSyncPackages() {
		return ps.getOutOfSyncClients();
	}

	@ResponseBody
	@RequestMapping(value = "/xpdls", method = RequestMethod.GET)
	public List<String> getXpdls() {
		File xpdlDir = new File(XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH);
		String[] xpdls = xpdlDir.list();
		List<String> files = new ArrayList<String>(xpdls.length);
		for (String fileName : xpdls) {
			// Only entries with the xpdl extension are returned, and other files in the directory
			// are skipped.
			if (FilenameUtils.isExtension(fileName, "xpdl")) {
				files.add(fileName);
			}
		}
		return files;
	}

	@ResponseBody
	@RequestMapping(value = "/load", method = RequestMethod.POST)
	public void loadPackage(@RequestParam String name) throws Exception {
		// While tenants are out of sync the load is skipped without any error, so the client must
		// call /synchronize first.
		if (!this.ps.isOutOfSync()) {
			try {
				// only a plain file name inside the repository is accepted
				final String path = XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH + File.separator
						+ FilenameUtils.getName(name);
				TenantAction.get().everyTenant(new Runnable() {
					public void run() {
						try {
							Shark.getInstance().getAdminInterface().getPackageAdministration().refreshXPDLCache();
							XpdlPackageManager.getInstance().loadPackage(path);
						} catch (Exception e) {
							// On the default tenant handlePackageException throws a
							// RuntimeException. For other tenants it logs and returns, so the
							// runnable completes normally.
							handlePackageException(e, "załadować");
						}
					}
				});
			} finally {
				// Placed in finally so the synchronization check also runs when a default-tenant
				// failure propagates.
				this.ps.check();
			}
		}
	}

	@ResponseBody
	@RequestMapping(value = "/unload", method = RequestMethod.POST)
	public RestResult unloadPackage(@RequestParam String id, @RequestParam String version) throws Exception {
		boolean success = true;
		if (!this.ps.isOutOfSync()) {
			// Closing is refused if any tenant has created processes for this package version.
			if (canPackageBeClosed(SharkFunctions.getPackageManager().getPackage(id, version))) {
				try {
					TenantAction.get().everyTenant(new Runnable() {
						public void run() {
							try {
								Shark.getInstance().getAdminInterface().getPackageAdministration()
										.refreshXPDLCache();
								XpdlPackageManager.getInstance().closePackage(id, version);
							} catch (Exception e) {
								handlePackageException(e, "wyładować");
							}
						}
					});
				} finally {
					this.ps.check();
				}
			} else {
				// The same false result is returned when tenants are out of sync, so the caller
				// cannot tell the two refusals apart.
				success = false;
			}
		} else {
			success = false;
		}
		return new RestResult(success);
	}

	@ResponseBody
	@RequestMapping(value = "/refresh", method = RequestMethod.POST)
	public void refreshPackage(@RequestParam String id) throws Exception {
		if (!this.ps.isOutOfSync()) {
			try {
				TenantAction.get().everyTenant(new Runnable() {
					public void run() {
						try {
							Shark.getInstance().getAdminInterface().getPackageAdministration()
									.refreshXPDLCache();
							// Updates by package id only, with no version given.
							XpdlPackageManager.getInstance().updatePackage(id);
						} catch (Exception e) {
							handlePackageException(e, "odświeżyć");
						}
					}
				});
			} finally {
				this.ps.check();
			}
		}
	}

	@ResponseBody
	@RequestMapping(value = "/synchronize", method = RequestMethod.POST)
	public void synchronizePackages() throws Exception {
		// When everything is in sync this call does nothing.
		if (this.ps.isOutOfSync()) {
			this.ps.synchronize();
		}
	}

	/* Private section */

	private void handlePackageException(Exception e, String type) {
		// The tenant identifier is compared with the configured default database name to decide
		// whether a failure is fatal. The type argument is a verb placed into the message.
		String tenant = TenancyContext.getTenant().getIdentifier();
		String defaultTenant = Configuration.getInstance().getDefaultDatabase();

		if (tenant.equals(defaultTenant)) {
			throw new RuntimeException("Nie udało się " + type + " pakietu na domyślnej bazie: ["
					+ tenant + "]", e);
		} else {
			this.logger.error("Nie udało się " + type + " pakietu na bazie: [" + tenant + "]",
					e);
		}

	}

	private boolean canPackageBeClosed(org.enhydra.shark.xpdl.elements.Package pack) throws BaseException {
		for (Tenant tenant : this.tenantRegistry.getTenants()) {
			// Switches TenancyContext to each tenant so the count query runs against that tenant's
			// database. The context is left on the last tenant checked and is not restored.
			TenancyContext.setTenant(tenant);
			Long count = DBManagement.getCreatedProcessesForPackageCount(pack);
			// Stops at the first tenant that has processes. An empty registry makes the method
			// return true.
			if (count > 0) {
				return false;
			}
		}
		return true;
	}
}
