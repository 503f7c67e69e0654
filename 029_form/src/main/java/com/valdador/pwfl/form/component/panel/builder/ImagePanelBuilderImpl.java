/*
 * Wraps one image in a borderless panel with FIT layout. build creates the Panel, buildItems
 * supplies its one-element item list, and buildImage hands the config to the ImageBuilder that
 * Spring injects into the field.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.image.Image;
import com.valdador.pwfl.form.component.image.builder.ImageBuilder;
import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.ImageConfig;
import com.valdador.pwfl.form.util.enumeration.Layout;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("imagePanelBuilder")
public class ImagePanelBuilderImpl implements ImagePanelBuilder {
	
	/**
	 * The builder must be injected before build runs, or buildImage throws a NullPointerException.
	 */
	@Autowired
	private ImageBuilder imageBuilder;
	
	
	@Override
	public Panel build(ImageConfig imageConfig) {
		Panel panel = new Panel();
		panel.setBorder(false);
		panel.setLayout(Layout.FIT);
		panel.setItems(buildItems(imageConfig));
		return panel;
	}
	
	
	private List<Component> buildItems(ImageConfig imageConfig) {
		List<Component> items = new ArrayList<Component>();
		// The list holds exactly one item, the image built from the same config.
		items.add(buildImage(imageConfig));
		return items;
	}
	
	
	private Image buildImage(ImageConfig imageConfig) {
		return imageBuilder.build(imageConfig);
	}
	
	
}
