/*
 * Maps a dashboard owned by one user to the pm_dashboards table, holding its name, description,
 * look and owner. Its gadgets and its shares are child rows that are saved and deleted along with
 * it. The gadgets load together with the dashboard, in id order, and are handed out through the
 * Dashboard interface as an array. Lombok generates the getters and setters of every field.
 */
package com.valdador.pwfl.dashboard.internal;

import com.valdador.plugin.dashboard.Dashboard;
import com.valdador.plugin.dashboard.Gadget;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.dashboard.internal.sharing.DashboardShare;

import java.util.ArrayList;
import java.util.Date;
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
import lombok.Setter;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A user's own dashboard, its gadgets and the users and groups it is shared with.
 */
@Entity
@Table(name = "pm_dashboards")
@Getter
@Setter
public class UserDashboard implements Dashboard {

    /**
     * Serves both as the generator's name and as the database sequence that issues the ids.
     */
    private static final String SEQ = "pm_dashboards_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    /**
     * The name is required, so a dashboard without one fails when it is written.
     */
    @Column(nullable = false)
    private String name;

    /**
     * The description is limited to 2048 characters in the column.
     */
    @Column(length = 2048)
    private String description;

    private String abbreviation;

    private String color;

    private boolean hideCopyButton;

    private Date creationDate;

    /**
     * Every dashboard needs an owner, which is loaded together with the dashboard.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "owner_id", nullable = false)
    private User owner;

    /**
     * DashboardShare.dashboard owns the link, so a share added here must also point back to this
     * dashboard. A share removed from the list is deleted.
     */
    @OneToMany(mappedBy = "dashboard", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DashboardShare> dashboardShares = new ArrayList<>();

    /**
     * The gadgets load eagerly through a separate select. Removing one from the list deletes its
     * row.
     */
    @Fetch(FetchMode.SELECT)
    @OneToMany(mappedBy = "dashboard", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @OrderBy("id")
    private List<DashboardGadget> gadgetList = new ArrayList<>();

    @Override
    public Gadget[] getGadgets() {
        // Copies the list into a new array in id order; with no gadgets the array is empty.
        return gadgetList.toArray(new Gadget[0]);
    }
}
