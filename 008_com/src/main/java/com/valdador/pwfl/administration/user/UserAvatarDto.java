/*
 * Immutable record view of a UserAvatar, filled from the entity through the extra constructor.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.web.ui.DivanteColor;

public record UserAvatarDto(Long id, byte[] avatar, boolean mini, DivanteColor backgroundColor,
                            byte[] generatedAvatar) {


    /**
     * The record keeps the same byte array instances the entity's getters return.
     */
    public UserAvatarDto(UserAvatar userAvatar) {
        this(userAvatar.getId(), userAvatar.getAvatar(), userAvatar.isMini(), userAvatar.getBackgroundColor(), userAvatar.getGeneratedAvatar());
    }

}
