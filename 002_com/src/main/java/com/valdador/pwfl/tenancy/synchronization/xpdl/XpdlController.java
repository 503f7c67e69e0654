/*
 * Serves REST endpoints under multitenancy/packages for browsing XPDL packages and changing them
 * across all tenants. The read endpoints list stored package versions, out-of-sync clients and the
 * .xpdl files in the repository directory. Load, unload and refresh run only while the
 * synchronization manager reports no out-of-sync state. Each runs one Runnable per tenant through
 * TenantAction, which refreshes Shark's XPDL cache before changing the package. A finally block
 * then calls check() on the manager so its state is re-evaluated even after a failure. Unloading
 * is first vetoed if any tenant has created processes from the package.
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
import com.valdador.pwfl.web.dto.multitenancy.ClientNodeDto;
import com.valdador.pwfl.web.dto.multitenancy.PackageNodeDto;
import com.valdador.pwfl.web.dto.multitenancy.PackageVersionNodeDto;
import com.valdador.pwfl.web.dto.multitenancy.TreeNodeDto;
import com.valdador.pwfl.web.support.ajax.RestResult;

import java.io.File;
import java.io.IOException;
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

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    @Autowired
    private XpdlSynchronizationManager xpdlSynchronizationManager;
    @Autowired
    private XpdlDataService xpdlDataService;
    /**
     * Shared registry whose tenant list canPackageBeClosed walks.
     */
    private TenantRegistry tenantRegistry = TenantRegistry.getInstance();

    // ########## REST methods ###############

    @ResponseBody
    @RequestMapping(value = "/get", method = RequestMethod.GET)
    public List<TreeNodeDto> getPackages() {

        // Each key is a package id mapped to its versions, so the result is a two-level tree: one
        // package node per key, with one child node per version, in the map's iteration order.
        Map<String, Collection<Long>> packagesWithVersions = xpdlDataService.getAllXpdlIdWithVersions();
        List<TreeNodeDto> packages = new ArrayList<>(packagesWithVersions.size());
        for (String packageId : packagesWithVersions.keySet()) {
            PackageNodeDto packageNode = new PackageNodeDto(packageId);
            Collection<Long> versions = packagesWithVersions.get(packageId);
            List<PackageVersionNodeDto> packageVersions = new ArrayList<>(versions.size());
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
        return xpdlSynchronizationManager.getOutOfSyncClients();
    }

    @ResponseBody
    @RequestMapping(value = "/xpdls", method = RequestMethod.GET)
    public List<String> getXpdls() {

        File xpdlDir = new File(XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH);
        // Entries are plain names relative to the repository, which is the form loadPackage
        // expects back in its name parameter.
        String[] xpdls = xpdlDir.list();
        List<String> files = new ArrayList<>(xpdls.length);
        for (String fileName : xpdls) {
            // Only names whose extension is xpdl are kept, so other files and subdirectories
            // without that extension are left out.
            if (FilenameUtils.isExtension(fileName, "xpdl")) {
                files.add(fileName);
            }
        }
        return files;
    }

    @ResponseBody
    @RequestMapping(value = "/load", method = RequestMethod.POST)
    public void loadPackage(@RequestParam final String name) throws Exception {

        // While tenants are out of sync the request does nothing and returns normally, so the
        // caller gets no error and no indication that the load was skipped.
        if (!xpdlSynchronizationManager.isOutOfSync()) {
            try {
                final String path = XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH + File.separator + name;
                // Rejects names that resolve outside the repository, such as ../other.xpdl, before
                // any tenant is touched.
                if (!isInsideRepository(new File(path))) {
                    throw new IllegalArgumentException("Nieprawidłowa nazwa pakietu: [" + name + "]");
                }
                // The cache refresh comes before the load inside each tenant's run, so the load
                // sees that tenant's current package data.
                TenantAction.get().everyTenant(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Shark.getInstance().getAdminInterface().getPackageAdministration().refreshXPDLCache();
                            XpdlPackageManager.getInstance().loadPackage(path);
                        } catch (Exception e) {
                            handlePackageException(e, "załadować");
                        }
                    }
                });
            } finally {
                // Runs even when a tenant throws, so a partial load across tenants is reflected in
                // what the manager reports next.
                xpdlSynchronizationManager.check();
            }
        }

    }

    @ResponseBody
    @RequestMapping(value = "/unload", method = RequestMethod.POST)
    public RestResult unloadPackage(@RequestParam final String id, @RequestParam final String version) throws Exception {

        boolean success = true;
        if (!xpdlSynchronizationManager.isOutOfSync()) {
            // The package is looked up in the current tenant context, and the unload proceeds only
            // if no tenant has created processes from this id and version.
            if (canPackageBeClosed(SharkFunctions.getPackageManager().getPackage(id, version))) {
                try {
                    TenantAction.get().everyTenant(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Shark.getInstance().getAdminInterface().getPackageAdministration().refreshXPDLCache();
                                XpdlPackageManager.getInstance().closePackage(id, version);
                            } catch (Exception e) {
                                handlePackageException(e, "wyładować");
                            }
                        }
                    });
                } finally {
                    xpdlSynchronizationManager.check();
                }
            } else {
                // Refusal because processes exist is reported as false rather than as an
                // exception.
                success = false;
            }
        } else {
            // Being out of sync is also reported as false, with nothing unloaded.
            success = false;
        }

        return new RestResult(success);

    }

    @ResponseBody
    @RequestMapping(value = "/refresh", method = RequestMethod.POST)
    public void refreshPackage(@RequestParam final String id) throws Exception {

        if (!xpdlSynchronizationManager.isOutOfSync()) {
            try {
                TenantAction.get().everyTenant(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Shark.getInstance().getAdminInterface().getPackageAdministration().refreshXPDLCache();
                            // Only the package id is passed here, unlike unload, which also takes
                            // a version.
                            XpdlPackageManager.getInstance().updatePackage(id);
                        } catch (Exception e) {
                            handlePackageException(e, "odświeżyć");
                        }
                    }
                });
            } finally {
                xpdlSynchronizationManager.check();
            }
        }

    }

    @ResponseBody
    @RequestMapping(value = "/synchronize", method = RequestMethod.POST)
    public void synchronizePackages() throws Exception {

        // Synchronization starts only when something is out of sync; otherwise the call is a
        // no-op.
        if (xpdlSynchronizationManager.isOutOfSync()) {
            xpdlSynchronizationManager.synchronize();
        }

    }

    // ########## NON REST methods ###############

    private void handlePackageException(Exception e, String type) {

        // Reads the tenant from TenancyContext, so this must run inside the per-tenant Runnable. A
        // failure on the default database is rethrown, carrying the action word passed in type, to
        // abort the operation. Failures on other tenants are only logged, so later tenants are
        // still processed.
        String tenant = TenancyContext.getTenant().getIdentifier();
        String defaultTenant = Configuration.getInstance().getDefaultDatabase();
        if (tenant.equals(defaultTenant)) {
            throw new RuntimeException("Nie udało się " + type + " pakietu na domyślnej bazie: [" + tenant + "]", e);
        } else {
            logger.error("Nie udało się " + type + " pakietu na bazie: [" + tenant + "]", e);
        }
    }

    /**
     * Canonicalizes both paths and reports true only when some ancestor of the file equals the
     * repository directory. For example, repo/a.xpdl has repo as its parent and passes, while
     * repo/../x.xpdl resolves beside repo and fails. The repository itself also fails, because its
     * ancestors start above it.
     */
    private static boolean isInsideRepository(File file) throws IOException {
        File base = new File(XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH).getCanonicalFile();
        for (File parent = file.getCanonicalFile().getParentFile(); parent != null; parent = parent.getParentFile()) {
            if (parent.equals(base)) {
                return true;
            }
        }
        return false;
    }

    private boolean canPackageBeClosed(org.enhydra.shark.xpdl.elements.Package pack) throws BaseException {
        for (Tenant tenant : tenantRegistry.getTenants()) {
            // The count query runs against whichever tenant is set here, and the context stays on
            // the last tenant visited when the loop ends.
            TenancyContext.setTenant(tenant);
            Long count = DBManagement.getCreatedProcessesForPackageCount(pack);
            // Stops at the first tenant with any created process. An empty tenant list leaves the
            // loop unentered, so the method returns true.
            if (count > 0L) {
                return false;
            }

        }
        return true;
    }

}
