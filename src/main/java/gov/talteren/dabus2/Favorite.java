/*
 * Serializable record of a saved stop: a label, the stop name and code, and coordinates held as
 * strings; every field is public, set by the constructor, and editMode starts false.
 */
package gov.talteren.dabus2;

import java.io.Serializable;

public class Favorite implements Serializable {
    public String label;
    public String stopName;
    public String stopCode;
    public String stopLat;
    public String stopLng;

    public boolean editMode;

    public Favorite(String stopLat, String stopLng, String stopCode, String stopName, String label) {
        this.stopLat = stopLat;
        this.stopLng = stopLng;
        this.stopCode = stopCode;
        this.stopName = stopName;
        this.label = label;
        this.editMode = false;
    }

}
