package com.talrarex.parser.wrapper;

/**
 * Key of a variable set on an activity's form, named by its id or by its number.
 */
public class VariableSet extends XpdlKey {

    VariableSet(Activity parent, Object variableSet) {
        super(parent, "variableset", variableSet);
    }

    public XpdlKey forDtButton(String buttonId) {
        return new XpdlKey(this, "dtbutton", buttonId);
    }
}
