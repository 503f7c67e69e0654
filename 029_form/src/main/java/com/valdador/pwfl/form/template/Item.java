/*
 * Mutable model of one form item, including its id, type, text, label, size, margin, font, styles,
 * chart and image configs, and listeners.
 */
package com.valdador.pwfl.form.template;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Wither;

@Getter
@Setter
@Wither
@NoArgsConstructor
@AllArgsConstructor
public class Item {
    private ChartConfig chartConfig;
    private String id;
    private ImageConfig imageConfig;
    private Label label;
    private List<Listener> listeners;
    private Margin margin;
    private Size size;
    private ItemStyles styles;
    private String text;
    private String type;
    private Font font;
    private LookAndFeel lookAndFeel;
    /**
     * The initializer applies through the no-args constructor; the all-args constructor sets this
     * field from its argument.
     */
    private boolean underline = false;
}
