/*
 * Looks up and saves document templates, either by name alone or within one process definition.
 * All the process-scoped queries start from one criteria that matches the processId property, then
 * add a name filter, an ordering, paging or a count. Generic editing comes from
 * EditableServiceImpl, and the constructor fills its dao field. Reads run in read-only
 * transactions; add and update run in writable ones.
 */
package com.valdador.pwfl.archive;

import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.EditableServiceImpl;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Document templates (pm_documenttemplates): a named template file, assigned to a process
 * definition.
 */
@Service("documentTemplateService")
public class DocumentTemplateServiceImpl extends EditableServiceImpl<DocumentTemplateTable, Long, DocumentTemplateDao>
		implements DocumentTemplateService {

	@Autowired
	public DocumentTemplateServiceImpl(DocumentTemplateDao dao) {
		// Every query below reads the inherited dao field, so it is assigned in the constructor.
		this.dao = dao;
	}

	private static DetachedCriteria forProcess(String procDefId) {
		// Shared base of every process-scoped query. Each call builds a new criteria, so callers
		// can add to it without affecting other queries.
		return DetachedCriteria.forClass(DocumentTemplateTable.class).add(Restrictions.eq("processId", procDefId));
	}

	@Override
	@Transactional(readOnly = true)
	public DocumentTemplateTable getByName(String name, String... fields) {
		// Not limited to a process, unlike getByNameAndProcess. The fields are passed on to
		// getByField as given.
		return dao.getByField("templateName", name, fields);
	}

	@Override
	@Transactional(readOnly = true)
	public DocumentTemplateTable getByNameAndProcess(String name, String processDefId, String... fields) {
		DetachedCriteria dc = forProcess(processDefId).add(Restrictions.eq("templateName", name));
		for (String field : fields) {
			// Each named association is loaded in the same query by a join, so it can be read
			// after the read-only transaction has ended.
			dc.setFetchMode(field, org.hibernate.FetchMode.JOIN);
		}
		return dao.findOne(dc);
	}

	@Override
	@Transactional(readOnly = true)
	public List<DocumentTemplateTable> getAllDocumentTemplatesForProcess(String procDefId) {
		// Sorted by template name, ascending.
		return dao.findByCriteria(forProcess(procDefId).addOrder(Order.asc("templateName")));
	}

	/** Sorted by the given property, ascending unless the direction is DESC. */
	@Override
	@Transactional(readOnly = true)
	public List<DocumentTemplateTable> getDocumentTemplatesForProcess(String procDefId, int start, int limit, String sortField,
			SortDirection sortDirection) {
		// sortField is used directly as a property name in Order, so it must name a property of
		// DocumentTemplateTable. Any direction other than DESC, including null, sorts ascending.
		// start and limit page through the sorted rows.
		return dao.findByCriteria(forProcess(procDefId)
				.addOrder(sortDirection == SortDirection.DESC ? Order.desc(sortField) : Order.asc(sortField)), start, limit);
	}

	@Override
	@Transactional(readOnly = true)
	public long getDocumentTemplatesCountForProcess(String procDefId) {
		// Counts the same rows the paged query pages through, without ordering them.
		return dao.countByCriteria(forProcess(procDefId));
	}

	@Override
	@Transactional
	public Long addDocumentTemplate(DocumentTemplateTable template) {
		// Returns the id that save generated.
		return dao.save(template);
	}

	@Override
	@Transactional
	public void updateDocumentTemplate(DocumentTemplateTable template) {
		dao.merge(template);
	}
}
