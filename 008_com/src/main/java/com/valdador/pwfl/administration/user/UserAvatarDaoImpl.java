/*
 * Finds a user's avatar by joining to the owning User and filtering on user name and the mini
 * flag.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.support.HibernateEditableDao;

import java.util.Optional;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class UserAvatarDaoImpl extends HibernateEditableDao<UserAvatar, Long> implements UserAvatarDao {

    @Override
    public Optional<UserAvatar> findByUserName(String userName, boolean mini) {
        DetachedCriteria dc = DetachedCriteria.forClass(UserAvatar.class);
        // The alias lets the criteria filter on user.userName, a property of the joined User
        // rather than of UserAvatar.
        dc.createAlias("user", "user");
        dc.add(Restrictions.eq("user.userName", userName));
        dc.add(Restrictions.eq("mini", mini));
        UserAvatar avatar = findOne(dc);
        // A null result from findOne becomes an empty Optional.
        return Optional.ofNullable(avatar);
    }

}
