package com.valdador.pwfl.indexer.model;

import com.valdador.pwfl.indexer.client.model.ElasticDocumentModel;

/**
 * A document of the index: it names its index, its id and its content.
 */
public interface AbstractDocument {

	ElasticDocumentModel toDocument();
}
