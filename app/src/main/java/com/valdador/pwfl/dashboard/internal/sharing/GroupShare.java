/*
 * A share with one user group, stored with share_type GROUP.
 */
package com.valdador.pwfl.dashboard.internal.sharing;

import com.valdador.pwfl.administration.user.UserGroup;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;

@Entity
@DiscriminatorValue("GROUP")
@Getter
@Setter
public class GroupShare extends DashboardShare {

    /**
     * The group loads with the share. The column is nullable because rows of the other share types
     * leave it empty.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "group_id")
    private UserGroup group;
}
