package br.com.eltara.models;

import androidx.annotation.Keep;

import d.e.e.u.s;

import java.util.Date;

@s
@Keep
public interface TooltipInterface {

    public String getCode();

    public Date getNotificationExpirationDate();
}
