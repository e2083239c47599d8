/*
 * One time span given by an entry time string and an exit time string, with helpers that list the
 * times present and compute the span's length in minutes through TimeUtils.
 */
package com.ixtevik.mobponto.models;

import com.ixtevik.mobponto.utils.TimeUtils;
import java.io.Serializable;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public final class TimePeriod implements Serializable {

    @Nullable
    private String entryTime;
    @Nullable
    private String exitTime;

    @Nullable
    public final String getEntryTime() {
        return this.entryTime;
    }

    public final void setEntryTime(@Nullable String entryTime) {
        this.entryTime = entryTime;
    }

    @Nullable
    public final String getExitTime() {
        return this.exitTime;
    }

    public final void setExitTime(@Nullable String exitTime) {
        this.exitTime = exitTime;
    }

    /**
     * Keeps the entry-then-exit order and drops nulls: entry "08:00" with no exit gives a
     * one-element list.
     */
    public final List<String> getTimes() {
        return kotlin.collections.CollectionsKt.filterNotNull(kotlin.collections.CollectionsKt.listOf(new String[]{this.entryTime, this.exitTime}));
    }

    /**
     * Exit minus entry as parsed by TimeUtils.parseDurationMinutes. If entry parses to 480 and
     * exit to 720, the result is 240; an exit smaller than the entry gives a negative count.
     */
    public final long minutesOfPeriod() {
        TimeUtils.TimeUtilsCompanion timeUtils = TimeUtils.companion;
        return timeUtils.parseDurationMinutes(this.exitTime) - timeUtils.parseDurationMinutes(this.entryTime);
    }

    public TimePeriod(@Nullable String entryTime, @Nullable String exitTime) {
        this.entryTime = entryTime;
        this.exitTime = exitTime;
    }

    // Fills in defaults for the arguments whose bit is set in mask.
    public TimePeriod(String entryTime, String exitTime, int mask, Object marker) {
        this((mask & 1) != 0 ? null : entryTime, (mask & 2) != 0 ? null : exitTime);
    }

    public TimePeriod() {
        this(null, null, 3, null);
    }


}
