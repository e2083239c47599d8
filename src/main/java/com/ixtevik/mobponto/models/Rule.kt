/*
 * Links a user reference and an employee reference to a list of permission names and a numeric
 * role.
 */
package com.ixtevik.mobponto.models

import com.google.firebase.firestore.DocumentReference

data class Rule(
    var user: DocumentReference? = null,
    var employee: DocumentReference? = null,
    var permissions: MutableList<String>? = null,
    var role: Int? = null

) : BaseEntity() {

    /**
     * Roles 0, 1 and 4 count as belonging to a company; a null role gives false.
     */
    fun belongsToCompany(): Boolean {
        return role == 1 || role == 4 || role == 0
    }
}
