/*
 * Records a justification for an employee over a start and end date, with an optional all-day
 * flag, description, attachment and a list of manual punches. The employee is a Firestore document
 * reference. isThereAnyAllowanceItem scans the manual punches to tell whether one falls on a given
 * day, using TimeUtils for the day comparison.
 */
package com.ixtevik.mobponto.models;

import com.google.firebase.firestore.DocumentReference;
import com.ixtevik.mobponto.utils.TimeUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Justification extends BaseEntity {

    @Nullable
    private Date startDate;
    @Nullable
    private Date endDate;
    @Nullable
    private Boolean allDay;
    @Nullable
    private String description;
    @Nullable
    private String attachment;
    @Nullable
    private DocumentReference employee;
    @Nullable
    private ArrayList<ManualPunch> items;
    /**
     * The only field with a default: a new Justification has withAllowance true until a setter
     * changes it.
     */
    @Nullable
    private Boolean withAllowance = true;

    @Nullable
    public final Date getStartDate() {
        return this.startDate;
    }

    public final void setStartDate(@Nullable Date startDate) {
        this.startDate = startDate;
    }

    @Nullable
    public final Date getEndDate() {
        return this.endDate;
    }

    public final void setEndDate(@Nullable Date endDate) {
        this.endDate = endDate;
    }

    @Nullable
    public final Boolean getAllDay() {
        return this.allDay;
    }

    public final void setAllDay(@Nullable Boolean allDay) {
        this.allDay = allDay;
    }

    @Nullable
    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Nullable
    public final String getAttachment() {
        return this.attachment;
    }

    public final void setAttachment(@Nullable String attachment) {
        this.attachment = attachment;
    }

    @Nullable
    public final DocumentReference getEmployee() {
        return this.employee;
    }

    public final void setEmployee(@Nullable DocumentReference employee) {
        this.employee = employee;
    }

    @Nullable
    public final ArrayList<ManualPunch> getItems() {
        return this.items;
    }

    public final void setItems(@Nullable ArrayList<ManualPunch> items) {
        this.items = items;
    }

    @Nullable
    public final Boolean getWithAllowance() {
        return this.withAllowance;
    }

    public final void setWithAllowance(@Nullable Boolean withAllowance) {
        this.withAllowance = withAllowance;
    }

    /**
     * Returns true as soon as any item's date falls on the same day as date, as judged by
     * TimeUtils.isSameDay; a null or empty items list gives false. It looks only at the items, not
     * at withAllowance or the start and end dates.
     */
    public final boolean isThereAnyAllowanceItem(@NotNull Date date) {
        if (this.items != null) {
            Iterator<ManualPunch> iterator = this.items.iterator();

            while (iterator.hasNext()) {
                ManualPunch item = iterator.next();
                if (TimeUtils.companion.isSameDay(item.getDate(), date)) {
                    return true;
                }
            }
        }

        return false;
    }

}
