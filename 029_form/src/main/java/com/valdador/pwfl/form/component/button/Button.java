/*
 * Clickable button component whose xtype is "button" unless a subclass passes its own through the
 * protected constructor. Its scale defaults to "large", and the link target is stored as the name
 * of a HrefTarget value.
 */
package com.valdador.pwfl.form.component.button;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.util.enumeration.HrefTarget;
import com.valdador.pwfl.form.util.object.Params;

import lombok.Getter;
import lombok.Setter;

public class Button extends Component {

    @Getter
    @Setter
    private String href;

    @Getter
    private String hrefTarget;

    @Getter
    @Setter
    private String icon;

    @Getter
    @Setter
    private String iconCls;

    @Getter
    @Setter
    private Params params;

    @Getter
    @Setter
    private String text;

    @Getter
    @Setter
    private String tooltip;

    @Getter
    @Setter
    private String standardButtonType;

    @Getter
    @Setter
    private String scale = "large";

    public Button() {
        super("button");
    }

    protected Button(String xtype) {
        super(xtype);
    }

    /**
     * A null target is ignored, so any value already set stays.
     */
    public void setHrefTarget(HrefTarget hrefTarget) {
        if (hrefTarget != null) {
            this.hrefTarget = hrefTarget.getName();
        }
    }

}
