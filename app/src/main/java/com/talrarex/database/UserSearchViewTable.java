/*
 * JPA entity for pm_usersearchviews: a saved search view owned by one user. It holds its source,
 * its saved values or search-form model, and the result options stored as string flags or
 * booleans. Two views are equal only when both carry the same non-null id, so instances loaded
 * separately count as one view in sets and maps. The constructors build either a bare id reference
 * or a new view that has no id until it is saved.
 */
package com.talrarex.database;

import com.valdador.pwfl.view.ViewAccessLevel;

import java.util.Objects;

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
 * A user's search view: a saved search (its source and values, or the search form's model) that
 * the user opens again, private to its owner or public ("private", "public") for the users its
 * protections name, with the actions its results offer.
 */
@Entity
@Table(name = "pm_usersearchviews")
@Getter
@Setter
@NoArgsConstructor
public class UserSearchViewTable {

    private static final String SEQ = "pm_usersearchviews_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @Column(name = "viewname")
    private String viewName;

    /**
     * The description column is widened to 4000 characters.
     */
    @Column(name = "viewdescr", length = 4000)
    private String viewDescr;

    @Column(name = "accesslevel")
    private String accessLevel;

    @Column(name = "source")
    private String source;

    /** The owner. */
    @Column(name = "username")
    private String userName;

    /**
     * Both the saved values and the search-form model use text columns, so their length is not
     * capped by a column size.
     */
    @Column(name = "viewvalues", columnDefinition = "text")
    private String values;

    @Column(name = "searchformmodel", columnDefinition = "text")
    private String searchFormModel;

    @Column(name = "showformonresult")
    private String showFormOnResult;

    @Column(name = "acceptmanytasks")
    private String acceptManyTasks;

    @Column(name = "showsearchresultonresult")
    private String showSearchResultOnResult;

    @Column(name = "acceptfromallpages")
    private String acceptFromAllPages;

    /**
     * This and enableDocumentZipExport are primitive booleans, so a new view starts with both
     * false.
     */
    @Column(name = "showonlylatestactivitydetails")
    private boolean showOnlyLatestActivityDetails;

    @Column(name = "enabledocumentzipexport")
    private boolean enableDocumentZipExport;

    /**
     * Makes an instance that carries only an id, with every other field null. Because equals and
     * hashCode use only the id, it matches any loaded view with the same id.
     */
    public UserSearchViewTable(Long id) {
        this.id = id;
    }

    public UserSearchViewTable(String viewName, String viewDescr, String accessLevel, String source, String userName,
            String values) {
        this.viewName = viewName;
        this.viewDescr = viewDescr;
        this.accessLevel = accessLevel;
        this.source = source;
        this.userName = userName;
        this.values = values;
    }

    /**
     * Stores the constant's name in lower case, the form the String constructor takes, such as
     * "private" or "public". A null accessLevel throws NullPointerException.
     */
    public UserSearchViewTable(String viewName, String viewDescr, ViewAccessLevel accessLevel, String source,
            String userName, String values) {
        this(viewName, viewDescr, accessLevel.name().toLowerCase(), source, userName, values);
    }

    /** One view, however often it is read. */
    @Override
    public boolean equals(Object other) {
        // Equality rests on the id alone, and a view whose id is still null is equal to no view.
        return other instanceof UserSearchViewTable && id != null && id.equals(((UserSearchViewTable) other).id);
    }

    @Override
    public int hashCode() {
        // Uses only the id, consistent with equals; a null id hashes to 0.
        return Objects.hashCode(id);
    }
}
