package com.valdador.pwfl.indexer.workflow.activity.model;

import com.valdador.pwfl.indexer.client.model.ElasticDocumentModel;
import com.valdador.pwfl.indexer.client.util.ElasticUtils;
import com.valdador.pwfl.indexer.model.AbstractDocument;
import com.valdador.pwfl.indexer.model.AbstractDocumentModel;
import com.valdador.pwfl.indexer.model.IndexPrefix;
import com.valdador.pwfl.indexer.workflow.process.model.ProcessDetails;
import com.valdador.pwfl.indexer.workflow.variable.model.ValueModel;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class ActivityModel extends AbstractDocumentModel implements AbstractDocument {

    ProcessDetails processDetails;

    Map<String, ValueModel> headerVariables;

    Map<String, List<ValueModel>> variableSetVariables;

    ActivityDetails activityDetails;


    /**
     * Lombok puts the builder on this constructor, so the builder also takes indexingId, which
     * goes to the superclass.
     */
    @Builder
    public ActivityModel(String indexingId,
                         ProcessDetails processDetails,
                         Map<String, ValueModel> headerVariables,
                         Map<String, List<ValueModel>> variableSetVariables,
                         ActivityDetails activityDetails) {
        super(indexingId);
        this.processDetails = processDetails;
        this.headerVariables = headerVariables;
        this.variableSetVariables = variableSetVariables;
        this.activityDetails = activityDetails;
    }

    @Override
    public ElasticDocumentModel toDocument() {
        // Needs non-null activityDetails and processDetails. The index name joins the ACTIVITY
        // prefix with the package id, process definition id and activity definition id, so each
        // activity definition gets its own index. The model itself is stored as the document body.
        return ElasticDocumentModel.builder()
                .id(this.activityDetails.getActivityId())
                .index(ElasticUtils.buildIndexName(IndexPrefix.ACTIVITY, this.getProcessDetails().getPackageId(), this.getProcessDetails().getProcessDefId(), this.getActivityDetails().getActivityDefId()))
                .document(this)
                .documentVersion(this.activityDetails.getVersion())
                .build();
    }

}
