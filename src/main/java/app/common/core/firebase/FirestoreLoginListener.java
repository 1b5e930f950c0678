package app.common.core.firebase;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import app.billing.AuthManager;
import app.firebase.FirestoreRepository;
import app.model.LoginStep;
import app.ui2.Prefs;
import br.com.eltara.UpdateTermsActivity;
import br.com.eltara.models.KeyParametersDTO;
import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Date;
import java.util.List;

/**
 * Result of reading keyParameters after the user accepted the terms: the current versions of the
 * terms of use and privacy policy are stored on the user, locally and in its document, and the
 * terms screen closes with LOGIN_OK. A failed read leaves the screen open.
 */
public class FirestoreLoginListener implements OnCompleteListener<QuerySnapshot> {

    public final FirestoreRepository firebaseClient;
    public final UserFirestoreDTO userDto;
    public final UpdateTermsActivity activity;
    public final AuthManager appState;

    public FirestoreLoginListener(FirestoreRepository firebaseClient, UserFirestoreDTO userDto, UpdateTermsActivity activity, AuthManager appState) {
        this.firebaseClient = firebaseClient;
        this.userDto = userDto;
        this.activity = activity;
        this.appState = appState;
    }

    @Override
    public void onComplete(@NonNull Task<QuerySnapshot> task) {
        if (!task.isSuccessful()) {
            Log.d("FirestoreLoginListener", "Error getting documents: ", task.getException());
            activity.dismissDialog();
            return;
        }
        List<KeyParametersDTO> parametersList = task.getResult().toObjects(KeyParametersDTO.class);
        if (parametersList.isEmpty()) {
            activity.dismissDialog();
            return;
        }
        KeyParametersDTO parameters = parametersList.get(0);
        appState.keyParams = parameters;
        Date now = new Date();
        userDto.setVersionTermsUse(parameters.getVersionTermsUse());
        userDto.setVersionPrivacyPolicy(parameters.getVersionPrivacyPolicy());
        userDto.setDateUserTermsAndPrivacy(now);
        appState.setUser(userDto, activity);
        firebaseClient.updateUserFields(userDto, null,
                UserFirestoreDTO.VERSION_TERMS, parameters.getVersionTermsUse(),
                UserFirestoreDTO.VERSION_PRIVACY_POLICY, parameters.getVersionPrivacyPolicy(),
                UserFirestoreDTO.DATE_USER_TERMS, new Timestamp(now));
        activity.setResult(Activity.RESULT_OK);
        AuthManager.instance.loginState = LoginStep.LOGIN_OK;
        // Persists LOGIN_OK so it is kept beyond this in-memory AuthManager.
        Prefs.setLoginControl(AuthManager.instance.loginState, activity);
        activity.finish();
    }
}
