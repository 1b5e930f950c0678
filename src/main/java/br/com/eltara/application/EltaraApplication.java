/*
 * Application subclass that sets up app-wide services once per process. A static block turns on
 * vector drawables from resources when the class loads. onCreate then runs the framework setup,
 * initializes Firebase, the database helper and AdMob, and restores the saved session last.
 */
package br.com.eltara.application;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import app.billing.AuthManager;
import app.data.dao.DatabaseHelper;
import app.services.FirebaseAppHandle;

import com.google.android.gms.ads.MobileAds;

public class EltaraApplication extends MultiDexApplication
{
    /**
     * Log level read by the tutorial scroll timers.
     */
    public static int logLevel;

    static {
        // Runs at class load, before onCreate.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        FirebaseAppHandle.initialize(this);

        DatabaseHelper.init(this);

        // Initialize AdMob plugin
        MobileAds.initialize(this);

        AuthManager.restoreSession(this);
    }
}
