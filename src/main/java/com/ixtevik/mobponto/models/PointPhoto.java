/*
 * Holds a punch photo record as a Serializable bean: its id, date, photo and employee. The
 * employee is a plain String here, not a Firestore reference.
 */
package com.ixtevik.mobponto.models;

import java.io.Serializable;
import java.util.Date;

public final class PointPhoto implements Serializable {
    private Date date;
    private String employee;
    private String id;
    private String photo;

    public final Date getDate() {
        return this.date;
    }

    public final String getEmployee() {
        return this.employee;
    }

    public final String getId() {
        return this.id;
    }

    public final String getPhoto() {
        return this.photo;
    }

    public final void setDate(Date date) {
        this.date = date;
    }

    public final void setEmployee(String employee) {
        this.employee = employee;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setPhoto(String photo) {
        this.photo = photo;
    }
}
