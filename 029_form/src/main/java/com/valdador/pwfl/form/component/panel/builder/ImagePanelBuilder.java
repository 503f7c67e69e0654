/*
 * Declares the contract for wrapping an ImageConfig in a Panel.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.template.ImageConfig;

public interface ImagePanelBuilder {
	
	Panel build(ImageConfig imageConfig);

}
