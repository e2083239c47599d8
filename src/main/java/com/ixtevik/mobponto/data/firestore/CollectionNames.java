/*
 * Holds the Firestore collection names for companies and employees as mutable strings. They are
 * shared by the whole process and read and replaced through the single INSTANCE.
 */
package com.ixtevik.mobponto.data.firestore;

public final class CollectionNames {
    private CollectionNames() {
    }

    public final String getCompaniesCollection() {
        return companiesCollection;
    }

    public final void setCompaniesCollection(String value) {
        companiesCollection = value;
    }

    public final String getEmployeesCollection() {
        return employeesCollection;
    }

    public final void setEmployeesCollection(String value) {
        employeesCollection = value;
    }

    public static final CollectionNames INSTANCE = new CollectionNames();
    /**
     * These fields are static, so a setter call through INSTANCE changes the name that every later
     * caller reads.
     */
    private static String companiesCollection = "companies";
    private static String employeesCollection = "employees";
}
