/*
 * Maps a row of pm_linkindecies: a typed, ordered field that belongs to one Link and has a name, a
 * description, a values text and its own translations. getIndexTypeName turns the stored type code
 * into a display label through MessageHelper.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.translation.configElements.LinkIndexTranslation;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "pm_linkindecies")
@SequenceGenerator(name = "pm_linkindecies_id_seq", sequenceName = "pm_linkindecies_id_seq")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LinkIndex {

    public static final String JOIN_LINK = "link";
    public static final String JOIN_TRANSLATIONS = "translations";
    public static final String NAME_COLUMN_NAME = "indexname";
    public static final String DESC_COLUMN_NAME = "indexdescription";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_linkindecies_id_seq")
    private Long id;

    /**
     * Loaded lazily; the linkid column holds the owning link's id.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "linkid")
    private Link link;

    /**
     * Cascade ALL carries persist, merge and remove of an index on to its connections.
     */
    @OneToMany(mappedBy = "linkIndex", cascade = CascadeType.ALL)
    private Set<LinkConnection> connections;

    @Column(name = NAME_COLUMN_NAME)
    private String name;
    /**
     * Transient fields are never written to the table and only hold values set at run time.
     */
    @Transient
    private String translatedName;
    @Column(name = DESC_COLUMN_NAME)
    private String description;
    @Transient
    private String translatedDescription;
    @Column(name = "indextype")
    private String type;
    /**
     * The mapping limits indexvalues to 4000 characters.
     */
    @Column(name = "indexvalues", length = 4000)
    private String values;
    @Column(name = "indexorder")
    private Long order;

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "translatedEntity", cascade = CascadeType.REMOVE)
    private List<LinkIndexTranslation> translations;

    /**
     * Matches type case-sensitively against seven codes and returns the message for the paired
     * key, so "float" gives the message for "Zmiennoprzecinkowy". Any other code, such as "DATE",
     * is returned unchanged, and a null type throws NullPointerException from the switch.
     */
    public String getIndexTypeName() {
        switch (type) {
            case "integer":
                return MessageHelper.getMessage("Calkowity");
            case "float":
                return MessageHelper.getMessage("Zmiennoprzecinkowy");
            case "string":
                return MessageHelper.getMessage("Tekstowy");
            case "date":
                return MessageHelper.getMessage("Data");
            case "list":
                return MessageHelper.getMessage("Lista_wartosci");
            case "dateTime":
                return MessageHelper.getMessage("Data_i_czas");
            case "boolean":
                return MessageHelper.getMessage("IndexType.boolean");
            default:
                return type;
        }
    }
}
