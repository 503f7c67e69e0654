package com.valdador.pwfl.form.component.image.builder;

import com.valdador.pwfl.form.component.image.Image;
import com.valdador.pwfl.form.template.ImageConfig;

/**
 * Interface for {@link Image} builder class.
 *
 */
public interface ImageBuilder {

    /**
     * Builds {@link Image} instance of image component.
     *
     * @param config Image form template config.
     * @return Instance of {@link Image}.
     */
    Image build(ImageConfig config);

}
