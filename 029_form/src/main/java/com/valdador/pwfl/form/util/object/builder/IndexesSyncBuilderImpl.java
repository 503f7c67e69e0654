/*
 * Reads which document indexes are filled from process variables when a document of a given class
 * appears in a process. The class's actions for the NEW_DOCUMENT_IN_PROCESS event are fetched, and
 * only those that rewrite indexes from process to document and have a non-blank second value are
 * kept. That value is split on '&' into indexId=variableId pairs, and each pair becomes an
 * IndexSync collected into a set.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.talrarex.util.documents.DocumentEventTypes;
import com.talrarex.util.documents.handlers.DocumentHandlerTypes;
import com.valdador.pwfl.archive.DocumentClassAction;
import com.valdador.pwfl.archive.DocumentClassActionFinder;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.IndexSync;
import com.valdador.pwfl.util.FinderFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Builder("indexesSyncBuilder")
public class IndexesSyncBuilderImpl implements IndexesSyncBuilder {

    @Override
    public Set<IndexSync> build(Long documentClassId) {
        Set<IndexSync> indexesSync = new HashSet<>();
        // With no matching actions, an empty set is returned.
        List<DocumentClassAction> actions = getNewDocumentInProcessActions(documentClassId);
        if (CollectionUtils.isNotEmpty(actions)) {
            for (DocumentClassAction action : actions) {
                if (isCorrectSyncAction(action)) {
                    String syncChain = action.getValue2();
                    // For example, "12=varA&15=varB" yields two entries: index 12 from varA and
                    // index 15 from varB.
                    String[] syncChainSplit = syncChain.split("&");
                    for (String syncConfig: syncChainSplit) {
                        // Pieces with nothing after '=', such as "12" or "12=", are skipped
                        // because split drops trailing empty parts.
                        if (isCorrectSyncConfig(syncConfig)) {
                            indexesSync.add(build(syncConfig));
                        }
                    }
                }
            }
        }
        return indexesSync;
    }

    private List<DocumentClassAction> getNewDocumentInProcessActions(Long documentClassId) {
        DocumentClassActionFinder documentClassActionService = FinderFactory.getDocumentClassActionFinder();
        return documentClassActionService.findByType(documentClassId, DocumentEventTypes.NEW_DOCUMENT_IN_PROCESS);
    }

    private boolean isCorrectSyncAction(DocumentClassAction action) {
        return action.getHandlerType().equals(DocumentHandlerTypes.REWRITE_IDX_FROM_PROCESS_TO_DOC) && StringUtils.isNotBlank(action.getValue2());
    }

    private boolean isCorrectSyncConfig(String syncConfig) {
        String[] syncConfigSplit = syncConfig.split("=");
        return syncConfigSplit.length > 1;
    }

    @Override
    public IndexSync build(String syncConfig) {
        // Only the first two '='-separated parts are used; the index id must parse as a long, or
        // Long.valueOf throws NumberFormatException.
        String[] syncConfigSplit = syncConfig.split("=");
        String indexId = syncConfigSplit[0];
        String variableId = syncConfigSplit[1];
        IndexSync indexSync = new IndexSync();
        indexSync.setIndexId(Long.valueOf(indexId));
        indexSync.setVariableId(variableId);
        return indexSync;
    }
}
