package br.com.eltara.application;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import app.billing.AuthManager;
import app.data.dao.DatabaseHelper;
import app.services.FirebaseAppHandle;

import com.google.android.gms.ads.MobileAds;

public class EltaraApplication extends MultiDexApplication
{
    static {
        // Set in a static block so vector support is on when the class loads, before any activity
        // inflates layouts.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        FirebaseAppHandle.initialize(this);

        DatabaseHelper.initialize(this);

        // Initialize AdMob plugin
        MobileAds.initialize(this);

        AuthManager.initialize(this);
    }
}
