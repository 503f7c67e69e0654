package com.valdador.pwfl.xpdl.share.entity.lite;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A process map that a user saved from the assistant (its map as JSON), with the state of its
 * sharing: NEW until shared, SHARED while it waits for an answer, then ACCEPTED or REJECTED.
 */
@Entity
@Table(name = "pm_xpdl_documents_lite")
@Getter
@Setter
@NoArgsConstructor
public class XpdlDocumentLite {

    public static final String NEW = "NEW";
    public static final String SHARED = "SHARED";
    public static final String ACCEPTED = "ACCEPTED";
    public static final String REJECTED = "REJECTED";

    private static final String SEQ = "pm_xpdl_documents_lite_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @Column(nullable = false)
    private String userId;

    private String processName;

    @Column(nullable = false)
    private byte[] processMapJson;

    @Column(nullable = false)
    private LocalDateTime createdDate;

    @Column(nullable = false)
    private LocalDateTime modifiedDate;

    @Column(nullable = false)
    private String state = NEW;
}
