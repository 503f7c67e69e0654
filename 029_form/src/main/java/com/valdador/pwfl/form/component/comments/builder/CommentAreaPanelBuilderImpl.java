/*
 * Assembles the comment-entry panel for an activity. It is a form panel, hidden at first and laid
 * out as a centred vertical box, with one text area as its only item and two buttons, add and
 * hide. Each child comes from its own injected builder. The same ActivityInfo is passed to all
 * three builders, so the area and both buttons refer to one activity. Items are built before
 * buttons, but neither depends on the other.
 */
package com.valdador.pwfl.form.component.comments.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.comments.AddCommentButton;
import com.valdador.pwfl.form.component.comments.HideCommentButton;
import com.valdador.pwfl.form.component.field.TextArea;
import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.Align;
import com.valdador.pwfl.form.util.enumeration.ButtonAlignment;
import com.valdador.pwfl.form.util.enumeration.Layout;
import com.valdador.pwfl.form.util.enumeration.Pack;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.LayoutConfig;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("commentAreaPanelBuilder")
public class CommentAreaPanelBuilderImpl implements CommentAreaPanelBuilder {
	
	@Autowired
	private CommentAreaBuilder commentAreaBuilder;
	@Autowired
	private AddCommentButtonBuilder addCommentButtonBuilder;
	@Autowired
	private HideCommentButtonBuilder hideCommentButtonBuilder;

	/* (non-Javadoc)
	 * @see com.valdador.pwfl.form.component.comments.builder.CommentAreaPanelBuilder#build(com.valdador.pwfl.form.util.object.ActivityInfo)
	 */
	@Override
	public FormPanel build(final ActivityInfo activityInfo) {
		FormPanel panel = new FormPanel();
		panel.setCls("form-comments-textarea");
		panel.setLayout(buildLayout());
		// The panel starts hidden, and nothing in this builder shows it again.
		panel.setHidden(true);
		panel.setBorder(false);
		// Centres the button bar below the text area, matching the centred layout of the items.
		panel.setButtonAlign(ButtonAlignment.CENTER);
		panel.setItems(buildItems(activityInfo));
		panel.setButtons(buildButtons(activityInfo));
		return panel;
	}
	
	private LayoutConfig buildLayout() {
		LayoutConfig layoutConfig = new LayoutConfig();
		// A vertical box with both align and pack set to CENTER centres the text area across the
		// panel and along its height.
		layoutConfig.setType(Layout.VBOX);
		layoutConfig.setAlign(Align.CENTER);
		layoutConfig.setPack(Pack.CENTER);
		return layoutConfig;
	}
	
	/**
	 * A single-item list, because the text area is the panel's only field.
	 */
	private List<Component> buildItems(final ActivityInfo activityInfo) {
		List<Component> items = new ArrayList<Component>();
		items.add(buildCommentArea(activityInfo));		
		return items;
	}
	
	private TextArea buildCommentArea(final ActivityInfo activityInfo) {
		return commentAreaBuilder.build(activityInfo);
	}
	
	/**
	 * List order sets the button order, so add comes before hide.
	 */
	private List<Button> buildButtons(final ActivityInfo activityInfo) {
		List<Button> buttons = new ArrayList<Button>();
		buttons.add(buildAddCommentButton(activityInfo));
		buttons.add(buildHideCommentButton(activityInfo));
		return buttons;
	}
	
	private AddCommentButton buildAddCommentButton(final ActivityInfo activityInfo) {
		return addCommentButtonBuilder.build(activityInfo);
	}
	
	private HideCommentButton buildHideCommentButton(final ActivityInfo activityInfo) {
		return hideCommentButtonBuilder.build(activityInfo);
	}

}
