// Stand-in for com.google.firebase.firestore.IgnoreExtraProperties (Cloud Firestore stand-in, see FirebaseFirestore):
// the stand-in's toObject skips unknown properties in any case.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
