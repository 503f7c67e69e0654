/*
 * Turns an icon reference into a name with the "dvnt-icon-" prefix. A reference starting with
 * DIVANTE_ICON_PREFIX only has that prefix swapped. Anything else is treated as a path or URL: its
 * base file name is looked up among the values of a fixed map, and the key listing it becomes the
 * icon name. Names found nowhere fall back to DEFAULT_ICON, so resolveTargetIcon returns a
 * prefixed name for any non-null input. The only state is the immutable static map and the
 * constants.
 */
package com.valdador.pwfl.util.style;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.FilenameUtils;

public class IconUtils {

	/**
	 * Keys are target icon names and values are the source base names they replace. Some values
	 * sit under more than one key (pencil, bullet_delete, zoom). ImmutableMap keeps insertion
	 * order, so the lookup below resolves each of these to its earliest key, e.g. pencil to edit
	 * rather than pen-tool.
	 */
	private static Map<String, List<String>> dvntIconToSilkIcons =
			ImmutableMap.<String, List<String>>builder()
			.put("attachment", Arrays.asList("attach", "email_attach", "page_attach"))
			.put("arrow-branch", Arrays.asList("arrow_branch"))
			.put("arrow-divide", Arrays.asList("arrow_divide"))
			.put("book-next", Arrays.asList("book_next"))
			.put("book-open", Arrays.asList("book_open"))
			.put("calculator", Arrays.asList("calculator"))
			.put("door-in", Arrays.asList("door_in"))
			.put("door-open", Arrays.asList("door_open"))
			.put("folder-note", Arrays.asList("folder_page", "folder_page_white"))
			.put("money", Arrays.asList("money"))
			.put("pause", Arrays.asList("control_pause"))
			.put("rename", Arrays.asList("textfield_rename"))
			.put("word", Arrays.asList("page_white_word"))
			.put("book", Arrays.asList("book_add"))
			.put("check-circle", Arrays.asList("accept"))
			.put("check-symbol", Arrays.asList("spellcheck", "tick"))
			.put("chevron-double-right", Arrays.asList("control_fastforward"))
			.put("chevron-right", Arrays.asList("resultset_next"))
			.put("clock", Arrays.asList("clock"))
			.put("conversation", Arrays.asList("comment", "user_comment"))
			.put("copy", Arrays.asList("page_copy"))
			.put("database", Arrays.asList("database_add"))
			.put("delete2", Arrays.asList("bin"))
			.put("document2", Arrays.asList("page_white_text"))
			.put("down-left", Arrays.asList("arrow_undo"))
			.put("down-right", Arrays.asList("arrow_redo"))
			.put("down-straight", Arrays.asList("application_put", "arrow_down", "page_white_put"))
			.put("edit", Arrays.asList("application_edit", "application_form_edit", "clock_edit", "comment_edit", "pencil", "user_edit"))
			.put("edit-form", Arrays.asList("page_edit", "book_edit"))
			.put("exclamation-circle", Arrays.asList("bug"))
			.put("exclamation-triangle", Arrays.asList("calculator_error", "error_go"))
			.put("file", Arrays.asList("page", "page_white"))
			.put("file-minus", Arrays.asList("page_white_delete", "page_delete"))
			.put("file-plus", Arrays.asList("page_add"))
			.put("folder-plus", Arrays.asList("folder_add"))
			.put("globe", Arrays.asList("world_go"))
			.put("info-circle", Arrays.asList("information"))
			.put("left-straight", Arrays.asList("arrow_left"))
			.put("list2", Arrays.asList("text_list_numbers"))
			.put("locked", Arrays.asList("anchor", "application_key"))
			.put("mail2", Arrays.asList("email-active-success"))
			.put("maximize2", Arrays.asList("arrow_out"))
			.put("minimize2", Arrays.asList("arrow_inout"))
			.put("minus-circle", Arrays.asList("application_delete", "application_form_delete", "delete"))
			.put("pdf", Arrays.asList("page_white_acrobat"))
			.put("pen-tool", Arrays.asList("pencil"))
			.put("plus-circle", Arrays.asList("add", "calculator_add", "coins_add", "comment_add", "email_add", "money_add", "time_add", "user_add"))
			.put("printer2", Arrays.asList("printer"))
			.put("radiobutton-unchecked-error", Arrays.asList("bullet_delete"))
			.put("refresh", Arrays.asList("arrow_refresh", "database_refresh"))
			.put("report", Arrays.asList("report"))
			.put("right-straight", Arrays.asList("application_go", "arrow_right", "book_go", "database_go", "package_go", "page_go", "pencil_go", "transmit_go", "user_go"))
			.put("rotation-left", Arrays.asList("arrow_rotate_anticlockwise"))
			.put("rotation-right", Arrays.asList("arrow_rotate_clockwise"))
			.put("save", Arrays.asList("page_save", "bullet_disk"))
			.put("scissors-tool", Arrays.asList("cut"))
			.put("search", Arrays.asList("find", "magnifier"))
			.put("send", Arrays.asList("email_go"))
			.put("settings", Arrays.asList("bullet_wrench", "cog"))
			.put("shop", Arrays.asList("basket"))
			.put("star", Arrays.asList("thumb_up"))
			.put("stop-symbol", Arrays.asList("bullet_delete"))
			.put("time", Arrays.asList("bomb"))
			.put("underscore-circle", Arrays.asList("help"))
			.put("up-left", Arrays.asList("arrow_turn_left"))
			.put("up-right", Arrays.asList("arrow_turn_right"))
			.put("up-straight", Arrays.asList("application_get", "arrow_up"))
			.put("user", Arrays.asList("user_green", "user_orange", "user_suit"))
			.put("users", Arrays.asList("group_go"))
			.put("windows", Arrays.asList("layout", "application"))
			.put("x-circle", Arrays.asList("cancel"))
			.put("x-octagon", Arrays.asList("stop"))
			.put("x-square", Arrays.asList("cross"))
			.put("zoom-in", Arrays.asList("zoom"))
			.put("zoom-out", Arrays.asList("zoom"))
			.put("table", Arrays.asList("table"))
			.put("table-go", Arrays.asList("table_go"))
			.put("table-relationship", Arrays.asList("table_relationship"))
			.put("table-add", Arrays.asList("table_add"))
			.put("table-key", Arrays.asList("table_key"))
			.put("table-row-delete", Arrays.asList("table_row_delete"))
			.put("table-delete", Arrays.asList("table_delete"))
			.put("table-lightning", Arrays.asList("table_lightning"))
			.put("table-row-insert", Arrays.asList("table_row_insert"))
			.put("table-edit", Arrays.asList("table_edit"))
			.put("table-sort1", Arrays.asList("table_link"))
			.put("table-save", Arrays.asList("table_save"))
			.put("table-error", Arrays.asList("table_error"))
			.put("table-multiple", Arrays.asList("table_multiple"))
			.put("table-sort", Arrays.asList("table_sort"))
			.put("table-gear", Arrays.asList("table_gear"))
			.put("table-refresh", Arrays.asList("table_refresh"))
			.build();
	
	/**
	 * Fallback for any unlisted name; bug also maps to this key explicitly.
	 */
	private static final String DEFAULT_ICON = "exclamation-circle";

	/**
	 * Marks a raw icon that already names a target icon and needs only the output prefix.
	 */
	public static final String DIVANTE_ICON_PREFIX = "DIVANTE_ICON_";

	/**
	 * Example: "/img/page_add.png" gives base name page_add, then key file-plus, then
	 * dvnt-icon-file-plus. "DIVANTE_ICON_save" gives dvnt-icon-save with no map lookup. A null
	 * argument fails in isDivanteIcon.
	 */
	public static String resolveTargetIcon(String rawIcon) {
		if (isDivanteIcon(rawIcon)) {
			return toDivanteClass(rawIcon);
		}
		return wrapDvntPrefix(resolveIcon(rawIcon));
	}

	/**
	 * Returns the bare icon name without the prefix; an unknown file such as "x.gif" yields
	 * exclamation-circle.
	 */
	public static String resolveIcon(String silkIconUrl) {
		return toDvntIcon(silkIconUrl).orElseGet(() -> DEFAULT_ICON);
	}

	/**
	 * Public alias of wrapDvntPrefix for callers that already hold a bare target name.
	 */
	public static String addClsPrefix(String iconName) {
		return wrapDvntPrefix(iconName);
	}

	private static Optional<String> toDvntIcon(String silkIconUrl) {
		String silkIconName = resolveIconName(silkIconUrl);
		return toDvntIconFromSilkName(silkIconName);
	}

	private static String resolveIconName(String silkIconUrl) {
		// getBaseName drops the directory and the extension, so "a/b/cog.png" and "cog" both give
		// cog; the match after that is exact and case-sensitive.
		return FilenameUtils.getBaseName(silkIconUrl);
	}

	private static Optional<String> toDvntIconFromSilkName(String silkIconName) {
		// Scans every entry linearly on each call; findFirst takes the first key in map order
		// whose list contains the name, or is empty if none does.
		return dvntIconToSilkIcons.entrySet().stream()
				.filter(entry -> {
					final List<String> silkIcons = entry.getValue();
					return silkIcons.contains(silkIconName);
				})
				.map(Map.Entry::getKey)
				.findFirst();
	}

	/**
	 * Every public path ends here, so changing this prefix changes all returned names.
	 */
	private static String wrapDvntPrefix(String iconName) {
		return "dvnt-icon-" + iconName;
	}

	private static boolean isDivanteIcon(String rawIcon) {
		// Case-sensitive, so a lowercase prefix is not recognised here and goes through the map
		// lookup instead.
		return rawIcon.startsWith(DIVANTE_ICON_PREFIX);
	}

	private static String toDivanteClass(String rawIcon) {
		// replaceFirst takes a regex, but the prefix holds only letters and underscores, so it
		// matches literally; startsWith was checked, so the occurrence removed is the leading one.
		return wrapDvntPrefix(rawIcon.replaceFirst(DIVANTE_ICON_PREFIX, ""));
	}
}
