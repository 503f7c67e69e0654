/*
 * Serves each user's avatar in two stored rows, full-size and mini, which share one background
 * color. Reading an avatar creates both rows on demand for a known user. An uploaded picture is
 * shown in place of the generated initials image until it is reset. createAvatar must run before a
 * picture or color is set, because the setters only change rows that already exist. Initials
 * images are drawn with Java2D and stored as PNG bytes.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.web.ui.DivanteColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the users' avatars, each in a full (AVATAR_SIZE) and a mini (AVATAR_SIZE_MINI) square PNG.
 * A user without an uploaded picture shows a generated one: the initials of its names (or of its
 * user name) on its background color, a color picked for it when the avatar is first made.
 */
@Service
public class UserAvatarServiceImpl implements UserAvatarService {

	@Autowired
	private UserAvatarDao userAvatarDao;

	@Autowired
	private UserDao userDao;

	@Override
	@Transactional
	public Optional<byte[]> getUserAvatarImage(String userName, boolean mini) {
		// When no row exists for this size, rows are made only for a known user; an unknown name
		// yields empty and creates nothing.
		UserAvatar avatar = userAvatarDao.findByUserName(userName, mini).orElse(null);
		if (avatar == null) {
			if (user(userName) == null) {
				return Optional.empty();
			}
			createAvatar(userName);
			// Reads back the row that createAvatar just saved in this transaction.
			avatar = userAvatarDao.findByUserName(userName, mini).orElse(null);
		}
		// The uploaded picture wins; once resetAvatar clears it, the generated image shows again.
		return Optional.ofNullable(avatar.getAvatar() != null ? avatar.getAvatar() : avatar.getGeneratedAvatar());
	}

	@Override
	@Transactional(readOnly = true)
	public UserAvatar getUserAvatar(String userName, boolean mini) {
		return userAvatarDao.findByUserName(userName, mini).orElse(null);
	}

	/**
	 * The picture is cut to the rectangle, when one is given, and scaled to both sizes.
	 */
	@Override
	@Transactional
	public Optional<byte[]> saveUserAvatar(String userName, byte[] avatar, Rectangle rectangle) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(avatar));
		if (image == null) {
			throw new IOException("Not an image");
		}
		if (rectangle != null) {
			// The rectangle is clipped to the image. Example: a 500x400 image with rectangle
			// (300,300,400,400) gives a cut of (300,300,200,100). A cut wholly outside the image
			// is empty and leaves the whole picture.
			Rectangle cut = rectangle.intersection(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
			if (!cut.isEmpty()) {
				image = image.getSubimage(cut.x, cut.y, cut.width, cut.height);
			}
		}
		// Both rows must exist first, since the updates below only touch rows that are found.
		createAvatar(userName);
		// scale draws into a square, so a cut that is not square is stretched to fit.
		byte[] full = png(scale(image, UserAvatarProperties.AVATAR_SIZE));
		userAvatarDao.findByUserName(userName, false).ifPresent(stored -> stored.setAvatar(full));
		byte[] mini = png(scale(image, UserAvatarProperties.AVATAR_SIZE_MINI));
		userAvatarDao.findByUserName(userName, true).ifPresent(stored -> stored.setAvatar(mini));
		return Optional.of(full);
	}

	@Override
	@Transactional(readOnly = true)
	public boolean hasAvatar(String userName) {
		// Only an uploaded full-size picture counts; a generated image does not.
		return userAvatarDao.findByUserName(userName, false).map(avatar -> avatar.getAvatar() != null).orElse(false);
	}

	@Override
	@Transactional
	public void resetAvatar(String userName) {
		for (boolean mini : new boolean[] { false, true }) {
			// Only the uploaded picture is cleared; the generated image and the color stay.
			userAvatarDao.findByUserName(userName, mini).ifPresent(avatar -> avatar.setAvatar(null));
		}
	}

	@Override
	@Transactional
	public void resetGeneratedAvatar(String userName) {
		User user = user(userName);
		for (boolean mini : new boolean[] { false, true }) {
			// Redraws the initials of both rows with each row's stored color, for example after a
			// name change.
			userAvatarDao.findByUserName(userName, mini).ifPresent(avatar -> avatar.setGeneratedAvatar(generate(user, avatar.getBackgroundColor(), mini)));
		}
	}

	@Override
	@Transactional
	public void deleteAvatar(String userName) {
		for (boolean mini : new boolean[] { false, true }) {
			// Removes both rows; the next getUserAvatarImage makes new ones with a newly picked
			// random color.
			userAvatarDao.findByUserName(userName, mini).ifPresent(userAvatarDao::delete);
		}
	}

	@Override
	@Transactional
	public void changeBackgroundColor(String userName, DivanteColor divanteColor) {
		// Creating first lets a user without rows get the chosen color; the images are then
		// redrawn in that color.
		createAvatar(userName);
		for (boolean mini : new boolean[] { false, true }) {
			userAvatarDao.findByUserName(userName, mini).ifPresent(avatar -> avatar.setBackgroundColor(divanteColor));
		}
		resetGeneratedAvatar(userName);
	}

	@Override
	@Transactional
	public void createAvatar(String userName) {
		User user = user(userName);
		// The full-size row alone marks the avatar as made; an unknown user name does nothing.
		if (user == null || userAvatarDao.findByUserName(userName, false).isPresent()) {
			return;
		}
		List<DivanteColor> colors = DivanteColor.getColorsForAvatar();
		// One color is drawn for both sizes so they match.
		DivanteColor color = colors.get(ThreadLocalRandom.current().nextInt(colors.size()));
		for (boolean mini : new boolean[] { false, true }) {
			userAvatarDao.save(UserAvatar.builder().user(user).mini(mini).backgroundColor(color).generatedAvatar(generate(user, color, mini)).build());
		}
	}

	@Override
	@Transactional(readOnly = true)
	public DivanteColor getUserBackgroundColor(String userName) {
		return userAvatarDao.findByUserName(userName, false).map(UserAvatar::getBackgroundColor).orElse(null);
	}

	private User user(String userName) {
		return userDao.getByField("userName", userName);
	}

	private static byte[] generate(User user, DivanteColor color, boolean mini) {
		int size = mini ? UserAvatarProperties.AVATAR_SIZE_MINI : UserAvatarProperties.AVATAR_SIZE;
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		try {
			graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			// Falls back to gray when no color or hex value is given.
			graphics.setColor(Color.decode(color != null && color.getHex() != null ? color.getHex() : DivanteColor.GRAY.getHex()));
			graphics.fillRect(0, 0, size, size);
			graphics.setColor(Color.WHITE);
			// The font is two fifths of the side; for example, a 100-pixel side gets a 40-point
			// font.
			graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size * 2 / 5));
			String initials = initials(user);
			FontMetrics metrics = graphics.getFontMetrics();
			// x centers the text width. y moves the line box to the middle and adds the ascent to
			// reach the baseline.
			graphics.drawString(initials, (size - metrics.stringWidth(initials)) / 2, (size - metrics.getHeight()) / 2 + metrics.getAscent());
		} finally {
			graphics.dispose();
		}
		try {
			return png(image);
		} catch (IOException e) {
			// Writing into memory is not expected to fail, so the checked exception is wrapped as
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	private static String initials(User user) {
		String first = StringUtils.trimToEmpty(user.getFirstName());
		String last = StringUtils.trimToEmpty(user.getLastName());
		// Takes the first letter of each trimmed name; for example, "ann" and "lee" give "AL".
		String initials = (first.isEmpty() ? "" : first.substring(0, 1)) + (last.isEmpty() ? "" : last.substring(0, 1));
		if (initials.isEmpty()) {
			// The "/" prefix makes a name without a slash be kept whole. Example: "dom/jsmith"
			// gives "js" and "jsmith" gives "js", both upper-cased to "JS".
			initials = StringUtils.left(StringUtils.substringAfterLast("/" + user.getUserName(), "/"), 2);
		}
		return initials.toUpperCase();
	}

	private static BufferedImage scale(BufferedImage image, int size) {
		// TYPE_INT_RGB has no alpha channel, so the scaled picture is always opaque.
		BufferedImage scaled = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = scaled.createGraphics();
		try {
			graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics.drawImage(image, 0, 0, size, size, null);
		} finally {
			graphics.dispose();
		}
		return scaled;
	}

	private static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
