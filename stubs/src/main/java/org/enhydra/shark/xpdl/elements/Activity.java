/*
 * Stand-in for org.enhydra.shark.xpdl.elements.Activity of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: an activity, its kind, performer and the tool it calls.
 */
package org.enhydra.shark.xpdl.elements;

import java.util.ArrayList;
import java.util.List;

import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.enhydra.shark.xpdl.XMLElement;

public class Activity extends XMLCollectionElement {

	/** Kinds that getActivityType answers. */
	public static final int ROUTE = 0, NO_IMPLEMENTATION = 1, TOOL = 2, SUBFLOW = 3, BLOCK = 4;

	public Activity() {
		super("Activity");
	}

	public int getActivityType() {
		if (getChild("Route") != null) {
			return ROUTE;
		}
		if (getChild("BlockActivity") != null) {
			return BLOCK;
		}
		XMLElement impl = getChild("Implementation");
		if (impl != null && impl.getChild("Tool") != null) {
			return TOOL;
		}
		if (impl != null && impl.getChild("SubFlow") != null) {
			return SUBFLOW;
		}
		return NO_IMPLEMENTATION;
	}

	public String getPerformer() {
		return childText("Performer");
	}

	/** The Tool elements of the implementation, in order. */
	public List<XMLElement> getTools() {
		List<XMLElement> tools = new ArrayList<>();
		XMLElement impl = getChild("Implementation");
		if (impl != null) {
			for (XMLElement child : impl.getChildren()) {
				if (child.toName().equals("Tool")) {
					tools.add(child);
				}
			}
		}
		return tools;
	}

	/** "AND" or "XOR" (the default) for the join of incoming transitions. */
	public String getJoinType() {
		return restriction("Join");
	}

	private String restriction(String kind) {
		XMLElement restrictions = getChild("TransitionRestrictions");
		if (restrictions != null) {
			for (XMLElement r : restrictions.getChildren()) {
				XMLElement k = r.getChild(kind);
				if (k != null && !k.getAttribute("Type").isEmpty()) {
					return k.getAttribute("Type");
				}
			}
		}
		return "XOR";
	}
}
