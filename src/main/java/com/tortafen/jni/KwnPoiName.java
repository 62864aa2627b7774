/*
 * Holds one POI name search result, a name and a count, read back through poiGetNthName.
 */
package com.tortafen.jni;

public class KwnPoiName {
    public String name;
    public int count;

    public KwnPoiName(String name, int count) {
        super();
        this.name = name;
        this.count = count;
    }

    public KwnPoiName() {
        super();
    }

}
