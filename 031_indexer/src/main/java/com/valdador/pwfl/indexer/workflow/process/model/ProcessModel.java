package com.valdador.pwfl.indexer.workflow.process.model;

import com.valdador.pwfl.indexer.client.model.ElasticDocumentModel;
import com.valdador.pwfl.indexer.client.util.ElasticUtils;
import com.valdador.pwfl.indexer.model.AbstractDocument;
import com.valdador.pwfl.indexer.model.AbstractDocumentModel;
import com.valdador.pwfl.indexer.model.IndexPrefix;
import com.valdador.pwfl.indexer.workflow.variable.model.ValueModel;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * Model for indexing specific process to Elasticsearch
 *
 */
@AllArgsConstructor
@Getter
@Setter
public class ProcessModel extends AbstractDocumentModel implements AbstractDocument {

    /**
     * Basic process details like process id, package id, definition id and version
     */
    ProcessDetails processDetails;

    /**
     * Variables belonging to process header
     */
    Map<String, ValueModel> headerVariables;

    /**
     * Variables aggregated to groups
     */
    Map<String, List<ValueModel>> variableSetVariables;

    @Builder
    public ProcessModel(String indexingId, ProcessDetails processDetails, Map<String, ValueModel> headerVariables,
            Map<String, List<ValueModel>> variableSetVariables) {
        super(indexingId);
        this.processDetails = processDetails;
        this.headerVariables = headerVariables;
        this.variableSetVariables = variableSetVariables;
    }

    @Override
    public ElasticDocumentModel toDocument() {
        // Processes of one definition share an index, so the process id alone keys a process
        // within it; the model itself, including both variable maps, is stored as the document
        // body.
        return ElasticDocumentModel.builder()
                .id(processDetails.getProcessId())
                .index(ElasticUtils.buildIndexName(
                        IndexPrefix.PROCESS,
                        this.getProcessDetails().getPackageId(),
                        this.getProcessDetails().getProcessDefId()
                ))
                .document(this)
                .documentVersion(this.getProcessDetails().getVersion())
                .build();
    }
}
