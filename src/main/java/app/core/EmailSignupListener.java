package app.core;

import android.provider.Settings;
import android.util.Log;

import app.billing.AuthManager;
import app.firebase.FirestoreRepository;

import br.com.eltara.LogupEmailActivity;
import br.com.eltara.models.UserFirestoreDTO;

import d.e.e.o.i_2;

public class EmailSignupListener implements AuthManager.AuthCallback {
    public final LogupEmailActivity activity;
    public EmailSignupListener(LogupEmailActivity context) {
        this.activity = context;
    }

    @Override
    public void onFailure(Exception e) {
        // The dialog is dismissed before the error goes to AuthManager.
        activity.dismissDialog();
        AuthManager.handleSignInError(activity, e, null, null);
    }

    @Override
    public void onSuccess() {
        Log.d("EmailPassword", "createUserWithEmail:success");
        i_2.a().b("createUserWithEmail");
        UserFirestoreDTO dto = new UserFirestoreDTO();
        activity.fillUserData(dto);
        // The fallback is the country's display name in the device language, not a country code.
        if (k.b.a.a_2.a(dto.getCountry())) {
            dto.setCountry(activity.getResources().getConfiguration().locale.getDisplayCountry());
        }
        // The "android_id" secure setting is stored as the device id.
        dto.setDeviceId(Settings.Secure.getString(activity.getContentResolver(), "android_id"));
        // The same dto goes to UserSaveListener.
        FirestoreRepository.getInstance().saveUser(dto, new UserSaveListener(activity, dto));
    }
}
