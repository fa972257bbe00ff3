/*
 * Abstract base that holds an integer config id with a getter and a setter.
 */
package app.config.model;

public abstract class ConfigItem {

    private int cfgId;

    public int getCfgId() {
        return cfgId;
    }

    public void setCfgId(int cfgId) {
        this.cfgId = cfgId;
    }
}
