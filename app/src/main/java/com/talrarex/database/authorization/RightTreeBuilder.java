/*
 * Builds the dotted path of a right in the rights tree. Each call appends one level to an ordered
 * list, and build joins the levels with dots. The private constructor means every path starts from
 * builder(). Nothing is cleared, so after build the same builder keeps its levels and further
 * calls extend the same path.
 */
package com.talrarex.database.authorization;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the path of a right in the rights tree, one level per call, e.g.
 * builder().system().archive().docClasses().custom(7).read().build() gives
 * "system.archive.docClasses.7.read".
 */
public final class RightTreeBuilder {

	/**
	 * The order of calls becomes the order of segments, so system().archive() and
	 * archive().system() give different paths.
	 */
	private final List<String> levels = new ArrayList<>();

	private RightTreeBuilder() {
	}

	public static RightTreeBuilder builder() {
		return new RightTreeBuilder();
	}

	/**
	 * Appends without any check, so an empty level leaves an empty segment, such as
	 * "system..read".
	 */
	private RightTreeBuilder level(String level) {
		levels.add(level);
		return this;
	}

	public RightTreeBuilder system() {
		return level("system");
	}

	public RightTreeBuilder archive() {
		return level("archive");
	}

	public RightTreeBuilder docClasses() {
		// This segment is camel-cased, while Right keeps levels in lower case.
		// RightsManager.normalize lowers a path before it saves or queries one, so "docClasses"
		// still matches "docclasses".
		return level("docClasses");
	}

	/**
	 * Converts the value with String.valueOf, so custom(7) adds "7" and a null adds the text
	 * "null".
	 */
	public RightTreeBuilder custom(Object level) {
		return level(String.valueOf(level));
	}

	public RightTreeBuilder release() {
		return level("release");
	}

	public RightTreeBuilder process() {
		return level("process");
	}

	public RightTreeBuilder read() {
		return level("read");
	}

	public RightTreeBuilder workflow() {
		return level("workflow");
	}

	public RightTreeBuilder processes() {
		return level("processes");
	}

	public RightTreeBuilder links() {
		return level("links");
	}

	public RightTreeBuilder admin() {
		return level("admin");
	}

	public RightTreeBuilder view() {
		return level("view");
	}

	public RightTreeBuilder stats() {
		return level("stats");
	}

	public RightTreeBuilder plugins() {
		return level("plugins");
	}

	public RightTreeBuilder delete() {
		return level("delete");
	}

	public RightTreeBuilder create() {
		return level("create");
	}

	public RightTreeBuilder modify() {
		return level("modify");
	}

	public RightTreeBuilder calendar() {
		return level("calendar");
	}

	public RightTreeBuilder history() {
		return level("history");
	}

	public RightTreeBuilder views() {
		return level("views");
	}

	public RightTreeBuilder reports() {
		return level("reports");
	}

	public RightTreeBuilder userAccount() {
		return level("userAccount");
	}

	public RightTreeBuilder printing() {
		return level("printing");
	}

	public RightTreeBuilder hideSystemDashboard() {
		return level("hideSystemDashboard");
	}

	public RightTreeBuilder processVisibility() {
		return level("processVisibility");
	}

	public RightTreeBuilder processDashboard() {
		return level("processDashboard");
	}

	public RightTreeBuilder historyComments() {
		return level("historyComments");
	}

	/**
	 * Joins the levels without clearing them, so calling build twice gives the same text. A
	 * builder with no levels gives "".
	 */
	public String build() {
		return String.join(".", levels);
	}

}
