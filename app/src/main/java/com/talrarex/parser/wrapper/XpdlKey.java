package com.talrarex.parser.wrapper;

/**
 * Key of an XPDL element's text in the XPDL translation bundle. The chain names the element from
 * its package down, e.g. XpdlKey.forPackage("p").forProcess("q").forActivity("a").getKey() gives
 * "p.process.q.activity.a"; getKeyDesc gives the key of the element's description.
 */
public class XpdlKey {

    private static final String DESC_SUFFIX = "_DESC";

    private final String key;

    protected XpdlKey(String key) {
        this.key = key;
    }

    protected XpdlKey(XpdlKey parent, String type, Object id) {
        this(parent.getKey() + "." + type + "." + id);
    }

    public static Package forPackage(String packageId) {
        return new Package(packageId);
    }

    public String getKey() {
        return key;
    }

    public String getKeyDesc() {
        return key + DESC_SUFFIX;
    }

    @Override
    public String toString() {
        return key;
    }
}
