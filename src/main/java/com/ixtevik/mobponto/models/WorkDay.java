/*
 * One day of a work schedule: a weekday number, an end-day string, a list of work periods and a
 * separate main break. getMinutesToWork sums the period lengths from TimePeriod.minutesOfPeriod,
 * and getPeriodOfWork renders the periods as text.
 */
package com.ixtevik.mobponto.models;

import java.io.Serializable;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WorkDay implements Serializable {

    @Nullable
    private List<TimePeriod> periods;
    @Nullable
    private Integer weekDay;
    @Nullable
    private String endDay;
    @Nullable
    private TimePeriod mainBreak;

    @Nullable
    public final List<TimePeriod> getPeriods() {
        return this.periods;
    }

    public final void setPeriods(@Nullable List<TimePeriod> periods) {
        this.periods = periods;
    }

    @Nullable
    public final Integer getWeekDay() {
        return this.weekDay;
    }

    public final void setWeekDay(@Nullable Integer weekDay) {
        this.weekDay = weekDay;
    }

    @Nullable
    public final String getEndDay() {
        return this.endDay;
    }

    public final void setEndDay(@Nullable String endDay) {
        this.endDay = endDay;
    }

    @Nullable
    public final TimePeriod getMainBreak() {
        return this.mainBreak;
    }

    public final void setMainBreak(@Nullable TimePeriod mainBreak) {
        this.mainBreak = mainBreak;
    }

    /**
     * The main break is not part of the sum, and a null or empty periods list gives 0. Two periods
     * of 240 minutes each give 480.
     */
    public final long getMinutesToWork() {
        long minutes = 0L;
        if (this.periods != null) {
            for (TimePeriod timePeriod : this.periods) {
                minutes += timePeriod.minutesOfPeriod();
            }
        }

        return minutes;
    }

    @NotNull
    public final String getPeriodOfWork() {
        // Builds "entry > exit" for each period and joins them with " - ", as in "08:00 > 12:00 -
        // 13:00 > 17:00". A null time or period is appended as the text "null", and no periods
        // give an empty string.
        StringBuilder period = new StringBuilder();
        if (this.periods != null) {
            int count = this.periods.size();

            for (int i = 0; i < count; i++) {
                List<TimePeriod> current = this.periods;
                TimePeriod entryPeriod = current != null ? current.get(i) : null;

                period.append(entryPeriod != null ? entryPeriod.getEntryTime() : null);
                period.append(" > ");
                current = this.periods;
                TimePeriod exitPeriod = current != null ? current.get(i) : null;

                period.append(exitPeriod != null ? exitPeriod.getExitTime() : null);
                List<TimePeriod> last = this.periods;

                if (i != last.size() - 1) {
                    period.append(" - ");
                }
            }
        }

        return period.toString();
    }

}
