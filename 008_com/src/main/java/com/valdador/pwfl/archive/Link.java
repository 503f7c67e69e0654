/*
 * Maps one row of pm_links: a named link with an icon and colour for display. It owns three child
 * collections (connections, indexes, translations) that point back at it. Ids come from the
 * pm_links_id_seq sequence. Deleting a Link through the entity manager also deletes its children,
 * but saving one does not save them.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.translation.configElements.LinkTranslation;
import com.valdador.pwfl.web.ui.DivanteColor;
import com.valdador.pwfl.web.ui.DivanteIcon;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Definiowanie relacji między dwoma funkcjonalnościami systemu
 */
@Entity
@Table(name = "pm_links")
@SequenceGenerator(name = "pm_links_id_seq", sequenceName = "pm_links_id_seq")
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class Link {

    /**
     * Attribute paths for joins and fetches; the dotted values reach attributes of the objects
     * held in connections.
     */
    public static final String JOIN_INDEXES = "indexes";
    public static final String JOIN_CONNECTIONS = "connections";
    public static final String JOIN_CONNECTION_DOCUMENT_CLASS = "connections.documentClass";
    public static final String JOIN_CONNECTION_LINK_INDEX = "connections.linkIndex";
    public static final String JOIN_CONNECTION_DOCUMENT_CLASS_INDEX = "connections.documentClassIndex";
    public static final String NAME_COLUMN_NAME = "linkname";
    public static final String DESC_COLUMN_NAME = "linkdescription";
    public static final String JOIN_TRANSLATIONS = "translations";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_links_id_seq")
    private Long id;

    @Column(name = NAME_COLUMN_NAME)
    private String name;
    @Column(name = DESC_COLUMN_NAME)
    private String description;

    /**
     * Builder.Default keeps the FOLDERS and BLUE defaults when a Link is made through the builder;
     * without it the builder leaves these fields null and the not-null columns reject the insert.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "iconname", nullable = false)
    @Builder.Default
    private DivanteIcon iconName = DivanteIcon.FOLDERS;

    @Enumerated(EnumType.STRING)
    @Column(name = "iconcolor", nullable = false)
    @Builder.Default
    private DivanteColor iconColor = DivanteColor.BLUE;

    /**
     * The child's link field owns the foreign key, so adding to this set alone writes nothing;
     * each child must point at this link.
     */
    @OneToMany(mappedBy = "link", cascade = CascadeType.REMOVE)
    private Set<LinkConnection> connections;

    @OneToMany(mappedBy = "link", cascade = CascadeType.REMOVE)
    private Set<LinkIndex> indexes;

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "translatedEntity", cascade = CascadeType.REMOVE)
    private List<LinkTranslation> translations;

}
