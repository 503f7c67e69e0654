/*
 * Indexing priority levels, each with an int value read through the Lombok getter.
 */
package com.valdador.pwfl.workflow.indexer;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum ElasticIndexingPriority {
    
    NORMAL(100),
    LOW(200);
    
    @Getter
    private final int priority;
}
