/*
 * Holder of loading settings: a URL, a Params map of name and value strings, and two Boolean flags
 * whose null value means not set.
 */
package com.valdador.pwfl.form.util.object;

public class Loader {
    
    private Boolean autoLoad;
    
    private Params params;
    
    private Boolean scripts;
    
    private String url;

    public Boolean getAutoLoad() {
        return autoLoad;
    }

    public void setAutoLoad(Boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public Params getParams() {
        return params;
    }

    /**
     * The Params object is stored as given, so parameters added to it later through setParam
     * appear here too.
     */
    public void setParams(Params params) {
        this.params = params;
    }

    public Boolean getScripts() {
        return scripts;
    }

    public void setScripts(Boolean scripts) {
        this.scripts = scripts;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
