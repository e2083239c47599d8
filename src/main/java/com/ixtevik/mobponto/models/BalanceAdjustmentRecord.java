/*
 * Flat, Serializable counterpart of BalanceAdjustment with the same date, description, minutes and
 * totalBalanceOnly fields, but with employees held as a single String instead of a reference map.
 * It keeps its own id rather than BaseEntity's id and timestamps. All fields start null and are
 * set only through the setters.
 */
package com.ixtevik.mobponto.models;

import java.io.Serializable;
import java.util.Date;
import org.jetbrains.annotations.Nullable;

public final class BalanceAdjustmentRecord implements Serializable {

    /**
     * Plain text in place of BalanceAdjustment's reference map; nothing in this class parses or
     * checks its content.
     */
    @Nullable
    private String employees;
    @Nullable
    private Date date;
    @Nullable
    private String description;
    @Nullable
    private Integer minutes;
    @Nullable
    private Boolean totalBalanceOnly;
    /**
     * Own id field, since this class does not extend BaseEntity.
     */
    @Nullable
    private String id;

    @Nullable
    public final String getEmployees() {
        return this.employees;
    }

    public final void setEmployees(@Nullable String employees) {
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

    @Nullable
    public final String getId() {
        return this.id;
    }

    public final void setId(@Nullable String id) {
        this.id = id;
    }

}
