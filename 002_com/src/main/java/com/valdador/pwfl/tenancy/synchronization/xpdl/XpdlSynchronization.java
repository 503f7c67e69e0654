/*
 * Copies XPDL-related data from the default database into one client tenant. A base XpdlMapping is
 * read once from the default database, or passed in, and then applied to the client inside a
 * single transaction in that client's tenant context. A client flagged as unsynchronized receives
 * a full copy of every row, after which the flag is cleared and the client configuration is saved.
 * Otherwise the client's current rows are loaded and diffed against the base. Process definitions,
 * next versions and counters are reconciled only when the package or history diff changed
 * something.
 */
package com.valdador.pwfl.tenancy.synchronization.xpdl;

import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.config.Client;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.tenancy.config.ConfigurationService;
import com.valdador.pwfl.tenancy.support.TenantAction;
import com.valdador.pwfl.tenancy.synchronization.xpdl.data.NextXpdlVersion;
import com.valdador.pwfl.tenancy.synchronization.xpdl.data.Xpdl;
import com.valdador.pwfl.tenancy.synchronization.xpdl.data.XpdlCounter;
import com.valdador.pwfl.tenancy.synchronization.xpdl.data.XpdlDataService;
import com.valdador.pwfl.tenancy.synchronization.xpdl.data.XpdlHistory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.process.ProcessDefinition;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class XpdlSynchronization {

    private static final Logger log = LoggerFactory.getLogger(XpdlSynchronization.class);
    private XpdlDataService xpdlDataService = SpringContext.getBean(XpdlDataService.class);
    private ConfigurationService configurationService = SpringContext
            .getBean(ConfigurationService.class);
    private HibernateTransactionManager hibTx = SpringContext
            .getBean(HibernateTransactionManager.class);
    /**
     * Base rows from the default database, used as the source of truth for every comparison.
     */
    private XpdlMapping syncData;
    /**
     * Client rows loaded by prepareXpdlData. The diff methods remove matched entries from its
     * lists and maps, so whatever is left over is client-only.
     */
    private XpdlMapping clientXpdlData;

    private Client clientToSync;
    /**
     * Set by the package and history diffs whenever they save or delete a row, and read by
     * synchronizeClient to decide whether the remaining entity types are reconciled.
     */
    private boolean unsynchronized = false;

    public XpdlSynchronization(String clientToSync) {
        this.clientToSync = Configuration.getInstance().getClient(clientToSync);

        // Switches to the default database before the transaction, so every getAll call below
        // reads base data rather than a client's.
        TenancyContext.setTenant(Configuration.getInstance().getDefaultDatabase());
        TransactionTemplate tt = new TransactionTemplate(hibTx);
        syncData = tt.execute(new TransactionCallback<XpdlMapping>() {
            @Override
            public XpdlMapping doInTransaction(TransactionStatus ts) {
                XpdlMapping syncData = new XpdlMapping();
                syncData.setXpdls(xpdlDataService.getAllXpdls());
                syncData.setXpdlHistories(xpdlDataService.getAllXpdlHistories());
                syncData.setNextXpdlVersions(xpdlDataService.getAllNextXpdlVersions());
                syncData.setProcessDefinitions(xpdlDataService.getAllProcessDefinitions());
                syncData.setXpdlCounters(xpdlDataService.getAllXpdlCounters());
                return syncData;
            }
        });
    }

    /**
     * Reuses an already loaded base mapping, which lets several clients be synchronized from one
     * read of the default database.
     */
    public XpdlSynchronization(String clientToSync, XpdlMapping syncData) {
        this.clientToSync = Configuration.getInstance().getClient(clientToSync);
        this.syncData = syncData;
    }

    public void synchronize() {
        TenantAction.get().tenant(clientToSync.getId(), new Runnable() {
            @Override
            public void run() {
                TransactionTemplate tt = new TransactionTemplate(hibTx);
                tt.execute(new TransactionCallbackWithoutResult() {
                    protected void doInTransactionWithoutResult(TransactionStatus status) {
                        // For a new client the full copy, the cleared flag and the saved
                        // configuration all run in one transaction callback.
                        if (clientToSync.isUnsynchronized()) {
                            synchronizeNewClient();
                            clientToSync.setUnsynchronized(false);
                            configurationService.changeClient(clientToSync.getId(), clientToSync);
                        } else {
                            synchronizeClient();
                        }
                    }
                });
            }
        });
    }

    /**
     * Saves the generated snapshot of every base row without reading the client first, so it
     * relies on the client holding none of these rows yet.
     */
    private void synchronizeNewClient() {
        syncAllXpdls();
        syncAllXpdlHistories();
        syncAllNextXpdlVersions();
        syncAllProcessDefinitions();
        syncAllXpdlCounters();
    }

    private void synchronizeClient() {
        prepareXpdlData();
        synchronizeXpdls();
        synchronizeXpdlHistories();
        // For example, if packages and histories already match, unsynchronized stays false and the
        // three later reconciliations are skipped.
        if (unsynchronized) {
            synchronizeProcessDefinitions();
            synchronizeNextXpdlVersions();
            synchronizeXpdlCounters();
        }
    }

    /**
     * Runs in the client tenant set by synchronize, so these calls read the client database.
     */
    private void prepareXpdlData() {
        clientXpdlData = new XpdlMapping();
        clientXpdlData.setXpdls(xpdlDataService.getAllXpdls());
        clientXpdlData.setXpdlHistories(xpdlDataService.getAllXpdlHistories());
        clientXpdlData.setProcessDefinitions(xpdlDataService.getAllProcessDefinitions());
        clientXpdlData.setNextXpdlVersions(xpdlDataService.getAllNextXpdlVersions());
        clientXpdlData.setXpdlCounters(xpdlDataService.getAllXpdlCounters());
    }

    private void synchronizeXpdls() {
        List<Xpdl> baseXpdls = syncData.getXpdls();
        List<Xpdl> clientXpdls = clientXpdlData.getXpdls();
        for (Xpdl baseXpdl : baseXpdls) {
            // Matching relies on Xpdl's equals, and remove drops one equal element per base row.
            // For example, base {A, B} against client {B, C} saves a snapshot of A, removes B from
            // the client list, and leaves C to be deleted below.
            if (clientXpdls.contains(baseXpdl)) {
                clientXpdls.remove(baseXpdl);
            } else {
                xpdlDataService.saveXpdl(baseXpdl.generateSnapshot());
                unsynchronized = true;
            }
        }
        for (Xpdl clientXpdl : clientXpdls) {
            try{
                xpdlDataService.deleteXpdl(clientXpdl);
                unsynchronized = true;
            } catch (Exception e) {
                log.error("Nie udało się usunąć pakietu", e);
            }
        }
    }

    private void synchronizeXpdlHistories() {
        List<XpdlHistory> baseXpdlHistories = syncData.getXpdlHistories();
        List<XpdlHistory> clientXpdlHistories = clientXpdlData.getXpdlHistories();
        for (XpdlHistory baseXpdlHistory : baseXpdlHistories) {
            if (clientXpdlHistories.contains(baseXpdlHistory)) {
                clientXpdlHistories.remove(baseXpdlHistory);
            } else {
                xpdlDataService.saveXpdlHistory(baseXpdlHistory.generateSnapshot());
                unsynchronized = true;
            }
        }
        // Unlike the package loop, a failing delete here is not caught and leaves the transaction
        // callback.
        for (XpdlHistory clientXpdlHistory : clientXpdlHistories) {
            xpdlDataService.deleteXpdlHistory(clientXpdlHistory);
            unsynchronized = true;
        }
    }

    private void synchronizeProcessDefinitions() {
        Map<String, ProcessDefinition> baseMap = syncData.getProcessDefinitionsMap();
        Map<String, ProcessDefinition> clientMap = clientXpdlData.getProcessDefinitionsMap();
        for (String processDefinitionName : baseMap.keySet()) {
            ProcessDefinition pd = clientMap.get(processDefinitionName);
            ProcessDefinition basePd = baseMap.get(processDefinitionName);
            // Definitions are matched only by name. One present on both sides is left unchanged
            // even if its contents differ; only missing ones are added and extra ones deleted.
            if (pd == null) {
                xpdlDataService.saveProcessDefinition(basePd.generateSnapshot());
            } else {
                clientMap.remove(processDefinitionName);
            }
        }
        for (ProcessDefinition pd : clientMap.values()) {
            try{
                xpdlDataService.deleteProcessDefinition(pd);
            } catch (Exception e){
                log.error("Nie udało się usunąć definicji procesu", e);
            }
        }
    }

    private void synchronizeNextXpdlVersions() {
        Map<String, NextXpdlVersion> baseMap = syncData.getNextXpdlVersionsMap();
        Map<String, NextXpdlVersion> clientMap = clientXpdlData.getNextXpdlVersionsMap();
        for (String packageId : baseMap.keySet()) {
            NextXpdlVersion nxv = clientMap.get(packageId);
            NextXpdlVersion baseNxv = baseMap.get(packageId);
            if (nxv == null) {
                xpdlDataService.saveNextXpdlVersion(baseMap.get(packageId).generateSnapshot());
            } else {
                // When both sides have the package, the client row is updated in place to the base
                // value. For example, a base next version of 5 against a client's 3 sets and saves
                // 5.
                if (!nxv.getNextVersion().equals(baseNxv.getNextVersion())) {
                    nxv.setNextVersion(baseNxv.getNextVersion());
                    xpdlDataService.saveNextXpdlVersion(nxv);
                }
                clientMap.remove(packageId);
            }
        }
        for (NextXpdlVersion nxv : clientMap.values()) {
            xpdlDataService.deleteNextXpdlVersion(nxv);
        }
    }

    private void synchronizeXpdlCounters() {
        Map<String, XpdlCounter> baseMap = syncData.getXpdlCountersMap();
        Map<String, XpdlCounter> clientMap = clientXpdlData.getXpdlCountersMap();

        for (String counterName : baseMap.keySet()) {
            XpdlCounter counter = clientMap.get(counterName);
            XpdlCounter baseCounter = baseMap.get(counterName);

            if (counter == null) {
                xpdlDataService.saveXpdlCounter(baseMap.get(counterName).generateSnapshot());
            } else {
                // A differing number is copied onto the client's own counter, which is then saved
                // instead of a new snapshot.
                if (counter.getNumber() != baseCounter.getNumber()) {
                    counter.setNumber(baseCounter.getNumber());
                    xpdlDataService.saveXpdlCounter(counter);
                }
                clientMap.remove(counterName);
            }
        }
        for (XpdlCounter counter : clientMap.values()) {
            xpdlDataService.deleteXpdlCounter(counter);
        }
    }

    /**
     * Bulk copies for a new client each save the snapshot produced by generateSnapshot instead of
     * the base entity itself, as the diff paths do for missing rows.
     */
    private void syncAllXpdls() {
        for (Xpdl xpdl : syncData.getXpdls()) {
            xpdlDataService.saveXpdl(xpdl.generateSnapshot());
        }
    }

    private void syncAllXpdlHistories() {
        for (XpdlHistory xpdlHistory : syncData.getXpdlHistories()) {
            xpdlDataService.saveXpdlHistory(xpdlHistory.generateSnapshot());
        }
    }

    private void syncAllNextXpdlVersions() {
        for (NextXpdlVersion baseNextVersion : syncData.getNextXpdlVersions()) {
            xpdlDataService.saveNextXpdlVersion(baseNextVersion.generateSnapshot());
        }
    }

    private void syncAllProcessDefinitions() {
        for (ProcessDefinition basePd : syncData.getProcessDefinitions()) {
            xpdlDataService.saveProcessDefinition(basePd.generateSnapshot());
        }
    }

    private void syncAllXpdlCounters() {
        for (XpdlCounter xpdlCounter : syncData.getXpdlCounters()) {
            xpdlDataService.saveXpdlCounter(xpdlCounter.generateSnapshot());
        }
    }

}
