/*
 * Creates a user with a first and last name and follows its avatar through UserAvatarService.
 * Before any upload, the service returns a generated image in the mini size and hasAvatar is
 * false. After a 400 by 300 PNG is saved with a square crop, hasAvatar is true and the image comes
 * back at the avatar size. resetAvatar then leaves the user without an avatar again.
 */
package com.valdador.pwfl.administration.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * Avatars kept on PostgreSQL through the program's UserAvatarService: generated until a picture is
 * uploaded, the picture cut and scaled to the avatar sizes.
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class UserAvatarServiceTest {


    private final String suffix = Long.toString(System.nanoTime(), 36);

    @Test
    void generatedUntilAPictureIsUploaded() throws Exception {
        UserService users = ServiceFactory.getUserService();
        users.createGroup(new UserGroup("group-" + suffix));
        User user = new User("avatar-" + suffix, "secret");
        user.setFirstName("Anna");
        user.setLastName("Nowak");
        users.createUser(user, "group-" + suffix);
        UserAvatarService avatars = SpringContext.getBean(UserAvatarService.class);

        // A true second argument returns the mini image, whose width equals AVATAR_SIZE_MINI.
        BufferedImage generated = ImageIO.read(new ByteArrayInputStream(avatars.getUserAvatarImage("avatar-" + suffix, true).orElseThrow()));
        assertEquals(UserAvatarProperties.AVATAR_SIZE_MINI, generated.getWidth());
        assertFalse(avatars.hasAvatar("avatar-" + suffix));

        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // A blank RGB image is enough, since only its dimensions matter here.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The rectangle at x 50, y 0, 300 wide and 300 high is the horizontally centred square of
        // the 400 by 300 picture, because 50 plus 300 leaves 50 on the right.
        avatars.saveUserAvatar("avatar-" + suffix, picture.toByteArray(), new Rectangle(50, 0, 300, 300));
        assertTrue(avatars.hasAvatar("avatar-" + suffix));
        BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(avatars.getUserAvatarImage("avatar-" + suffix, false).orElseThrow()));
        // A false argument returns the full image, its 300-pixel crop scaled so that its height
        // equals AVATAR_SIZE.
        assertEquals(UserAvatarProperties.AVATAR_SIZE, uploaded.getHeight());

        avatars.resetAvatar("avatar-" + suffix);
        assertFalse(avatars.hasAvatar("avatar-" + suffix));
    }
}
