/*
 * JPA entity for one row of pm_linkconnection, tying a link and one of its indices to a document
 * class and one of its indices; its id comes from the named sequence.
 */
package com.valdador.pwfl.archive;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@SequenceGenerator(name = "pm_linkconnection_id_seq", sequenceName = "pm_linkconnection_id_seq")
@Table(name = "pm_linkconnection")
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class LinkConnection {

    /**
     * Association field names, passed as join names to connection queries so the lazy associations
     * below are fetched, as LinkDto does with JOIN_DOCUMENT_CLASSES.
     */
    public static final String JOIN_LINKS = "link";
    public static final String JOIN_LINK_INDICES = "linkIndex";
    public static final String JOIN_DOCUMENT_CLASSES = "documentClass";
    public static final String JOIN_DOCUMENT_CLASS_INDICES = "documentClassIndex";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_linkconnection_id_seq")
    private Long id;

    /**
     * All four associations load lazily, so code that reads them should request the matching join.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "linkid")
    private Link link;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "linkindexid")
    private LinkIndex linkIndex;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "docclassid")
    private DocumentClass documentClass;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "indexid")
    private DocumentClassIndex documentClassIndex;
}
