/*
 * Finder for document class associations, with the DAO injected through the constructor.
 */
package com.valdador.pwfl.administration.archive;

import com.valdador.pwfl.util.BaseFinderImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class DocumentClassAssociationFinderImpl extends BaseFinderImpl<DocumentClassAssociation, Long, DocumentClassAssociationDao>
		implements DocumentClassAssociationFinder {

	@Autowired
	public DocumentClassAssociationFinderImpl(DocumentClassAssociationDao dao) {
		// The finder methods inherited from BaseFinderImpl work through this dao field.
		this.dao = dao;
	}
}
