/*
 * JPA entity for a favourites set. Its id comes from a database sequence, and its owning user is
 * loaded eagerly. Its elements are owned through their set field, saved and deleted with it
 * (cascade ALL plus orphanRemoval), and ordered by position when loaded.
 */
package com.valdador.pwfl.favourites;

import com.valdador.pwfl.administration.user.User;

import java.util.ArrayList;
import java.util.List;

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
import javax.persistence.OrderBy;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A named set of a user's favourites, its elements in their order.
 */
@Entity
@Table(name = "pm_favourites_sets")
@Getter
@Setter
@NoArgsConstructor
public class FavouritesSet {

    /**
     * The same name serves as both the generator name and the database sequence name.
     */
    private static final String SEQ = "pm_favourites_sets_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @Column(nullable = false)
    private String name;

    @Column(length = 2048)
    private String description;

    /**
     * The eager load makes the owner readable after loading, as the owner check in
     * FavouritesService.updateFavourites does through getUser().getObjectId().
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "user_id", nullable = false)
    private User user;

    @Fetch(FetchMode.SELECT)
    @OneToMany(mappedBy = "set", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @OrderBy("position")
    private List<FavouriteElement> elements = new ArrayList<>();

    /**
     * Leaves id null until the set is saved and starts with no elements.
     */
    public FavouritesSet(String name, String description, User user) {
        this.name = name;
        this.description = description;
        this.user = user;
    }
}
