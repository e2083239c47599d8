/*
 * Holds one switch-account choice: employee, company, profile, employee document and a selected
 * flag, all mutable and null by default.
 */
package com.ixtevik.mobponto.dto

import com.google.firebase.firestore.DocumentReference
import com.ixtevik.mobponto.models.Company
import com.ixtevik.mobponto.models.Employee
import com.ixtevik.mobponto.models.UserProfile

data class SwitchAccountDTO(var employee: Employee? = null, var company: Company? = null, var user: UserProfile? = null,
                            var selected: Boolean? = null, var employeeRef: DocumentReference? = null)
