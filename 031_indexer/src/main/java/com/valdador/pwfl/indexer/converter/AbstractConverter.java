/*
 * Contract for turning an entity of type E into a document of type M.
 */
package com.valdador.pwfl.indexer.converter;

import com.valdador.pwfl.indexer.model.AbstractDocument;

public interface AbstractConverter<E, M extends AbstractDocument> {

    M convert(E entity);

    M convert(E entity, String contentFieldName);

}
