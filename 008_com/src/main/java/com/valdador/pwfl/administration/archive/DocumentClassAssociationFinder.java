/*
 * Read-side lookup for document class associations, keyed by their Long id.
 */
package com.valdador.pwfl.administration.archive;

import com.valdador.pwfl.support.BaseFinder;

public interface DocumentClassAssociationFinder extends BaseFinder<DocumentClassAssociation, Long>{
}
