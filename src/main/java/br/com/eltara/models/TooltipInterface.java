/*
 * Declares the two values, a code and a notification expiry date, that SkyDTO provides.
 */
package br.com.eltara.models;

import com.google.firebase.firestore.IgnoreExtraProperties;
import androidx.annotation.Keep;


import java.util.Date;

@IgnoreExtraProperties
@Keep
public interface TooltipInterface {

    public String getCode();

    public Date getNotificationExpirationDate();
}
