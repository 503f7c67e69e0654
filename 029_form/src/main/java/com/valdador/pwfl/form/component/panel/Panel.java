package com.valdador.pwfl.form.component.panel;

import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.container.Container;
import com.valdador.pwfl.form.component.tool.Tool;
import com.valdador.pwfl.form.component.toolbar.Toolbar;
import com.valdador.pwfl.form.util.enumeration.ButtonAlignment;
import com.valdador.pwfl.form.util.enumeration.CollapseDirection;
import com.valdador.pwfl.form.util.object.CSSStyle;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The most basic Container of an application.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class Panel extends Container {

	/**
	 * Equality and hash code cover only the fields declared in Panel; fields inherited from
	 * Container are left out.
	 */
	public Panel() {
		this("panel");
	}

	/**
	 * Subclasses pass their own xtype here; the no-argument constructor uses "panel".
	 */
	public Panel(String xtype) {
		super(xtype);
	}

	// <code>true</code> to enable expand/collapse animations, <code>false</code> to
	// disable them.
	private Boolean animCollapse;

	// <code>bbar</code>: Bottom toolbar instance or config
	private Toolbar bbar;

	// Private CSS class to add to the panel body element.
	private String bodyCls;

	// <code>'left'</code>, <code>'center'</code>, <code>'right'</code>, mode for
	// control of how buttons are aligned.
	private String buttonAlign;

	// Buttons to add to the footer.
	private List<Button> buttons;

	// <code>true</code> to display the 'close' tool button and allow the user to
	// close the panel.
	private Boolean closable;

	// The direction to collapse the Panel when the toggle button is clicked.
	private String collapseDirection;

	// <code>true</code> to make sure the collapse/expand toggle button always
	// renders first (to the left of) any other tools in the panel's title bar.
	private Boolean collapseFirst;

	// <code>true</code> to render the panel collapsed, <code>false</code> to render
	// it expanded.
	private Boolean collapsed;

	// <code>true</code> to allow the panel to be collapsed.
	private Boolean collapsible;

	private Boolean constrainHeader;

	private Object maxTabWidth;

	// A CSS class to add to the panel's header element which adds a background
	// image to the panel's header.
	private String iconCls;

	// A tooltip for the title
	private String tooltip;

	private Toolbar tbar;

	private String title;

	// The template used to create the title in the panel header.
	private String titleTemplate;

	// <code>true</code> to allow expanding and collapsing the panel (when <code>{@link #collapsible}</code>
	// = <code>true</code>) by clicking anywhere in the header bar, <code>false</code> to allow it only by
	// clicking the tool button.
	private Boolean titleCollapse;

	// An array of tool button configs to be added to the header tool area.
	private List<Tool> tools;

	// A custom style specification to be applied to the {body} element.
	private CSSStyle bodyStyle;

	// Whether to display a border around the panel body.
	private Boolean bodyBorder;

	// <code>true</code> to hide the expand/collapse toggle button.
	private Boolean hideCollapseTool;

	/**
	 * The alignment is stored as its name string and mapped back to the enum through getByName on
	 * each read. Because these accessors exist, Lombok generates none for this field.
	 */
	public ButtonAlignment getButtonAlign() {
		return ButtonAlignment.getByName(buttonAlign);
	}

	/**
	 * A null argument is ignored, so an alignment once set cannot be cleared through this setter.
	 */
	public void setButtonAlign(ButtonAlignment buttonAlignment) {
		if (buttonAlignment != null) {
			this.buttonAlign = buttonAlignment.getName();
		}
	}

	/**
	 * Stored as a name string like buttonAlign, and converted to the enum on read.
	 */
	public CollapseDirection getCollapseDirection() {
		return CollapseDirection.getByName(collapseDirection);
	}

	/**
	 * Null is ignored here too, so the previous direction is kept.
	 */
	public void setCollapseDirection(CollapseDirection collapseDirection) {
		if (collapseDirection != null) {
			this.collapseDirection = collapseDirection.getName();
		}
	}
}
