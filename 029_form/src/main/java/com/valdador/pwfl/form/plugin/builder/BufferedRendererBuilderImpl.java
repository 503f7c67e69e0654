/*
 * Registered as the "bufferedRendererBuilder" builder, it returns a new renderer on every call,
 * tagged with the fixed plugin id "buffered_renderer" and with buffer zones taken from the shared
 * config constants.
 */
package com.valdador.pwfl.form.plugin.builder;

import com.valdador.pwfl.form.constant.BufferedRendererConfig;
import com.valdador.pwfl.form.plugin.BufferedRenderer;
import com.valdador.pwfl.form.stereotype.Builder;

@Builder("bufferedRendererBuilder")
public class BufferedRendererBuilderImpl implements BufferedRendererBuilder {

    @Override
    public BufferedRenderer build() {
        BufferedRenderer plugin = new BufferedRenderer();
        plugin.setPluginId("buffered_renderer");
        plugin.setLeadingBufferZone(BufferedRendererConfig.LEADING_BUFFER_ZONE);
        plugin.setTrailingBufferZone(BufferedRendererConfig.TRAILING_BUFFER_ZONE);
        // Row height is switched on as variable, so rows are not assumed to share one height.
        plugin.setVariableRowHeight(true);
        return plugin;
    }
    
}
