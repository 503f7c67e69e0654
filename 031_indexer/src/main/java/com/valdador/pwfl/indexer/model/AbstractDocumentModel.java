package com.valdador.pwfl.indexer.model;

import java.beans.ConstructorProperties;

/**
 * Abstract class that provide extended information about document state
 */
public abstract class AbstractDocumentModel {

  String indexingId;

  /**
   * Exposed so indexed models can be matched by the run that wrote them.
   */
  public String getIndexingId() {
    return indexingId;
  }

  /**
   * Lets bean-aware deserializers bind the indexingId property to this constructor argument.
   */
  @ConstructorProperties({"indexingId"})
  public AbstractDocumentModel(String indexingId) {
    this.indexingId = indexingId;
  }

  public AbstractDocumentModel() {
  }
}
