package com.valdador.pwfl.customform;

import lombok.Getter;
import lombok.Setter;

/**
 * The request of a dynamic list: the controller parameters and the page asked for.
 */
@Getter
@Setter
public class DynamicListForm extends ControllerForm {

    private int start;
    private int limit;
}
