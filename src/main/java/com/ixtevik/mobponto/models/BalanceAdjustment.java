/*
 * Holds a balance adjustment entity: a minutes amount, a date and description, a totalBalanceOnly
 * flag and a map from string keys to Firestore document references, plus the id and timestamps
 * inherited from BaseEntity. Every property is nullable, so readers must handle absent values.
 */
package com.ixtevik.mobponto.models;

import com.google.firebase.firestore.DocumentReference;
import java.util.Date;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

public final class BalanceAdjustment extends BaseEntity {

    @Nullable
    private Map<String, ? extends DocumentReference> employees;
    @Nullable
    private Date date;
    @Nullable
    private String description;
    @Nullable
    private Integer minutes;
    @Nullable
    private Boolean totalBalanceOnly;

    /**
     * Returns the stored map itself, cast from the wildcard type to a plain Map; no copy is made,
     * so changes made through it reach this object.
     */
    @Nullable
    public final Map<String, DocumentReference> getEmployees() {
        return (Map<String, DocumentReference>) this.employees;
    }

    public final void setEmployees(@Nullable Map<String, ? extends DocumentReference> employees) {
        this.employees = employees;
    }

    @Nullable
    public final Date getDate() {
        return this.date;
    }

    public final void setDate(@Nullable Date date) {
        this.date = date;
    }

    @Nullable
    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Nullable
    public final Integer getMinutes() {
        return this.minutes;
    }

    public final void setMinutes(@Nullable Integer minutes) {
        this.minutes = minutes;
    }

    @Nullable
    public final Boolean getTotalBalanceOnly() {
        return this.totalBalanceOnly;
    }

    public final void setTotalBalanceOnly(@Nullable Boolean totalBalanceOnly) {
        this.totalBalanceOnly = totalBalanceOnly;
    }

}
