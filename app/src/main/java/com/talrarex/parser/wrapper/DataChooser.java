package com.talrarex.parser.wrapper;

/**
 * Key of a data chooser of a process; its mappings' texts have keys of their own.
 */
public class DataChooser extends XpdlKey {

    DataChooser(Process parent, String dataChooserId) {
        super(parent, "datachooser", dataChooserId);
    }

    public String getMapping(String mappingName) {
        return getKey() + ".mapping." + mappingName;
    }
}
