/* Stand-in for the Firebase Firestore client (not served here): marks a getter, setter or field that
   the in-memory store's object mapping leaves out. Written for this app from its calls. */
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
