package com.valdador.pwfl.form.component.box;

import com.valdador.pwfl.form.component.Component;

/**
 * Generic box component that holds content attached to other components.<br>
 *
 */
public class Box extends Component {

    /**
     * Passes the fixed type name "box" to the Component constructor; Box adds no state of its own.
     */
    public Box() {
        super("box");
    }

}
