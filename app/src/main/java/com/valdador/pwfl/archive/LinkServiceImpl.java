/*
 * Manages links, their ordered indexes, the connections tying a link index to an index of a
 * document class, and per-locale translations of links and indexes. The work goes through three
 * DAOs and the transaction's current Hibernate session. Queries run in read-only transactions.
 * Several writes only change entities the DAOs loaded, so their changes are flushed when the
 * transaction commits rather than saved explicitly. New connections take session references by id
 * instead of loaded entities.
 */
package com.valdador.pwfl.archive;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.archive.exception.LinkAlreadyExistsException;
import com.valdador.pwfl.archive.exception.LinkNotFoundException;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.translation.ConfigElementTranslations;
import com.valdador.pwfl.translation.configElements.LinkIndexTranslation;
import com.valdador.pwfl.translation.configElements.LinkTranslation;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.BaseFinderImpl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.hibernate.FetchMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Links (document sets): named sets of link indexes, each connected to indexes of document
 * classes, so that documents of several classes with the same index values are shown together.
 * Protections of links are rights of the rights tree (system.archive.links.id), which holds no
 * rights in this build: none are listed and none can be added or removed.
 */
@Service("linkService")
public class LinkServiceImpl extends BaseFinderImpl<Link, Long, LinkDao> implements LinkService {

	/**
	 * Message of the exception thrown by the methods that would add or remove protections.
	 */
	private static final String NO_RIGHTS_STORAGE = "Rights have no storage in this build";

	@Autowired
	private LinkIndexDao linkIndexDao;

	@Autowired
	private LinkConnectionDao linkConnectionDao;

	/**
	 * Used only through session(), for work the DAOs do not offer.
	 */
	@Autowired
	private SessionFactory sessionFactory;

	@Autowired
	public LinkServiceImpl(LinkDao dao) {
		// Sets the DAO inherited from BaseFinderImpl, which the link queries below use.
		this.dao = dao;
	}

	private Session session() {
		// Returns the session bound to the running transaction; every caller here is a
		// transactional method.
		return sessionFactory.getCurrentSession();
	}

	/**
	 * Each named association is fetched by join in the same query; with no joins, the criteria are
	 * plain.
	 */
	private static DetachedCriteria connections(String... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(LinkConnection.class);
		for (String join : joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		return dc;
	}

	/** The links the user (its callers pass the user name) has rights to, by name. */
	@Override
	@Transactional(readOnly = true)
	public List<Link> getLinks(String userName) {
		// The query sorts by name and the filter keeps that order, making one rights check per
		// link.
		return dao.findByCriteria(DetachedCriteria.forClass(Link.class).addOrder(Order.asc("name"))).stream()
				.filter(link -> hasRightsToLink(userName, link)).collect(Collectors.toList());
	}

	@Override
	public boolean hasRightsToLink(String userId, Link link) {
		// The right's path is built from the link's id, and any answer other than NO_RIGHT counts
		// as access.
		return Authorization.CheckRight(RightTreeBuilder.builder().system().archive().links().custom(link.getId()).build(), userId,
				false) != Authorization.NO_RIGHT;
	}

	@Override
	@Transactional
	public void deleteLinkIndex(Long linkIndexId) {
		// An unknown id is a no-op.
		LinkIndex index = linkIndexDao.get(linkIndexId);
		if (index != null) {
			linkIndexDao.delete(index);
		}
	}

	@Override
	public List<LinkProtection> getLinkProtections(Long linkId) {
		// A new, empty list on each call.
		return new ArrayList<>();
	}

	@Override
	public void addLinkProtection(Long linkId, LinkProtection linkProtection) {
		throw new UnsupportedOperationException(NO_RIGHTS_STORAGE);
	}

	@Override
	public void deleteLinkProtection(Long linkId, String userName, Boolean isGroup) {
		throw new UnsupportedOperationException(NO_RIGHTS_STORAGE);
	}

	/** Removes the link with its indexes, connections and translations. */
	@Override
	@Transactional
	public void deleteLink(Long linkId) {
		Link link = dao.get(linkId);
		// An unknown id fails with LinkNotFoundException carrying a localized message.
		if (link == null) {
			throw new LinkNotFoundException(MessageHelper.getMessage("Zestaw_dokumentow_nie_istnieje"));
		}
		dao.delete(link);
	}

	/** Removes one connection (its callers pass the connection id). */
	@Override
	@Transactional
	public void deleteLinkConnection(Long connectionId) {
		LinkConnection connection = linkConnectionDao.get(connectionId);
		// An unknown id is a no-op.
		if (connection != null) {
			linkConnectionDao.delete(connection);
		}
	}

	/** The second argument is the document class; returns the ids of the removed connections. */
	@Override
	@Transactional
	public List<Long> deleteLinkAssociationsForDocumentClass(Long linkId, Long documentClassId) {
		List<Long> ids = new ArrayList<>();
		for (LinkConnection connection : getConnectionsBetweenLinkAndDocumentClass(linkId, documentClassId)) {
			// Each id is taken before its connection is deleted, so the result lists exactly the
			// removed ones.
			ids.add(connection.getId());
			linkConnectionDao.delete(connection);
		}
		return ids;
	}

	@Override
	@Transactional(readOnly = true)
	public List<LinkConnection> getLinkConnectionsForLink(Long linkId, String... joins) {
		return linkConnectionDao.findByProperty("link.id", linkId, null, null, joins);
	}

	@Override
	@Transactional(readOnly = true)
	public List<LinkConnection> getLinkConnectionsForLinkIndex(Long linkIndexId, String... joins) {
		return linkConnectionDao.findByProperty("linkIndex.id", linkIndexId, null, null, joins);
	}

	@Override
	@Transactional(readOnly = true)
	public List<LinkConnection> getLinkConnectionsForDocClassIndex(Long documentClassIndexId, String... joins) {
		return linkConnectionDao.getLinkConnectionsForDocClassIndex(documentClassIndexId, joins);
	}

	@Override
	@Transactional(readOnly = true)
	public List<LinkConnection> getConnectionsBetweenLinkAndDocumentClass(Long linkId, Long documentClassId, String... joins) {
		// Both restrictions must hold: the connection belongs to this link and to this document
		// class.
		return linkConnectionDao.findByCriteria(connections(joins).add(Restrictions.eq("link.id", linkId))
				.add(Restrictions.eq("documentClass.id", documentClassId)));
	}

	@Override
	@Transactional(readOnly = true)
	public Link getLink(Long linkId, String... joins) {
		return dao.get(linkId, joins);
	}

	@Override
	@Transactional(readOnly = true)
	public Link getByName(String name, String... joins) {
		return dao.getByField("name", name, joins);
	}

	@Override
	@Transactional(readOnly = true)
	public LinkIndex getLinkIndex(Long linkIndexId, String... joins) {
		return linkIndexDao.get(linkIndexId, joins);
	}

	@Override
	@Transactional(readOnly = true)
	public Optional<LinkIndex> getLinkIndexByName(Long linkId, String name) {
		// name must not be null, as equals is called on it; indexes with a null name never match.
		return linkIndexDao.findByLinkId(linkId).stream().filter(index -> name.equals(index.getName())).findFirst();
	}

	@Override
	@Transactional(readOnly = true)
	public List<LinkIndex> getAllLinkIndices() {
		return linkIndexDao.getAll();
	}

	@Override
	@Transactional(readOnly = true)
	public List<LinkIndex> getLinkIndicesForLink(Long linkId) {
		return linkIndexDao.findByLinkId(linkId);
	}

	/** A new index comes last in its link. */
	@Override
	@Transactional
	public Long addLinkIndex(LinkIndex newIndex) {
		if (newIndex.getOrder() == null) {
			// A missing order becomes the highest existing order plus one; orders 1, 2 and 5 give
			// 6, and no indexes or only null orders give 0 + 1 = 1. The link must be set. An order
			// already given is kept.
			newIndex.setOrder(linkIndexDao.findByLinkId(newIndex.getLink().getId()).stream().map(LinkIndex::getOrder)
					.filter(Objects::nonNull).max(Comparator.naturalOrder()).orElse(0L) + 1);
		}
		return linkIndexDao.save(newIndex);
	}

	/** Takes over the name, description, type and values of the given index. */
	@Override
	@Transactional
	public void updateLinkIndex(LinkIndex updatedIndex) {
		// The stored index is changed in place and flushed at commit; its link and order are not
		// touched.
		LinkIndex index = linkIndexDao.get(updatedIndex.getId());
		index.setName(updatedIndex.getName());
		index.setDescription(updatedIndex.getDescription());
		index.setType(updatedIndex.getType());
		index.setValues(updatedIndex.getValues());
	}

	@Override
	@Transactional(readOnly = true)
	public boolean existsByName(String name) {
		return dao.getByField("name", name) != null;
	}

	@Override
	@Transactional
	public long addLink(Link link) {
		// A new link has no id, so any stored link with the same name makes this throw.
		assertNameFree(link);
		return dao.save(link);
	}

	/** Takes over the name, description and icon of the given link. */
	@Override
	@Transactional
	public long changeLink(Link link) {
		// The name is checked before the link is looked up, so a taken name fails even for an
		// unknown id.
		assertNameFree(link);
		Link stored = dao.get(link.getId());
		if (stored == null) {
			throw new LinkNotFoundException(MessageHelper.getMessage("Zestaw_dokumentow_nie_istnieje"));
		}
		stored.setName(link.getName());
		stored.setDescription(link.getDescription());
		stored.setIconName(link.getIconName());
		stored.setIconColor(link.getIconColor());
		return stored.getId();
	}

	private void assertNameFree(Link link) {
		Link same = dao.getByField("name", link.getName());
		// A link keeping its own name passes because the ids match; for example, stored link 3
		// named "A" blocks link 5 from taking "A", but not link 3 itself.
		if (same != null && !same.getId().equals(link.getId())) {
			throw new LinkAlreadyExistsException(MessageHelper.getMessage("Zestaw_dokumentow_o_podanej_nazwie_juz_istnieje"));
		}
	}

	@Override
	@Transactional
	public long addLinkConnection(long linkId, long linkIndexId, long docClassId, long indexId) {
		// The four ids are wrapped as session references without loading the entities here, and
		// none of them is checked against the others.
		return linkConnectionDao.save(LinkConnection.builder().link(session().load(Link.class, linkId))
				.linkIndex(session().load(LinkIndex.class, linkIndexId)).documentClass(session().load(DocumentClass.class, docClassId))
				.documentClassIndex(session().load(DocumentClassIndex.class, indexId)).build());
	}

	/** The second argument is the document class the connections are made for (its callers pass it). */
	@Override
	@Transactional
	public List<Long> addLinkAssociations(Long linkId, Long documentClassId, List<UpsertLinkConnectionDto> upsertLinkConnectionDtos) {
		// One new connection per DTO, with ids returned in DTO order; any id a DTO carries is
		// ignored.
		return upsertLinkConnectionDtos.stream()
				.map(dto -> addLinkConnection(linkId, dto.getLinkIndexId(), documentClassId, dto.getDocumentClassIndexId()))
				.collect(Collectors.toList());
	}

	/**
	 * The connections between the link and the document class become the given ones: those given
	 * with an id are changed, those without are added and the others removed. Returns their ids.
	 */
	@Override
	@Transactional
	public List<Long> updateLinkAssociations(Long linkId, Long documentClassId, List<UpsertLinkConnectionDto> upsertLinkConnectionDtos) {
		List<Long> ids = new ArrayList<>();
		// The ids of the DTOs that point at existing connections.
		List<Long> kept = upsertLinkConnectionDtos.stream().map(UpsertLinkConnectionDto::getId).filter(Objects::nonNull)
				.collect(Collectors.toList());
		// Connections not named by any DTO are removed first. With stored connections 4, 7 and 9,
		// and DTOs carrying 7 and null, connections 4 and 9 are deleted, 7 is changed and one new
		// connection is added.
		getConnectionsBetweenLinkAndDocumentClass(linkId, documentClassId).stream().filter(c -> !kept.contains(c.getId()))
				.forEach(linkConnectionDao::delete);
		for (UpsertLinkConnectionDto dto : upsertLinkConnectionDtos) {
			if (dto.getId() == null) {
				ids.add(addLinkConnection(linkId, dto.getLinkIndexId(), documentClassId, dto.getDocumentClassIndexId()));
			} else {
				// The connection is fetched by the DTO's id as given; only its two index
				// references change, while its link and document class stay as stored.
				LinkConnection connection = linkConnectionDao.get(dto.getId());
				connection.setLinkIndex(session().load(LinkIndex.class, dto.getLinkIndexId()));
				connection.setDocumentClassIndex(session().load(DocumentClassIndex.class, dto.getDocumentClassIndexId()));
				ids.add(connection.getId());
			}
		}
		return ids;
	}

	/** The index (its caller passes the link index id) changes places with the one before it. */
	@Override
	@Transactional
	public void moveUpDocumentLinkIndex(Long linkIndexId) {
		LinkIndex index = linkIndexDao.get(linkIndexId);
		List<LinkIndex> indexes = linkIndexDao.findByLinkId(index.getLink().getId());
		// indexOf finds the index because the session returns the same managed instance that get
		// loaded.
		int position = indexes.indexOf(index);
		// The first index (0) has nothing before it, and -1 means it is not in the list; both
		// leave everything unchanged.
		if (position > 0) {
			LinkIndex previous = indexes.get(position - 1);
			// The two order values are swapped, so orders 3 and 5 become 5 and 3, flushed at
			// commit.
			Long order = previous.getOrder();
			previous.setOrder(index.getOrder());
			index.setOrder(order);
		}
	}

	@Override
	@Transactional(readOnly = true)
	public List<LinkTranslation> getTranslationsForLocale(Locale locale, String... props) {
		return translations(LinkTranslation.class, locale, props);
	}

	@Override
	@Transactional(readOnly = true)
	public List<LinkIndexTranslation> getLinkIndexTranslationsForLocale(Locale locale, String... props) {
		return translations(LinkIndexTranslation.class, locale, props);
	}

	/** With property names only those properties are loaded into the translations. */
	@SuppressWarnings("unchecked")
	private <T> List<T> translations(Class<T> type, Locale locale, String... props) {
		// The criteria from ConfigElementTranslations run on the current session; list() is
		// untyped, hence the unchecked cast.
		return ConfigElementTranslations.forLocale(type, locale, props).getExecutableCriteria(session()).list();
	}

	@Override
	@Transactional
	public void deleteLinkTranslationsForLocale(Locale locale) {
		// All properties are loaded, and each translation is deleted one by one in the same
		// session.
		getTranslationsForLocale(locale).forEach(session()::delete);
	}

	@Override
	@Transactional
	public void deleteLinkIndexTranslationsForLocale(Locale locale) {
		getLinkIndexTranslationsForLocale(locale).forEach(session()::delete);
	}

	@Override
	@Transactional
	public Long addLinkTranslation(Long linkId, LinkTranslation translation) {
		// The translation is tied to the link loaded by id before it is persisted.
		translation.setTranslatedEntity(dao.get(linkId));
		session().persist(translation);
		return translation.getId();
	}

	@Override
	@Transactional
	public Long addLinkIndexTranslation(Long linkIndexId, LinkIndexTranslation translation) {
		// The translation is tied to the link index loaded by id before it is persisted.
		translation.setTranslatedEntity(linkIndexDao.get(linkIndexId));
		session().persist(translation);
		return translation.getId();
	}

	@Override
	@Transactional
	public void updateLinkTranslation(Long translationId, String translation) {
		ConfigElementTranslations.update(session(), LinkTranslation.class, translationId, translation);
	}

	@Override
	@Transactional
	public void updateLinkIndexTranslation(Long translationId, String translation) {
		ConfigElementTranslations.update(session(), LinkIndexTranslation.class, translationId, translation);
	}

	@Override
	@Transactional
	public void deleteLinkTranslation(Long translationId) {
		ConfigElementTranslations.delete(session(), LinkTranslation.class, translationId);
	}

	@Override
	@Transactional
	public void deleteLinkIndexTranslation(Long translationId) {
		ConfigElementTranslations.delete(session(), LinkIndexTranslation.class, translationId);
	}

	@Override
	@Transactional(readOnly = true)
	public String getLinkTranslation(Long id, TranslatedFieldType fieldType) {
		// Uses the locale bound to the current thread.
		return getLinkTranslation(id, fieldType, LocaleContextHolder.getLocale());
	}

	/** The translation for the locale, or the link's own name or description when there is none. */
	@Override
	@Transactional(readOnly = true)
	public String getLinkTranslation(Long id, TranslatedFieldType fieldType, Locale locale) {
		// The link is passed as a supplier, so loading it is left to translate.
		return ConfigElementTranslations.translate(session(), LinkTranslation.class, id, fieldType, locale, () -> dao.get(id));
	}

	@Override
	@Transactional(readOnly = true)
	public String getLinkIndexTranslation(Long id, TranslatedFieldType fieldType) {
		return getLinkIndexTranslation(id, fieldType, LocaleContextHolder.getLocale());
	}

	/** The translation for the locale, or the index's own name or description when there is none. */
	@Override
	@Transactional(readOnly = true)
	public String getLinkIndexTranslation(Long id, TranslatedFieldType fieldType, Locale locale) {
		// The link index is passed as a supplier, so loading it is left to translate.
		return ConfigElementTranslations.translate(session(), LinkIndexTranslation.class, id, fieldType, locale, () -> linkIndexDao.get(id));
	}

}
