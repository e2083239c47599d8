/* Stand-in for Firebase Auth's SignInMethodQueryResult (not served here). Written for this app from its calls. */
package com.google.firebase.auth;

import java.util.List;

public interface SignInMethodQueryResult {
    List<String> getSignInMethods();
}
