/*
 * Data access for UserAvatar rows, adding a lookup by owner's user name and size variant.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.support.EditableDao;

import java.util.Optional;

public interface UserAvatarDao extends EditableDao<UserAvatar, Long> {

    Optional<UserAvatar> findByUserName(String userName, boolean mini);

}
