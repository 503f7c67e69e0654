package com.valdador.pwfl.form.component.button;

/**
 * Component that creates button on form to save chart.
 *
 */
public class SaveChartButton extends Button {

    public SaveChartButton() {
        // Passes the fixed type name "savechartbutton" to the Button constructor.
        super("savechartbutton");
    }

}
