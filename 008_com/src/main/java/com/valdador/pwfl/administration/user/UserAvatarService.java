/*
 * Contract for reading, storing, resetting, deleting and recolouring user avatars, each call keyed
 * by user name. saveUserAvatar takes the uploaded bytes together with a Rectangle region and may
 * throw IOException. The mini flag selects the small variant.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.web.ui.DivanteColor;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.Optional;

public interface UserAvatarService {

    Optional<byte[]> getUserAvatarImage(String userName, boolean mini);

    UserAvatar getUserAvatar(String userName, boolean mini);

    Optional<byte[]> saveUserAvatar(String userName, byte[] avatar, Rectangle rectangle) throws IOException;

    boolean hasAvatar(String userName);

    void resetAvatar(String userName);

    void resetGeneratedAvatar(String userName);

    void deleteAvatar(String userName);

    void changeBackgroundColor(String userName, DivanteColor divanteColor);

    void createAvatar(String userName);

    DivanteColor getUserBackgroundColor(String userName);

}
