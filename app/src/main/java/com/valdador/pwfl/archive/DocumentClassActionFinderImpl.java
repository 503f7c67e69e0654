/*
 * Answers read-only queries for document class actions through DocumentClassActionDao, each in its
 * own read-only transaction. Every list it returns is sorted by id. An event type is matched by
 * comparing an action's source with the source name that DocumentClassAction gives for that event.
 */
package com.valdador.pwfl.archive;

import com.talrarex.util.documents.DocumentEventTypes;
import com.valdador.pwfl.util.BaseFinderImpl;
import com.valdador.pwfl.workflow.process.ProcessDocumentClass;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Property;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * The actions of document classes, looked up by class and by the event (its source name) they
 * run on.
 */
@Repository
public class DocumentClassActionFinderImpl extends BaseFinderImpl<DocumentClassAction, Long, DocumentClassActionDao>
		implements DocumentClassActionFinder {

	/**
	 * The constructor injects the DAO into the dao field inherited from BaseFinderImpl.
	 */
	@Autowired
	public DocumentClassActionFinderImpl(DocumentClassActionDao dao) {
		this.dao = dao;
	}

	@Override
	@Transactional(readOnly = true)
	public List<DocumentClassAction> findByType(Long documentClassId, DocumentEventTypes eventType) {
		return dao.findByCriteria(DetachedCriteria.forClass(DocumentClassAction.class)
				.add(Restrictions.eq("documentClass.id", documentClassId))
				.add(Restrictions.eq("source", new DocumentClassAction().getSourceName(eventType))).addOrder(Order.asc("id")));
	}

	@Override
	@Transactional(readOnly = true)
	public List<DocumentClassAction> findByDocumentClass(Long documentClassId) {
		// The DAO sorts the actions by id and fetches no associations.
		return dao.findByDocumentClass(documentClassId);
	}

	@Override
	@Transactional(readOnly = true)
	public List<DocumentClassAction> findByDocumentClass(Long documentClassId, String... fields) {
		return dao.findByDocumentClass(documentClassId, fields);
	}

	/** The actions for the event of the document classes attached to the process definition. */
	@Override
	@Transactional(readOnly = true)
	public List<DocumentClassAction> findDocumentClassActionByProcessDefId(String processDefId,
			DocumentEventTypes documentEventType) {
		// The subquery selects the ids of the document classes linked to the process definition,
		// and the outer query keeps the actions whose class is among them and whose source fits
		// the event, all in one query; a process with no linked classes gives an empty list.
		DetachedCriteria classes = DetachedCriteria.forClass(ProcessDocumentClass.class)
				.add(Restrictions.eq("processDefId", processDefId)).setProjection(Projections.property("docclass.id"));
		return dao.findByCriteria(DetachedCriteria.forClass(DocumentClassAction.class)
				.add(Property.forName("documentClass.id").in(classes))
				.add(Restrictions.eq("source", new DocumentClassAction().getSourceName(documentEventType))).addOrder(Order.asc("id")));
	}
}
