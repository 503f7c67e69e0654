/*
 * Carries one document together with its target index and id for ElasticClient; Lombok adds a
 * builder and constructors, and the getters are written by hand.
 */
package com.valdador.pwfl.indexer.client.model;

import com.valdador.pwfl.indexer.model.AbstractDocumentModel;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ElasticDocumentModel {

    String id;
    String index;
    Long documentVersion;
    AbstractDocumentModel document;

    public String getId() {
        return id;
    }

    public String getIndex() {
        return index;
    }

    public Long getDocumentVersion() {
        return documentVersion;
    }

    public AbstractDocumentModel getDocument() {
        return document;
    }
}
