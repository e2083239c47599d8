/*
 * Builds an Invite from a string map, copying the values of the keys email, employeeId and company
 * into the matching fields. Other keys are ignored, and a key missing from the map leaves that
 * field as a new Invite has it.
 */
package com.ixtevik.mobponto.helpers;

import com.ixtevik.mobponto.models.Invite;

import java.util.Map;

public final class UserMapper {
    public static final Invite toUserInfo(Map<String, String> params) {
        Invite userInfo = new Invite();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // A switch on the key by hash code: those of "email", "employeeId" and "company"
            int hashCode = key.hashCode();
            // After each hash match an equals check runs, so a different key with the same hash
            // code sets nothing.
            if (hashCode != 96619420) {
                if (hashCode != 168033385) {
                    if (hashCode == 950484093 && key.equals("company")) {
                        userInfo.setCompany(value);
                    }
                } else if (key.equals("employeeId")) {
                    userInfo.setEmployeeId(value);
                }
            } else if (key.equals("email")) {
                userInfo.setEmail(value);
            }
        }
        return userInfo;
    }
}
