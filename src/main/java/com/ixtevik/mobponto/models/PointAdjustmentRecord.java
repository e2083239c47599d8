/*
 * Data holder for a point adjustment. It keeps the points before the change (previousPoints)
 * alongside the proposed ones (newsPoints), together with the employee, date, reason, status code,
 * answer reference, receivers and viewers. Receivers start as an immutable empty map, and every
 * other field starts null.
 */
package com.ixtevik.mobponto.models;

import com.google.firebase.firestore.DocumentReference;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;

public final class PointAdjustmentRecord extends BaseEntity {
    private Date date;
    private DocumentReference employee;
    /**
     * The two lists hold different element types, Point for the existing entries and
     * PointAdjustment for the new ones, so they cannot be swapped.
     */
    private List<PointAdjustment> newsPoints;
    private List<Point> previousPoints;
    private String reason;
    /**
     * Kotlin's immutable empty map until setReceivers replaces it; putting an entry into it throws
     * UnsupportedOperationException.
     */
    private Map<String, ? extends DocumentReference> receivers = MapsKt.emptyMap();
    private DocumentReference requestPointAdjustmentAnswer;
    private Integer status;
    private List<? extends DocumentReference> viewedBy;

    public final Date getDate() {
        return this.date;
    }

    public final DocumentReference getEmployee() {
        return this.employee;
    }

    public final List<PointAdjustment> getNewsPoints() {
        return this.newsPoints;
    }

    public final List<Point> getPreviousPoints() {
        return this.previousPoints;
    }

    public final String getReason() {
        return this.reason;
    }

    /**
     * The cast only narrows the wildcard value type; no copy is made, so the returned map is the
     * stored one.
     */
    public final Map<String, DocumentReference> getReceivers() {
        return (Map<String, DocumentReference>) this.receivers;
    }

    public final DocumentReference getRequestPointAdjustmentAnswer() {
        return this.requestPointAdjustmentAnswer;
    }

    public final Integer getStatus() {
        return this.status;
    }

    /**
     * Returns null until setViewedBy is called; the cast only narrows the wildcard element type.
     */
    public final List<DocumentReference> getViewedBy() {
        return (List<DocumentReference>) this.viewedBy;
    }

    public final void setDate(Date date) {
        this.date = date;
    }

    public final void setEmployee(DocumentReference employee) {
        this.employee = employee;
    }

    public final void setNewsPoints(List<PointAdjustment> newsPoints) {
        this.newsPoints = newsPoints;
    }

    public final void setPreviousPoints(List<Point> previousPoints) {
        this.previousPoints = previousPoints;
    }

    public final void setReason(String reason) {
        this.reason = reason;
    }

    public final void setReceivers(Map<String, ? extends DocumentReference> receivers) {
        this.receivers = receivers;
    }

    public final void setRequestPointAdjustmentAnswer(DocumentReference requestPointAdjustmentAnswer) {
        this.requestPointAdjustmentAnswer = requestPointAdjustmentAnswer;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    public final void setViewedBy(List<? extends DocumentReference> viewedBy) {
        this.viewedBy = viewedBy;
    }
}
