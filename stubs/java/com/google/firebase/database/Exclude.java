// Stand-in for Firebase Realtime Database (com.google.firebase.database), which this build can't get:
// marks a field or getter that must not be written to the database.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Fields carrying this annotation are left out when an object is stored. Methods may carry it too
 * (the stand-in stores fields only, so on a method it is just documentation).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
