package app.core;

import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import app.billing.AuthManager;
import app.ui2.Prefs;
import br.com.eltara.AberturaActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.KeyParametersDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class KeyParametersFetchListener implements OnCompleteListener<QuerySnapshot> {

    public final AberturaActivity activity;

    public KeyParametersFetchListener(AberturaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            QuerySnapshot document = task.getResult();
            ArrayList<KeyParametersDTO> parametersList = (ArrayList<KeyParametersDTO>) document.toObjects(KeyParametersDTO.class);
            // Only the first KeyParametersDTO is used; an empty result leaves the current
            // parameters and cache as they were.
            if (parametersList.size() > 0) {
                KeyParametersDTO parameters = parametersList.get(0);
                Context context = activity;
                Log.i("ExampleStudio", "keyParametersDTO: " + parameters);
                AuthManager.instance.keyParams = parameters;
                // Cache the parameters as a serialized string in the shared preferences
                String json = Prefs.gson.toJson(parameters);
                // commit() writes synchronously, so the cached copy is stored before the
                // navigation below.
                context.getSharedPreferences(context.getString(R.string.preference_file_key), 0).edit()
                        .putString("keyParametersDTO", json).commit();
            }
        } else {
            Log.d("getKeyParametersDTO", "Error getting documents: ", task.getException());
        }
        // This runs whether or not the fetch succeeded: a failed fetch is only logged, and the
        // navigation still follows (the splash checks the terms when it opens the editor).
        AuthManager.Session session = AuthManager.instance.session;
        if (session.isLoggedIn()) {
            // If loadUserData throws, the session id and name and the exception are passed on, and the
            // user falls back to the login screen.
            try {
                activity.loadUserData();
            } catch (Exception e) {
                String userInfo = session.getUserId() + " " + session.getUserName();
                FirebaseCrashlytics.getInstance().log("currentUserAuth: " + userInfo);
                FirebaseCrashlytics.getInstance().recordException(e);
                activity.goToLogin();
            }
        } else {
            activity.goToLogin();
        }
    }

}
