/*
 * Job title entity with a name, a CBO code string and an active flag, plus BaseEntity's id and
 * timestamps. Company keeps a list of these objects, while EmployeeRecord refers to a job title by
 * document reference.
 */
package com.ixtevik.mobponto.models;

import org.jetbrains.annotations.Nullable;

public final class JobTitle extends BaseEntity {

    @Nullable
    private String name;
    @Nullable
    private String cboCode;
    @Nullable
    private Boolean active;

    @Nullable
    public final String getName() {
        return this.name;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public final String getCboCode() {
        return this.cboCode;
    }

    public final void setCboCode(@Nullable String cboCode) {
        this.cboCode = cboCode;
    }

    @Nullable
    public final Boolean getActive() {
        return this.active;
    }

    public final void setActive(@Nullable Boolean active) {
        this.active = active;
    }

}
