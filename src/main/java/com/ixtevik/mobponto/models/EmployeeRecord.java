/*
 * Holds an employee's admission date and four Firestore document references: job title, shift,
 * journey rule and team. It stores pointers, not the referenced documents, so reading those values
 * means resolving each reference separately. All fields start null.
 */
package com.ixtevik.mobponto.models;

import com.google.firebase.firestore.DocumentReference;
import java.io.Serializable;
import java.util.Date;
import org.jetbrains.annotations.Nullable;

public final class EmployeeRecord implements Serializable {

    @Nullable
    private Date admissionDate;
    /**
     * A reference to another document, not a JobTitle object; Company, by contrast, keeps JobTitle
     * instances in a list.
     */
    @Nullable
    private DocumentReference jobTitle;
    @Nullable
    private DocumentReference shift;
    @Nullable
    private DocumentReference journeyRule;
    @Nullable
    private DocumentReference team;

    @Nullable
    public final Date getAdmissionDate() {
        return this.admissionDate;
    }

    public final void setAdmissionDate(@Nullable Date admissionDate) {
        this.admissionDate = admissionDate;
    }

    @Nullable
    public final DocumentReference getJobTitle() {
        return this.jobTitle;
    }

    public final void setJobTitle(@Nullable DocumentReference jobTitle) {
        this.jobTitle = jobTitle;
    }

    @Nullable
    public final DocumentReference getShift() {
        return this.shift;
    }

    public final void setShift(@Nullable DocumentReference shift) {
        this.shift = shift;
    }

    @Nullable
    public final DocumentReference getJourneyRule() {
        return this.journeyRule;
    }

    public final void setJourneyRule(@Nullable DocumentReference journeyRule) {
        this.journeyRule = journeyRule;
    }

    @Nullable
    public final DocumentReference getTeam() {
        return this.team;
    }

    public final void setTeam(@Nullable DocumentReference team) {
        this.team = team;
    }

}
