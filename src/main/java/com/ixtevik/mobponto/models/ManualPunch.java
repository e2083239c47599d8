/*
 * One manually entered punch: a date plus a time kept as a separate string. Justification matches
 * punches to a day by comparing only the date field.
 */
package com.ixtevik.mobponto.models;

import java.io.Serializable;
import java.util.Date;
import org.jetbrains.annotations.Nullable;

public final class ManualPunch implements Serializable {

    @Nullable
    private Date date;
    @Nullable
    private String time;

    @Nullable
    public final Date getDate() {
        return this.date;
    }

    public final void setDate(@Nullable Date date) {
        this.date = date;
    }

    @Nullable
    public final String getTime() {
        return this.time;
    }

    public final void setTime(@Nullable String time) {
        this.time = time;
    }

}
