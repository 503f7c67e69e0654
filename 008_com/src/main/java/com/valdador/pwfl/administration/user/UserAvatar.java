/*
 * Persists avatar images in pm_user_avatar, each row linked to a User through the userid column.
 * The mini flag marks a row as the full-size or the small variant of that user's avatar.
 * UserAvatarDaoImpl looks up each variant separately.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.web.ui.DivanteColor;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "pm_user_avatar")
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@SequenceGenerator(name = "pm_user_avatar_id_seq", sequenceName = "pm_user_avatar_id_seq")
public class UserAvatar {

    /**
     * Ids are drawn from the pm_user_avatar_id_seq sequence declared on the class.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_user_avatar_id_seq")
    private Long id;
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "userid")
    private User user;
    /**
     * The uploaded image bytes, stored as a large object alongside the separate generatedavatar
     * column.
     */
    @Lob
    private byte[] avatar;
    private boolean mini;
    /**
     * Stored as the enum constant name, so renaming a DivanteColor constant leaves existing rows
     * with a value that no longer matches.
     */
    @Enumerated(EnumType.STRING)
    private DivanteColor backgroundColor;
    @Lob
    @Column(name = "generatedavatar")
    private byte[] generatedAvatar;

}
