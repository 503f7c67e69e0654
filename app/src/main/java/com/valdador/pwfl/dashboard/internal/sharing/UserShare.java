/*
 * A share with one user, stored with share_type USER.
 */
package com.valdador.pwfl.dashboard.internal.sharing;

import com.valdador.pwfl.administration.user.User;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;

@Entity
@DiscriminatorValue("USER")
@Getter
@Setter
public class UserShare extends DashboardShare {

    /**
     * The user loads with the share. Rows of the other share types leave user_id empty.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "user_id")
    private User user;
}
