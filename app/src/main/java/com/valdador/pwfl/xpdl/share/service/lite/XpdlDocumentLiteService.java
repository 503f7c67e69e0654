/*
 * Stores, reads, updates, deletes and lists saved process maps through the current Hibernate
 * session, with each public method in its own Spring transaction. Map JSON arrives as text and is
 * kept as UTF-8 bytes, and reads return those bytes in a DTO. get is the shared lookup: update,
 * delete, the DTO read and the share service rely on it to turn a missing or null id into a
 * not-found exception. Listings take an optional offset and page size and return the total count
 * beside the page.
 */
package com.valdador.pwfl.xpdl.share.service.lite;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.xpdl.share.dao.lite.XpdlDocumentLiteView;
import com.valdador.pwfl.xpdl.share.dto.lite.XpdlDocumentLiteCreateDto;
import com.valdador.pwfl.xpdl.share.dto.lite.XpdlDocumentLiteDto;
import com.valdador.pwfl.xpdl.share.dto.lite.XpdlDocumentLiteUpdateDto;
import com.valdador.pwfl.xpdl.share.entity.lite.XpdlDocumentLite;
import com.valdador.pwfl.xpdl.share.exception.lite.XpdlDocumentLiteNotFoundException;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;

import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the process maps users save from the assistant, each with its owner and sharing state.
 */
@Service
public class XpdlDocumentLiteService {

    @Autowired
    private SessionFactory sessionFactory;

    @Transactional(readOnly = true)
    public XpdlDocumentLite get(Long id) {
        // A null id skips the session lookup, so both null and unknown ids end in the same
        // exception below.
        XpdlDocumentLite document = id == null ? null : session().get(XpdlDocumentLite.class, id);
        if (document == null) {
            throw new XpdlDocumentLiteNotFoundException(id);
        }
        return document;
    }

    @Transactional(readOnly = true)
    public XpdlDocumentLiteDto getXpdlDocumentLite(Long id) {
        return toDto(get(id));
    }

    @Transactional
    public Long createXpdlDocumentLite(XpdlDocumentLiteCreateDto createDto) {
        XpdlDocumentLite document = new XpdlDocumentLite();
        document.setUserId(createDto.userId());
        document.setProcessName(createDto.processName());
        // Encodes the text as UTF-8 bytes. A null JSON string fails here, before anything is
        // saved.
        document.setProcessMapJson(createDto.processMapJson().getBytes(StandardCharsets.UTF_8));
        document.setCreatedDate(LocalDateTime.now());
        // Reuses the creation instant so a new map's created and modified dates are equal; its
        // state keeps the entity's NEW default.
        document.setModifiedDate(document.getCreatedDate());
        // save returns the identifier generated from the sequence, which is the Long id.
        return (Long) session().save(document);
    }

    @Transactional
    public void updateXpdlDocumentLite(Long id, XpdlDocumentLiteUpdateDto updateDto) {
        // The entity is managed in this transaction, so the setters below are flushed on commit
        // without an explicit save.
        XpdlDocumentLite document = get(id);
        document.setProcessName(updateDto.processName());
        document.setProcessMapJson(updateDto.processMapJson().getBytes(StandardCharsets.UTF_8));
        document.setModifiedDate(LocalDateTime.now());
    }

    @Transactional
    public void deleteXpdlDocumentLite(Long id) {
        XpdlDocumentLite document = get(id);
        // Share rows must reference an existing map, so they are removed first in one bulk
        // statement before the map itself is deleted.
        session().createQuery("delete from XpdlDocumentShare s where s.document.id = :id")
                .setParameter("id", id).executeUpdate();
        session().delete(document);
    }

    @Transactional(readOnly = true)
    public CountedResult<XpdlDocumentLiteDto> getXpdlDocumentsLiteForUser(Integer start, Integer limit, String orderBy,
                                                                         SortDirection orderDirection, String userId) {
        CriteriaBuilder builder = session().getCriteriaBuilder();
        CriteriaQuery<XpdlDocumentLite> query = builder.createQuery(XpdlDocumentLite.class);
        Root<XpdlDocumentLite> root = query.from(XpdlDocumentLite.class);
        query.where(builder.equal(root.get("userId"), userId));
        // orderBy names an entity attribute directly, for example "modifiedDate"; a name the
        // entity lacks makes root.get fail. Any direction other than ASC, null included, sorts
        // descending.
        query.orderBy(orderDirection == SortDirection.ASC ? builder.asc(root.get(orderBy)) : builder.desc(root.get(orderBy)));
        // The total counts all of the user's maps regardless of start and limit, so callers can
        // page through them.
        long total = session().createQuery("select count(d) from XpdlDocumentLite d where d.userId = :user", Long.class)
                .setParameter("user", userId).getSingleResult();
        return new CountedResult<>(total, page(session().createQuery(query), start, limit).getResultList().stream()
                .map(XpdlDocumentLiteService::toDto).toList());
    }

    @Transactional(readOnly = true)
    public CountedResult<XpdlDocumentLiteView> getAllSharedXpdlDocumentsLite(Integer start, Integer limit) {
        // Shared here means any state other than NEW, across all users, with the most recently
        // changed first.
        long total = session().createQuery("select count(d) from XpdlDocumentLite d where d.state <> :new", Long.class)
                .setParameter("new", XpdlDocumentLite.NEW).getSingleResult();
        // The constructor expression selects only the listed columns into view objects, so the map
        // JSON bytes are not loaded for this listing.
        List<XpdlDocumentLiteView> shared = page(session().createQuery("select new " + XpdlDocumentLiteView.class.getName()
                + "(d.id, d.userId, d.processName, d.state, d.modifiedDate) from XpdlDocumentLite d where d.state <> :new"
                + " order by d.modifiedDate desc", XpdlDocumentLiteView.class).setParameter("new", XpdlDocumentLite.NEW),
                start, limit).getResultList();
        return new CountedResult<>(total, shared);
    }

    /**
     * A null start means offset 0, and a null limit means no cap. For example, start 20 with limit
     * 10 returns rows 21 to 30.
     */
    private static <T> TypedQuery<T> page(TypedQuery<T> query, Integer start, Integer limit) {
        query.setFirstResult(start == null ? 0 : start);
        if (limit != null) {
            query.setMaxResults(limit);
        }
        return query;
    }

    private static XpdlDocumentLiteDto toDto(XpdlDocumentLite document) {
        return new XpdlDocumentLiteDto(document.getId(), document.getCreatedDate(), document.getModifiedDate(),
                document.getProcessName(), document.getState(), document.getProcessMapJson());
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}
