/*
 * Saves a workflow process's current variables to the database. synchronize runs all of its steps
 * inside one Shark transaction from SharkTransactionTemplate. It finds the process by id, copies
 * the process context into a map, resolves the process's package, and hands all of these to
 * CoreTools.SaveVariableValuesToDB.
 */
package com.valdador.pwfl.util;

import com.talrarex.util.CoreTools;
import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.transaction.support.SharkTransactionCallbackWithoutResult;
import com.valdador.pwfl.transaction.support.SharkTransactionTemplate;
import com.valdador.pwfl.workflow.rodo.service.PmIdxSynchronizationAdapter;

import java.util.HashMap;

import lombok.extern.slf4j.Slf4j;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;

@Service
@Slf4j
public class PmIdxSynchronizationAdapterImpl implements PmIdxSynchronizationAdapter {

    @Override
    public void synchronize(final String processId) {
        try {
            SharkTransactionTemplate sharkTransactionTemplate = new SharkTransactionTemplate();
            // The transaction handle t is passed to every lookup and to the save, so they all
            // share one transaction.
            sharkTransactionTemplate.execute(new SharkTransactionCallbackWithoutResult() {
                @Override
                public void doInSharkTransactionWithoutResult(SharkTransaction t, TransactionStatus ts) throws Exception {
                    log.info("sProcessId :" + processId);
                    WfProcess wfp = SharkUtils.getExecutionAdministration().getProcess(t, processId);
                    // A new map is filled with the context's entries. When no process is found,
                    // the map stays empty.
                    HashMap<String, Object> hmProcContext = new HashMap<>();
                    if(wfp!=null){
                        HashMap hmActivityContext = (HashMap<String, Object>) SharkFunctions.GetProcessContext(t, wfp);
                        hmProcContext.putAll(hmActivityContext);
                    }
                    // The package is resolved from the same process object that the context was
                    // read from.
                    org.enhydra.shark.xpdl.elements.Package pkg = SharkFunctions.getPackageManager().getPackageByWfProcess(t, wfp);
                    CoreTools.SaveVariableValuesToDB(t, pkg, wfp, hmProcContext);
                }
            });
        } catch (Throwable t) {
            throw t;
        }
    }

}
