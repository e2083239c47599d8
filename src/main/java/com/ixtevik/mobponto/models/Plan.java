/*
 * Holds one plan as a mutable bean: id, name, a custom flag, an employee cap and a value. The full
 * constructor sets every field, and each field has a plain getter and setter.
 */
package com.ixtevik.mobponto.models;

public final class Plan {
    private String id;
    private String name;
    private boolean isCustom;
    private int maxEmployees;
    /**
     * Boxed so the value can be null, unlike maxEmployees, which is a primitive int.
     */
    private Float value;

    public Plan(String id, String name, boolean isCustom, int maxEmployees, Float value) {
        this.id = id;
        this.name = name;
        this.isCustom = isCustom;
        this.maxEmployees = maxEmployees;
        this.value = value;
    }

    public final String getId() {
        return this.id;
    }

    public final int getMaxEmployees() {
        return this.maxEmployees;
    }

    public final String getName() {
        return this.name;
    }

    public final Float getValue() {
        return this.value;
    }

    public final boolean isCustom() {
        return this.isCustom;
    }

    public final void setCustom(boolean isCustom) {
        this.isCustom = isCustom;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setMaxEmployees(int maxEmployees) {
        this.maxEmployees = maxEmployees;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setValue(Float value) {
        this.value = value;
    }
}
