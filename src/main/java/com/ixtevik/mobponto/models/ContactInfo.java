/*
 * Holds a phone string and an email string, with constructors that let callers leave either one
 * out.
 */
package com.ixtevik.mobponto.models;

import java.io.Serializable;
import org.jetbrains.annotations.Nullable;

public final class ContactInfo implements Serializable {

    @Nullable
    private String phone;
    @Nullable
    private String email;

    @Nullable
    public final String getPhone() {
        return this.phone;
    }

    public final void setPhone(@Nullable String phone) {
        this.phone = phone;
    }

    @Nullable
    public final String getEmail() {
        return this.email;
    }

    public final void setEmail(@Nullable String email) {
        this.email = email;
    }

    public ContactInfo(@Nullable String phone, @Nullable String email) {
        this.phone = phone;
        this.email = email;
    }

    // Fills in defaults for the arguments whose bit is set in mask.
    public ContactInfo(String phone, String email, int mask, Object marker) {
        // Each set bit replaces its argument with null: bit 1 is phone, bit 2 is email. With mask
        // 2, ContactInfo(p, e, 2, null) keeps p and drops e. The marker is ignored.
        this((mask & 1) != 0 ? null : phone, (mask & 2) != 0 ? null : email);
    }

    public ContactInfo() {
        this(null, null, 3, null);
    }

}
