/*
 * Holds avatar size limits and loads the default avatar image once at startup into a static field
 * that callers read without a bean reference.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.SystemContext;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.annotation.PostConstruct;
import javax.imageio.ImageIO;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Component
@Slf4j
public class UserAvatarProperties {
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    public static final long AVATAR_FILE_SIZE_LIMIT = 5 * 1024 * 1024;
    public static final int AVATAR_SIZE = 150;
    public static final int AVATAR_SIZE_MINI = 30;

    /**
     * Static but assigned by the Spring-managed init, so it stays null until this bean has been
     * constructed.
     */
    public static byte[] DEFAULT_AVATAR;

    @PostConstruct
    private void init() {
        DEFAULT_AVATAR = getDefaultAvatar();
    }


    private byte[] getDefaultAvatar(){
        byte[] avatar;
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {

            String imagePath = "/resources/images/avatar-default.png";
            // Resolves the image to a path on disk through the servlet context, turns backslashes
            // into forward slashes, then reads it and re-encodes it as PNG bytes.
            BufferedImage bImage = ImageIO.read(new File(SystemContext.get().getServletContext()
                    .getRealPath(imagePath).replace("\\", "/")));
            ImageIO.write(bImage, "png", bos);
            avatar = bos.toByteArray();

        } catch (Throwable t) {
            // Any failure, such as a missing servlet context, an unresolvable path or an
            // unreadable image, leaves an empty array instead of aborting startup.
            avatar = new byte[0];
            log.error("Default avatar init error: " + t.getMessage());
        }

        return avatar;
    }
}
