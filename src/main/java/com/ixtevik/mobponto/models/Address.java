/*
 * Serializable postal address with eight independently nullable string parts and plain getters and
 * setters. The no-argument constructor produces an all-null address, which suits mappers that need
 * a no-argument constructor before they fill in fields.
 */
package com.ixtevik.mobponto.models;

import java.io.Serializable;


public final class Address implements Serializable {
    private String address1;
    private String address2;
    private String city;
    private String country;
    private String neighborhood;
    private String number;
    private String postalCode;
    private String state;

    public Address() {
        // Mask 255 sets all eight low bits, so the masked constructor nulls every argument; the
        // arguments passed here are null anyway.
        this(null, null, null, null, null, null, null, null, 255, null);
    }

    /**
     * The argument order differs from the field order: neighborhood comes third, right after
     * address2, followed by city, state and country. Callers must pass values in this order.
     */
    public Address(String address1, String address2, String neighborhood, String city, String state, String country, String number, String postalCode) {
        this.address1 = address1;
        this.address2 = address2;
        this.neighborhood = neighborhood;
        this.city = city;
        this.state = state;
        this.country = country;
        this.number = number;
        this.postalCode = postalCode;
    }

    /**
     * Each set bit of mask replaces one argument with null: 1 address1, 2 address2, 4
     * neighborhood, 8 city, 16 state, 32 country, 64 number, 128 postalCode. For example, mask 6
     * (2 + 4) keeps address1 and nulls address2 and neighborhood. The marker argument is ignored.
     */
    public Address(String address1, String address2, String neighborhood, String city, String state, String country, String number, String postalCode, int mask, Object marker) {
        this((mask & 1) != 0 ? null : address1, (mask & 2) != 0 ? null : address2, (mask & 4) != 0 ? null : neighborhood, (mask & 8) != 0 ? null : city, (mask & 16) != 0 ? null : state, (mask & 32) != 0 ? null : country, (mask & 64) != 0 ? null : number, (mask & 128) != 0 ? null : postalCode);
    }

    public final String getAddress1() {
        return this.address1;
    }

    public final String getAddress2() {
        return this.address2;
    }

    public final String getCity() {
        return this.city;
    }

    public final String getCountry() {
        return this.country;
    }

    public final String getNeighborhood() {
        return this.neighborhood;
    }

    public final String getNumber() {
        return this.number;
    }

    public final String getPostalCode() {
        return this.postalCode;
    }

    public final String getState() {
        return this.state;
    }

    public final void setAddress1(String address1) {
        this.address1 = address1;
    }

    public final void setAddress2(String address2) {
        this.address2 = address2;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    public final void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public final void setState(String state) {
        this.state = state;
    }
}
