package com.valdador.pwfl.xpdl.share.entity.share;

import com.valdador.pwfl.xpdl.share.entity.lite.XpdlDocumentLite;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One step of a process map's sharing: who shared, accepted or rejected it, when (UTC), with which
 * comment, and the state it left the map in.
 */
@Entity
@Table(name = "pm_xpdl_document_shares")
@Getter
@Setter
@NoArgsConstructor
public class XpdlDocumentShare {

    private static final String SEQ = "pm_xpdl_document_shares_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @ManyToOne(optional = false)
    @JoinColumn(name = "document_id")
    private XpdlDocumentLite document;

    @Column(nullable = false)
    private String userId;

    @Column(length = 4000)
    private String comment;

    @Column(nullable = false)
    private LocalDateTime commentDateUtc;

    @Column(nullable = false)
    private String state;
}
