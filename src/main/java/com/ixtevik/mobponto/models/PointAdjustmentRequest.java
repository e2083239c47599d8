/*
 * Data holder for a point adjustment request, with the same shape as AllowanceRequest except that
 * requestPointAdjustment replaces requestAllowance. It holds the answerer, date, reason, related
 * adjustment document, status code, viewed flag and viewer references, and every field starts
 * null.
 */
package com.ixtevik.mobponto.models;

import com.google.firebase.firestore.DocumentReference;

import java.util.Date;
import java.util.List;

public final class PointAdjustmentRequest extends BaseEntity {
    private DocumentReference answeredBy;
    private Date date;
    private String reason;
    private DocumentReference requestPointAdjustment;
    private Integer status;
    private Boolean viewed;
    private List<? extends DocumentReference> viewedBy;

    public final DocumentReference getAnsweredBy() {
        return this.answeredBy;
    }

    public final Date getDate() {
        return this.date;
    }

    public final String getReason() {
        return this.reason;
    }

    public final DocumentReference getRequestPointAdjustment() {
        return this.requestPointAdjustment;
    }

    public final Integer getStatus() {
        return this.status;
    }

    /**
     * Boolean wrapper: null means the flag was never set, and unboxing that null throws.
     */
    public final Boolean getViewed() {
        return this.viewed;
    }

    /**
     * The cast only narrows the wildcard element type; the stored list, or null, is returned
     * without copying.
     */
    public final List<DocumentReference> getViewedBy() {
        return (List<DocumentReference>) this.viewedBy;
    }

    public final void setAnsweredBy(DocumentReference answeredBy) {
        this.answeredBy = answeredBy;
    }

    public final void setDate(Date date) {
        this.date = date;
    }

    public final void setReason(String reason) {
        this.reason = reason;
    }

    public final void setRequestPointAdjustment(DocumentReference requestPointAdjustment) {
        this.requestPointAdjustment = requestPointAdjustment;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    public final void setViewed(Boolean viewed) {
        this.viewed = viewed;
    }

    public final void setViewedBy(List<? extends DocumentReference> viewedBy) {
        this.viewedBy = viewedBy;
    }
}
