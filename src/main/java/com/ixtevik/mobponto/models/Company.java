/*
 * Holds a company's profile as a BaseEntity: display and legal identification strings, a time zone
 * name, nested contact and address objects, and lists of job titles, custom holidays, work
 * schedules, teams and points. Every accessor passes the field straight through, so returned lists
 * are the stored instances and edits to them change this object. The constructor is the one place
 * with logic: it seeds contact and address so a new Company has both objects present.
 */
package com.ixtevik.mobponto.models;

import com.google.firebase.firestore.Exclude;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public final class Company extends BaseEntity {

    @Nullable
    private String image;
    @Nullable
    private String name;
    @Nullable
    private String workSpace;
    @Nullable
    private String notes;
    /**
     * Boxed Boolean with three states: true, false and unset (null). Its accessors are named
     * isCompany and setCompany rather than get and set.
     */
    @Nullable
    private Boolean isCompany;
    @Nullable
    private String razaoSocial;
    @Nullable
    private String cnpj;
    @Nullable
    private String inscricaoEstadual;
    @Nullable
    private String timeZone;
    @Nullable
    private ContactInfo contact;
    @Nullable
    private Address address;
    @Nullable
    private List<JobTitle> jobTitles;
    @Nullable
    private List<CustomHoliday> holidays;
    @Nullable
    private List<WorkSchedule> shifts;
    /**
     * Elements are untyped, so callers must check and cast each team entry themselves.
     */
    @Nullable
    private List<Object> teams;
    @Nullable
    private List<Point> points;
    /**
     * Carries Firestore's Exclude annotation, unlike activeEmployeeCounter, which has no
     * annotation at all.
     */
    @Exclude
    private Integer maxEmployees;
    /**
     * Not marked Nullable, but as a boxed Integer it starts null until set; callers that unbox it
     * must check first.
     */
    private Integer activeEmployeeCounter;

    @Nullable
    public final String getImage() {
        return this.image;
    }

    public final void setImage(@Nullable String image) {
        this.image = image;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public final String getWorkSpace() {
        return this.workSpace;
    }

    public final void setWorkSpace(@Nullable String workSpace) {
        this.workSpace = workSpace;
    }

    @Nullable
    public final String getNotes() {
        return this.notes;
    }

    public final void setNotes(@Nullable String notes) {
        this.notes = notes;
    }

    @Nullable
    public final Boolean isCompany() {
        return this.isCompany;
    }

    public final void setCompany(@Nullable Boolean isCompany) {
        this.isCompany = isCompany;
    }

    @Nullable
    public final String getRazaoSocial() {
        return this.razaoSocial;
    }

    public final void setRazaoSocial(@Nullable String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    @Nullable
    public final String getCnpj() {
        return this.cnpj;
    }

    public final void setCnpj(@Nullable String cnpj) {
        this.cnpj = cnpj;
    }

    @Nullable
    public final String getInscricaoEstadual() {
        return this.inscricaoEstadual;
    }

    public final void setInscricaoEstadual(@Nullable String inscricaoEstadual) {
        this.inscricaoEstadual = inscricaoEstadual;
    }

    @Nullable
    public final String getTimeZone() {
        return this.timeZone;
    }

    public final void setTimeZone(@Nullable String timeZone) {
        this.timeZone = timeZone;
    }

    @Nullable
    public final ContactInfo getContact() {
        return this.contact;
    }

    public final void setContact(@Nullable ContactInfo contact) {
        this.contact = contact;
    }

    @Nullable
    public final Address getAddress() {
        return this.address;
    }

    public final void setAddress(@Nullable Address address) {
        this.address = address;
    }

    @Nullable
    public final List<JobTitle> getJobTitles() {
        return this.jobTitles;
    }

    public final void setJobTitles(@Nullable List<JobTitle> jobTitles) {
        this.jobTitles = jobTitles;
    }

    @Nullable
    public final List<CustomHoliday> getHolidays() {
        return this.holidays;
    }

    public final void setHolidays(@Nullable List<CustomHoliday> holidays) {
        this.holidays = holidays;
    }

    @Nullable
    public final List<WorkSchedule> getShifts() {
        return this.shifts;
    }

    public final void setShifts(@Nullable List<WorkSchedule> shifts) {
        this.shifts = shifts;
    }

    @Nullable
    public final List<Object> getTeams() {
        return this.teams;
    }

    public final void setTeams(@Nullable List<Object> teams) {
        this.teams = teams;
    }

    @Nullable
    public final List<Point> getPoints() {
        return this.points;
    }

    public final void setPoints(@Nullable List<Point> points) {
        this.points = points;
    }

    @Nullable
    public final Integer getMaxEmployees() {
        return this.maxEmployees;
    }

    public final void setMaxEmployees(@Nullable Integer maxEmployees) {
        this.maxEmployees = maxEmployees;
    }

    @Nullable
    public final Integer getActiveEmployeeCounter() {
        return this.activeEmployeeCounter;
    }

    public final void setActiveEmployeeCounter(@Nullable Integer activeEmployeeCounter) {
        this.activeEmployeeCounter = activeEmployeeCounter;
    }

    /**
     * Contact and address start as objects instead of null, so code reading a fresh Company can
     * call getContact() or getAddress() before any setter runs; the setters can still put null
     * back.
     */
    public Company() {
        // Mask 3 sets both bits, so phone and email both start null.
        this.contact = new ContactInfo(null, null, 3, null);
        // The address instance is built through Address's masked constructor with mask 255 and a
        // null marker.
        this.address = new Address(null, null, null, null, null, null, null, null, 255, null);
    }
}
