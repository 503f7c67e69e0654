/*
 * Records each share, accept or reject step on a saved map as a new share row and moves the map's
 * state to SHARED, ACCEPTED or REJECTED to match. All three public actions go through record
 * inside their own transaction, so the row insert and the state change commit together. Lookups go
 * through the map service's get, so an unknown map id fails with its not-found exception. The
 * history query returns a map's steps in id order.
 */
package com.valdador.pwfl.xpdl.share.service.share;

import com.valdador.pwfl.xpdl.share.dto.share.XpdlDocumentShareCreateDto;
import com.valdador.pwfl.xpdl.share.dto.share.XpdlDocumentShareDto;
import com.valdador.pwfl.xpdl.share.entity.lite.XpdlDocumentLite;
import com.valdador.pwfl.xpdl.share.entity.share.XpdlDocumentShare;
import com.valdador.pwfl.xpdl.share.exception.share.XpdlDocumentShareException;
import com.valdador.pwfl.xpdl.share.service.lite.XpdlDocumentLiteService;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Shares a process map for review and records its acceptance or rejection: each step is kept
 * with its user and comment and sets the map's state. Only a shared map is accepted or rejected.
 */
@Service
public class XpdlDocumentShareService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private XpdlDocumentLiteService xpdlDocumentLiteService;

    @Transactional
    public void createXpdlDocumentShare(XpdlDocumentShareCreateDto createDto) {
        record(createDto, XpdlDocumentLite.SHARED);
    }

    @Transactional
    public void acceptXpdlDocument(XpdlDocumentShareCreateDto acceptDto) {
        record(acceptDto, XpdlDocumentLite.ACCEPTED);
    }

    @Transactional
    public void rejectXpdlDocument(XpdlDocumentShareCreateDto rejectDto) {
        record(rejectDto, XpdlDocumentLite.REJECTED);
    }

    @Transactional(readOnly = true)
    public List<XpdlDocumentShareDto> getAllDocumentSharesForXpdlDocument(Long id) {
        // Looking the map up first makes an unknown id raise not-found instead of returning an
        // empty list.
        return sessionFactory.getCurrentSession().createQuery(
                        "from XpdlDocumentShare s where s.document.id = :id order by s.id", XpdlDocumentShare.class)
                .setParameter("id", xpdlDocumentLiteService.get(id).getId()).getResultList().stream()
                .map(share -> new XpdlDocumentShareDto(share.getId(), share.getUserId(), share.getCommentDateUtc(),
                        share.getComment(), share.getState()))
                .toList();
    }

    private void record(XpdlDocumentShareCreateDto dto, String state) {
        Session session = sessionFactory.getCurrentSession();
        XpdlDocumentLite document = xpdlDocumentLiteService.get(dto.mapId());
        // Sharing is allowed from any state, including re-sharing a map that is shared, accepted
        // or rejected. Accept and reject need the map to be SHARED now, so rejecting a NEW map
        // throws, and so does accepting an ACCEPTED one.
        if (!XpdlDocumentLite.SHARED.equals(state) && !XpdlDocumentLite.SHARED.equals(document.getState())) {
            throw new XpdlDocumentShareException("Process map " + dto.mapId() + " is not shared but " + document.getState());
        }
        XpdlDocumentShare share = new XpdlDocumentShare();
        share.setDocument(document);
        share.setUserId(dto.userId());
        share.setComment(dto.comment());
        // The step time is taken in UTC, whereas the map's modified date below uses the server's
        // local time.
        share.setCommentDateUtc(LocalDateTime.now(ZoneOffset.UTC));
        share.setState(state);
        session.save(share);
        // The map is managed by the session, so its new state and date are written on commit
        // together with the share row.
        document.setState(state);
        document.setModifiedDate(LocalDateTime.now());
    }
}
