/*
 * Compares the workflow packages stored in every non-default tenant with those in the default
 * database, and can push the default's package data out to them. check() reads the default's
 * package ids and versions once. It then builds a tree of client, package and version nodes for
 * each tenant, flagging what the tenant lacks and what only the tenant has, and keeps only tenants
 * with a flag. synchronize() snapshots all package tables from the default, hands them to each
 * tenant, then reruns check() so the stored report matches. Both methods restore the default
 * tenant before returning normally.
 */
package com.valdador.pwfl.tenancy.synchronization.xpdl;

import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.tenancy.support.TenantAction;
import com.valdador.pwfl.tenancy.synchronization.xpdl.data.XpdlDataService;
import com.valdador.pwfl.web.dto.multitenancy.ClientNodeDto;
import com.valdador.pwfl.web.dto.multitenancy.PackageNodeDto;
import com.valdador.pwfl.web.dto.multitenancy.PackageVersionNodeDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class XpdlSynchronizationManager {

    private static final Logger log = LoggerFactory.getLogger(XpdlSynchronizationManager.class);

    @Autowired 
    private TenantAction tenantAction;
    
    @Autowired
    private XpdlDataService xpdlDataService;
    
    /**
     * This is a Spring component, so this list is shared by all callers. It is empty until a
     * check() completes, so both out-of-sync queries answer false before then.
     */
    private List<ClientNodeDto> outOfSyncClients = new ArrayList<>();
    
    public void check() {
        try {
            // The same service call yields each tenant's own map inside the callback, so the
            // default database must be current here for this call to return the base packages.
            TenancyContext.setTenant(Configuration.getInstance().getDefaultDatabase());
            final Map<String, Collection<Long>> basePackages = xpdlDataService.getAllXpdlIdWithVersions();
            // Only tenants with a difference are added, and outOfSyncClients is replaced once
            // every tenant has been visited.
            final List<ClientNodeDto> clients = new ArrayList<>();
            tenantAction.everyNotDefaultTenant(new Runnable() {
    
                @Override
                public void run() {
                    boolean outOfSync = false;
                    final String clientId = TenancyContext.getTenant().getIdentifier();
                    final ClientNodeDto client = new ClientNodeDto(clientId);
                    // This is a fresh map per tenant, and matched entries are removed from it.
                    // What remains after the first loop is exactly what the default lacks.
                    final Map<String, Collection<Long>> clientPackages = xpdlDataService.getAllXpdlIdWithVersions();
                    final List<PackageNodeDto> packageNodes = new ArrayList<>();
                    for (String basePackageId : basePackages.keySet()) {
                        final PackageNodeDto packageNode = new PackageNodeDto(basePackageId);
                        if (clientPackages.containsKey(basePackageId)) {
                            final Collection<Long> baseVersions = basePackages.get(basePackageId);
                            final Collection<Long> clientVersions = clientPackages.get(basePackageId);
                            final List<PackageVersionNodeDto> packageVersionNodes = new ArrayList<>();
                            // Example: the default has package P with versions [1, 2] and the
                            // tenant has [2, 3]. Version 1 is flagged missing, 2 is matched and
                            // removed, and the next loop flags the leftover 3 as not unloaded.
                            for (Long baseVersion : baseVersions) {
                                final PackageVersionNodeDto packageVersionNode = new PackageVersionNodeDto(basePackageId, baseVersion);
                                if (!clientVersions.contains(baseVersion)) {
                                    packageVersionNode.setMissing(true);
                                    outOfSync = true;
                                } else {
                                    // Only one occurrence is removed, so a version listed twice on
                                    // the tenant leaves a copy that the next loop flags.
                                    clientVersions.remove(baseVersion);
                                }
                                packageVersionNodes.add(packageVersionNode);
                            }
                            for (Long clientVersion : clientVersions) {
                                final PackageVersionNodeDto packageVersionNode = new PackageVersionNodeDto(basePackageId, clientVersion);
                                packageVersionNode.setNotUnloaded(true);
                                outOfSync = true;
                                packageVersionNodes.add(packageVersionNode);
                            }
                            // Dropping the matched package leaves only tenant-only packages for
                            // the loop below.
                            clientPackages.remove(basePackageId);
                            packageNode.setChildren(packageVersionNodes);
                        } else {
                            // A package the tenant lacks entirely gets no version children; only
                            // the package node is flagged.
                            packageNode.setMissing(true);
                            outOfSync = true;
                        }
                        packageNodes.add(packageNode);
                    }
                    for (String packageId : clientPackages.keySet()) {
                        final PackageNodeDto packageNode = new PackageNodeDto(packageId);
                        packageNode.setNotUnloaded(true);
                        final Collection<Long> clientVersions = clientPackages.get(packageId);
                        final List<PackageVersionNodeDto> packageVersionNodes = new ArrayList<PackageVersionNodeDto>();
                        for (Long clientVersion : clientVersions) {
                            final PackageVersionNodeDto packageVersionNode = new PackageVersionNodeDto(packageId, clientVersion);
                            packageVersionNode.setNotUnloaded(true);
                            packageVersionNodes.add(packageVersionNode);
                        }
                        packageNode.setChildren(packageVersionNodes);
                        packageNodes.add(packageNode);    
                        outOfSync = true;
                    }
                    client.setChildren(packageNodes);
                    if (outOfSync) {
                        clients.add(client);
                    }
                }
            });
            // This is reached only if every tenant was processed; if an exception escapes, the
            // previous report stays.
            outOfSyncClients = clients;
        } finally {
            // Runs even when the comparison fails. It restores the default tenant, which the
            // per-tenant loop may have changed, refreshes the engine's XPDL cache under it, and
            // rethrows a BaseException unchecked.
            try {
                TenancyContext.setTenant(Configuration.getInstance().getDefaultDatabase());
                Shark.getInstance().getAdminInterface().getPackageAdministration().refreshXPDLCache();
            } catch (BaseException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * All five tables are read once from the default, and the same XpdlMapping goes to every
     * tenant. A failure for one tenant is only logged, so the closing check() is what shows which
     * tenants are still out of sync.
     */
    public void synchronize() {
        TenancyContext.setTenant(Configuration.getInstance().getDefaultDatabase());
        final XpdlMapping syncData = new XpdlMapping();
        syncData.setXpdls(xpdlDataService.getAllXpdls());
        syncData.setXpdlHistories(xpdlDataService.getAllXpdlHistories());
        syncData.setNextXpdlVersions(xpdlDataService.getAllNextXpdlVersions());
        syncData.setProcessDefinitions(xpdlDataService.getAllProcessDefinitions());
        syncData.setXpdlCounters(xpdlDataService.getAllXpdlCounters());
        tenantAction.everyNotDefaultTenant(new Runnable() {

            @Override
            public void run() {
                try {
                    XpdlSynchronization ps = new XpdlSynchronization(TenancyContext.getTenant().getIdentifier(), syncData);
                    ps.synchronize();
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
        });
        check();
    }
    
    /**
     * Returns the stored list itself; a later check() swaps in a new list rather than altering
     * this one.
     */
    public List<ClientNodeDto> getOutOfSyncClients() {
        return outOfSyncClients;
    }
    
    public boolean isOutOfSync() {
        return !outOfSyncClients.isEmpty();
    }
    
    /**
     * Scans the last report by client id, so it is true only for tenants that had a difference
     * when check() last completed.
     */
    public boolean isClientOutOfSync(String clientId) {
        for (ClientNodeDto clientNodeDto : outOfSyncClients) {
            if (clientNodeDto.getClientId().equals(clientId)) {
                return true;
            }
        }
        return false;
    }
}
