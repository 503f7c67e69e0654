/*
 * A text field set up as a date picker with display, alternative and submit formats, with
 * autocompletion turned off by both constructors.
 */
package com.valdador.pwfl.form.component.field;

import com.valdador.pwfl.form.util.enumeration.DayOfTheWeek;

import lombok.Getter;
import lombok.Setter;

public class DateField extends TextField {

    @Getter
    @Setter
    private String format;

    /**
     * Holds the numeric value of a DayOfTheWeek; getStartDay maps it back through getByValue, and
     * setStartDay ignores null, so it cannot be cleared.
     */
    private Integer startDay;

    @Getter
    @Setter
    private String triggerCls;

    @Getter
    @Setter
    private Boolean hideTrigger;

    @Getter
    @Setter
    private String altFormats;

    @Getter
    @Setter
    private String submitFormat;


    public DateField() {
        super("datefield");
        setInputAttrTpl(getInputAttrTpl().replace("autocomplete=\"on\"", "autocomplete=\"off\""));
    }

    protected DateField(String xtype) {
        super(xtype);
        setInputAttrTpl(getInputAttrTpl().replace("autocomplete=\"on\"", "autocomplete=\"off\""));
    }

    public DayOfTheWeek getStartDay() {
        return DayOfTheWeek.getByValue(startDay);
    }

    public void setStartDay(DayOfTheWeek dayOfTheWeek) {
        if (dayOfTheWeek != null) {
            startDay = dayOfTheWeek.getValue();
        }
    }

}
