/*
 * Reads document class indexes through the DAO and adds locale translations. Unpaged lookups go to
 * the DAO. The counted lookup restricts a fresh criteria to one class and sorts by the property
 * that sorter derives. The locale overload runs the counted lookup and then fills each returned
 * index's translated name and description from the current Hibernate session. Translation lists
 * are loaded by a per-locale criteria, which joins the translated entity when no fields are named.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.translation.ConfigElementTranslations;
import com.valdador.pwfl.translation.configElements.DocumentClassIndexTranslation;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.BaseFinderImpl;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.FetchMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * The indexes of document classes. The paged lookups take the property to sort by where the
 * interface names a filter: their callers pass the sort column there (orderId by default).
 */
@Repository
public class DocumentClassIndexFinderImpl extends BaseFinderImpl<DocumentClassIndex, Long, DocumentClassIndexDao>
		implements DocumentClassIndexFinder {

	/**
	 * The current session reads the translations, within the transaction that the method
	 * annotations open.
	 */
	@Autowired
	private SessionFactory sessionFactory;

	@Autowired
	public DocumentClassIndexFinderImpl(DocumentClassIndexDao dao) {
		// Stored in the inherited dao field used by getCountedResult and the delegating lookups.
		this.dao = dao;
	}

	/**
	 * Each call builds a new criteria, because orders added to a DetachedCriteria stay on it.
	 */
	private static DetachedCriteria ofClass(Long documentClassId) {
		return DetachedCriteria.forClass(DocumentClassIndex.class).add(Restrictions.eq("documentClass.id", documentClassId));
	}

	@Override
	@Transactional(readOnly = true)
	public List<DocumentClassIndex> findByDocumentClass(Long documentClassId) {
		return dao.findByDocumentClassId(documentClassId);
	}

	@Override
	@Transactional(readOnly = true)
	public List<DocumentClassIndex> findByDocumentClass(Long documentClassId, Sorter sorter) {
		DetachedCriteria dc = ofClass(documentClassId);
		// Without a sorter or property no order is added, so the rows come in the database's
		// order.
		if (sorter != null && sorter.getProperty() != null) {
			dc.addOrder(sorter.getDirection() == SortDirection.DESC ? Order.desc(sorter.getProperty()) : Order.asc(sorter.getProperty()));
		}
		return dao.findByCriteria(dc);
	}

	@Override
	@Transactional(readOnly = true)
	public CountedResult<DocumentClassIndex> findByDocumentClass(Long documentClassId, Integer start, Integer limit,
			String filter, SortDirection sortDirection) {
		// The filter argument is used as the sort property.
		return getCountedResult(ofClass(documentClassId), sorter(filter, sortDirection), start, limit);
	}

	/** As the lookup above, with the names and descriptions translated to the locale where a translation exists. */
	@Override
	@Transactional(readOnly = true)
	public CountedResult<DocumentClassIndex> findByDocumentClass(Long documentClassId, Locale locale, Integer start,
			Integer limit, String filter, SortDirection sortDirection) {
		CountedResult<DocumentClassIndex> result = findByDocumentClass(documentClassId, start, limit, filter, sortDirection);
		Session session = sessionFactory.getCurrentSession();
		for (DocumentClassIndex index : result.getData()) {
			// Each returned index costs two translation lookups, one for the name and one for the
			// description.
			index.setTranslatedName(ConfigElementTranslations.translate(session, DocumentClassIndexTranslation.class, index.getId(),
					TranslatedFieldType.NAME, locale, () -> index));
			index.setTranslatedDescription(ConfigElementTranslations.translate(session, DocumentClassIndexTranslation.class, index.getId(),
					TranslatedFieldType.DESCRIPTION, locale, () -> index));
		}
		return result;
	}

	/** A translated column sorts by the column it translates. */
	static Sorter sorter(String property, SortDirection direction) {
		// A blank property gives no sorter at all.
		if (StringUtils.isBlank(property)) {
			return null;
		}
		// For example, "translatedName" becomes "Name" and then "name", "OrderId" becomes
		// "orderId", and "orderId" stays as it is.
		return new Sorter(StringUtils.uncapitalize(StringUtils.removeStart(property, "translated")), direction);
	}

	@Override
	@Transactional(readOnly = true)
	public DocumentClassIndex findById(Long indexId) {
		return dao.get(indexId);
	}

	@Override
	@Transactional(readOnly = true)
	public DocumentClassIndex findById(Long indexId, String... fields) {
		return dao.get(indexId, fields);
	}

	/** With field names only those fields are loaded into the translations. */
	@Override
	@Transactional(readOnly = true)
	@SuppressWarnings("unchecked")
	public List<DocumentClassIndexTranslation> findDocumentClassIndexTranslationsForLocale(Locale locale, String... fields) {
		DetachedCriteria dc = ConfigElementTranslations.forLocale(DocumentClassIndexTranslation.class, locale, fields);
		// With no field names the whole translations are loaded, with the translated entity
		// fetched in the same query.
		if (fields.length == 0) {
			dc.setFetchMode(DocumentClassIndexTranslation.JOIN_TRANSLATED_ENTITY, FetchMode.JOIN);
		}
		return dc.getExecutableCriteria(sessionFactory.getCurrentSession()).list();
	}
}
