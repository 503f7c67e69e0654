/*
 * Handles both service calls the same way: it resolves contRep to a document class, queues a
 * SyncIndexesTask or MarkAsDeletedTask on a shared thread pool, and returns at once with a Polish
 * status message. The actual index updates run later on a pool thread, so a true response only
 * means the task was queued.
 */
package com.valdador.client.integration.sap;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.enhydra.shark.Shark;

public class SAPContentServerServiceImpl implements SAPContentServerService {
    
    /**
     * Pool of ten threads shared by all instances. Its queue is unbounded, so execute does not
     * block or refuse work for lack of room, and surplus tasks wait until a thread is free.
     */
    private static final Executor EXECUTOR = new ThreadPoolExecutor(10, 10, 0L,
                                                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    @Override
    public SAPContentServerServiceResponse syncIndexes(
            SAPContentServerServiceCredentials creds, String contRep,
            SyncIndexesRequest[] requests) {
        DocumentClass repository = getRepository(contRep); 
        if (repository != null) {
            executeSyncIndexesTask(repository, requests);
            // Built right after queueing, so an error raised inside the task never reaches this
            // response.
            return new SAPContentServerServiceResponse(true, "Rozpoczeto "
                    + "synchronizacje indeksow dokumentow w repozytorium " + contRep + ".");
        }
        return new SAPContentServerServiceResponse(false, "Nie znaleziono repozytorium "
                + contRep + ".");
    }
    
    /**
     * contRep is passed as the default to getProperty, so it is used only when
     * PLUSWORKFLOW_REPOSITORY is not set. When the property is set, every contRep resolves to that
     * one class name. A null result from the document class service leads the callers to their
     * failure response.
     */
    private DocumentClass getRepository(final String contRep) {
        String documentClassName = Shark
                .getInstance()
                .getProperties()
                .getProperty("PLUSWORKFLOW_REPOSITORY",
                contRep);
        DocumentClassService documentClassService = ServiceFactory
                .getDocumentClassService();
        return documentClassService.getDocumentClass(documentClassName,
                new String[0]);
    }
    
    private void executeSyncIndexesTask(DocumentClass repository, SyncIndexesRequest[] requests) {
        SyncIndexesTask task = new SyncIndexesTask(repository, requests);
        EXECUTOR.execute(task);
    }
    
    @Override    
    public SAPContentServerServiceResponse markAsRemoved(
            SAPContentServerServiceCredentials creds, String contRep,
            String[] docIds) {
        DocumentClass repository = getRepository(contRep); 
        if (repository != null) {
            executeMaskAsDeletedTask(repository, docIds);
            return new SAPContentServerServiceResponse(true, "Rozpoczeto "
                    + "oznazanie dokumentow jako usuniete w repozytorium "
                    + contRep + ".");
        }
        return new SAPContentServerServiceResponse(false, "Nie znaleziono repozytorium "
                + contRep + ".");
    }
    
    private void executeMaskAsDeletedTask(DocumentClass repository, String[] docIds) {
        MarkAsDeletedTask task = new MarkAsDeletedTask(repository, docIds);
        EXECUTOR.execute(task);
    }
    
}
