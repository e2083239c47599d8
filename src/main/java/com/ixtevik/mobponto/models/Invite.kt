/*
 * Serializable invite that ties an employee id and an email to a company string.
 */
package com.ixtevik.mobponto.models

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Invite(
    var employeeId: String? = null,
    var email: String? = null,
    var company: String? = null
) : Serializable
