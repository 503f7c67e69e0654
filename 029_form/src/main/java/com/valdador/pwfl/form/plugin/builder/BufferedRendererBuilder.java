/*
 * Contract for objects that produce a configured buffered renderer plugin.
 */
package com.valdador.pwfl.form.plugin.builder;

import com.valdador.pwfl.form.plugin.BufferedRenderer;

public interface BufferedRendererBuilder {
    
    BufferedRenderer build();
    
}
