/*
 * Holds the punch configuration: two labels, first entry and exit values and an integer type code,
 * and it is Serializable so it can travel as one object. The no-argument constructor goes through
 * the masked constructor with mask 7 (bits 1, 2 and 4), so both labels and typePoint start null.
 * Every constructor path ends in the three-argument one, which always sets firstEntry and
 * firstExit to empty strings rather than null.
 */
package com.ixtevik.mobponto.models;

import java.io.Serializable;

public final class PointConfig implements Serializable {
    private String firstEntry;
    private String firstEntryLabel;
    private String firstExit;
    private String firstExitLabel;
    private Integer typePoint;

    public PointConfig() {
        this(null, null, null, 7, null);
    }

    public PointConfig(String firstEntryLabel, String firstExitLabel, Integer typePoint) {
        this.firstEntryLabel = firstEntryLabel;
        this.firstExitLabel = firstExitLabel;
        this.typePoint = typePoint;
        this.firstEntry = "";
        this.firstExit = "";
    }

    // Each set bit of mask replaces the matching argument with null.
    public PointConfig(String firstEntryLabel, String firstExitLabel, Integer typePoint, int mask, Object marker) {
        // Worked case: mask 5 (1 + 4) nulls firstEntryLabel and typePoint but keeps
        // firstExitLabel. The marker argument is ignored.
        this((mask & 1) != 0 ? null : firstEntryLabel, (mask & 2) != 0 ? null : firstExitLabel,
                (mask & 4) != 0 ? null : typePoint);
    }

    public final String getFirstEntry() {
        return this.firstEntry;
    }

    public final String getFirstEntryLabel() {
        return this.firstEntryLabel;
    }

    public final String getFirstExit() {
        return this.firstExit;
    }

    public final String getFirstExitLabel() {
        return this.firstExitLabel;
    }

    public final Integer getTypePoint() {
        return this.typePoint;
    }

    public final void setFirstEntry(String firstEntry) {
        this.firstEntry = firstEntry;
    }

    public final void setFirstEntryLabel(String firstEntryLabel) {
        this.firstEntryLabel = firstEntryLabel;
    }

    public final void setFirstExit(String firstExit) {
        this.firstExit = firstExit;
    }

    public final void setFirstExitLabel(String firstExitLabel) {
        this.firstExitLabel = firstExitLabel;
    }

    public final void setTypePoint(Integer typePoint) {
        this.typePoint = typePoint;
    }
}
