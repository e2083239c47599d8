/*
 * Groups an employee's cpf, pis and registration strings, with a masked constructor that lets
 * callers leave any of the three out.
 */
package com.ixtevik.mobponto.models;

import java.io.Serializable;
import org.jetbrains.annotations.Nullable;

public final class EmployeeDocuments implements Serializable {

    @Nullable
    private String cpf;
    @Nullable
    private String pis;
    @Nullable
    private String registration;

    @Nullable
    public final String getCpf() {
        return this.cpf;
    }

    public final void setCpf(@Nullable String cpf) {
        this.cpf = cpf;
    }

    @Nullable
    public final String getPis() {
        return this.pis;
    }

    public final void setPis(@Nullable String pis) {
        this.pis = pis;
    }

    @Nullable
    public final String getRegistration() {
        return this.registration;
    }

    public final void setRegistration(@Nullable String registration) {
        this.registration = registration;
    }

    public EmployeeDocuments(@Nullable String cpf, @Nullable String pis, @Nullable String registration) {
        this.cpf = cpf;
        this.pis = pis;
        this.registration = registration;
    }

    // Fills in defaults for the arguments whose bit is set in mask.
    public EmployeeDocuments(String cpf, String pis, String registration, int mask, Object marker) {
        // Bits 1, 2 and 4 clear cpf, pis and registration respectively, and the marker is unused.
        // For example, mask 5 (1 + 4) keeps only pis, and mask 7, used by the no-arg constructor,
        // clears all three.
        this((mask & 1) != 0 ? null : cpf, (mask & 2) != 0 ? null : pis, (mask & 4) != 0 ? null : registration);
    }

    public EmployeeDocuments() {
        this(null, null, null, 7, null);
    }

}
