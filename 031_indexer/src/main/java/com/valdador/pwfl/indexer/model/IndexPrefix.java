package com.valdador.pwfl.indexer.model;

import java.beans.ConstructorProperties;

/**
 * Enum representing index prefix used in elastic indices
 */
public enum IndexPrefix {

  ACTIVITY("activity"),
  PROCESS("process");

  /**
   * Searches and deletes append "*" to this to match every index with it.
   */
  private final String name;

  @ConstructorProperties({"name"})
  IndexPrefix(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
