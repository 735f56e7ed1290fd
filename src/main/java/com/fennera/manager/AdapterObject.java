package com.fennera.manager;

/**
 * One network of a mediation answer: its name and unit. The SDK's own networks ("fennera" ads
 * and "appbacon" shortcuts) hand their ad data to the dialog, which shows it, so they show
 * nothing themselves.
 */
public class AdapterObject {
    private final String name;
    private final String unitId;

    public AdapterObject(String name, String unitId) {
        this.name = name;
        this.unitId = unitId;
    }

    public String getName() {
        return name;
    }

    public String getUnitId() {
        return unitId;
    }

    /**
     * Always false: these networks never load or show an ad themselves; the dialog shows their
     * data instead.
     */
    public boolean isAdLoad() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
