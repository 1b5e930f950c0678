/*
 * Common Parcelable supertype for the model classes in this package.
 */
package com.talranix.eltara.core.beans;

import android.os.Parcelable;

public interface IBean extends Parcelable {
}
