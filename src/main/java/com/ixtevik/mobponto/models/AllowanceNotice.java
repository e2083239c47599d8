/*
 * Data holder for an allowance notice, pairing a Justification with its date, the employee
 * document, an optional answer document, a status code and a list of viewer document references.
 * Receivers map string keys to document references and start as an empty map. Every other field
 * starts null and is set through plain setters.
 */
package com.ixtevik.mobponto.models;

import com.google.firebase.firestore.DocumentReference;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;

public final class AllowanceNotice extends BaseEntity {
    private Justification allowance;
    private Date date;
    private DocumentReference employee;
    private DocumentReference requestAllowanceAnswer;
    private Integer status;
    private List<? extends DocumentReference> viewedBy;
    /**
     * Starts as Kotlin's immutable empty map, so callers must replace it with setReceivers rather
     * than put entries into it.
     */
    private Map<String, ? extends DocumentReference> receivers = MapsKt.emptyMap();

    public final Justification getAllowance() {
        return this.allowance;
    }

    public final Date getDate() {
        return this.date;
    }

    public final DocumentReference getEmployee() {
        return this.employee;
    }

    /**
     * The unchecked cast only narrows the wildcard value type; no copy is made, so the stored map
     * itself is returned.
     */
    public final Map<String, DocumentReference> getReceivers() {
        return (Map<String, DocumentReference>) this.receivers;
    }

    public final DocumentReference getRequestAllowanceAnswer() {
        return this.requestAllowanceAnswer;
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

    public final void setAllowance(Justification allowance) {
        this.allowance = allowance;
    }

    public final void setDate(Date date) {
        this.date = date;
    }

    public final void setEmployee(DocumentReference employee) {
        this.employee = employee;
    }

    /**
     * The given map is stored as is, without copying.
     */
    public final void setReceivers(Map<String, ? extends DocumentReference> receivers) {
        this.receivers = receivers;
    }

    public final void setRequestAllowanceAnswer(DocumentReference requestAllowanceAnswer) {
        this.requestAllowanceAnswer = requestAllowanceAnswer;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    public final void setViewedBy(List<? extends DocumentReference> viewedBy) {
        this.viewedBy = viewedBy;
    }
}
