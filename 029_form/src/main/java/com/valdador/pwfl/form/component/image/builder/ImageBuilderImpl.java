/*
 * Builds an image component by copying the source and title from an image template config onto a
 * new Image.
 */
package com.valdador.pwfl.form.component.image.builder;

import com.valdador.pwfl.form.component.image.Image;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.ImageConfig;

@Builder("imageBuilder")
public class ImageBuilderImpl implements ImageBuilder {

    @Override
	public Image build(ImageConfig config) {
        // A new Image is created on each call, so callers never share one instance.
        Image image = new Image();

        // config must not be null, or this line throws NullPointerException.
        image.setSrc(config.getSrc());
        image.setTitle(config.getTitle());

        return image;
	}

}
