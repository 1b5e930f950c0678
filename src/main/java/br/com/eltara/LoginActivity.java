/*
 * Runs the login screen: a randomly chosen intro video plays behind three panels (provider
 * buttons, email login, email validation), and the user signs in with Google, Facebook or Huawei.
 * Each provider flow starts an external activity and comes back through onActivityResult, which
 * branches on the request code and continues to Firebase or AGConnect sign-in through listener
 * classes. When a user is loaded, proceedAfterLogin checks the ban date and syncs the device id.
 * It then saves the user, stores LOGIN_OK and finishes with RESULT_OK. routeByLoginState runs on
 * every onStart and after any non-OK result, and uses the saved LoginStep to resume a
 * half-finished login at the validation, profile or profile-loading step.
 */
package br.com.eltara;

import android.app.Activity;
import app.ui2.AppUtils;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import app.core.BaseActivity;
import app.main.core.FacebookLoginCallback;
import app.core.GoogleSignInListener;
import app.core.LoginCompleteListener;
import app.core.LoginErrorCallback;
import app.core.LoginProfileCompleteListener;
import app.core.LoopingVideoListener;
import app.core.LoginRefreshListener;
import app.billing.AnalyticsTracker;
import app.billing.AuthManager;
import app.billing.FailureListener;
import app.billing.Markable;
import app.billing.SignInSuccessListener;
import app.firebase.FirestoreRepository;
import app.model.AuthProvider;
import app.model.LoginStep;
import app.ui2.Prefs;

import br.com.eltara.free.R;
import br.com.eltara.models.UserFirestoreDTO;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.HwIdAuthProvider;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.ui.HuaweiIdAuthButton;
import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;
import com.talranix.eltara.core.beans.Projeto;


import java.util.List;

public class LoginActivity extends BaseActivity {

    //region fields
    public static final int initialCode = 0;
    @BindView(R.id.signInButtonGoogle)
    public ViewGroup signInButtonGoogle;
    @BindView(R.id.signInButtonFacebook)
    public ViewGroup signInButtonFacebook;
    @BindView(R.id.signInButtonEmail)
    public ViewGroup signInButtonEmail;
    @BindView(R.id.loginTitle)
    public TextView loginTitle;
    /**
     * Hidden Facebook SDK button. fbLogin clicks it from code, so the visible custom button starts
     * the SDK flow with the permissions set in onCreate.
     */
    @BindView(R.id.btnFbLoginHidden)
    public LoginButton btnFbLoginHidden;
    @BindView(R.id.videoView)
    public VideoView videoView;
    @BindView(R.id.bt_loginHuawei)
    public HuaweiIdAuthButton btLoginHuawei;

    /**
     * Rebuilt on every Google button press in loginGoole, and null until the first press.
     */
    public GoogleSignInClient mGoogleSignInClient;
    /**
     * Created in onCreate and registered with the Facebook LoginManager. onActivityResult forwards
     * to it every request code that it does not handle itself.
     */
    public CallbackManager callbackManager;

    //Login com email
    @BindView(R.id.viewLoginHome)
    public View viewLoginHome;
    @BindView(R.id.txtEmail)
    public EditText txtEmail;
    @BindView(R.id.txtPassword)
    public EditText txtPassword;
    @BindView(R.id.btnEmailSignin)
    public Button btnEmailSignin;

    @BindView(R.id.inputLayoutEmail)
    public TextInputLayout inputLayoutEmail;
    @BindView(R.id.inputLayoutPassword)
    public TextInputLayout inputLayoutPassword;
    @BindView(R.id.validationEmailScreen)
    public LinearLayout validationEmailScreen;
    @BindView(R.id.userEmailView)
    public TextView userEmailView;
    @BindView(R.id.btnReSendEmail)
    public Button btnReSendEmail;

    //Callback do login com Facebook
    public FacebookCallback<LoginResult> loginResultHolder;
    /**
     * Released in onDestroy if it has been assigned; otherwise it stays null.
     */
    public MediaPlayer mediaPlayer;

    @BindView(R.id.viewEmailLogin)
    public View viewEmailLogin;
    // endregion

    //region methods
    @Override
    public void onStart() {
        super.onStart();
        // Playback resumes each time the activity becomes visible. routeByLoginState then picks up
        // a login that was left half-done; for example, a saved VERIFYEMAIL state reopens the
        // validation panel.
        videoView.start();
        routeByLoginState();
    }


    @Override
    public void onDestroy() {

        super.onDestroy();

        if ( mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @OnClick(R.id.signInButtonFacebook)
    public void fbLogin(){
        // With no network the tap is ignored and no message is shown.
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }


        // If the session is already logged in, a user is loaded and Facebook is linked, the SDK is
        // skipped and the login finishes at once. Every other case goes through the hidden button,
        // whose result arrives through the default branch of onActivityResult.
        if (AuthManager.instance.session.isLoggedIn()) {

            if(AuthManager.instance.user != null){
                if (AuthManager.instance.isFacebookLinked()) {
                    proceedAfterLogin();
                    return;
                }
            }
        }
        btnFbLoginHidden.performClick();
    }

    @OnClick(R.id.signInButtonGoogle)
    public void loginGoole(){
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .requestProfile()
                .build();

        // The ID token requested with the web client id is what firebaseAuthWithGoogle turns into
        // a Firebase credential.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // 9001 is the code that case 9001 of onActivityResult treats as a Google result.
        startActivityForResult(signInIntent, 9001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the device is offline when a result comes back, the result is dropped, Facebook's
        // included, and the routeByLoginState call at the end is skipped.
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }

        //Cadastro de usuário ou login.
        if (resultCode == Activity.RESULT_OK && ( requestCode == 9002 || requestCode == 9003)){
            // Successful returns from 9002 (LogupEmailActivity, started by routeByLoginState) and
            // from 9003 both end in proceedAfterLogin. Only the analytics provider differs: unknow
            // for 9002, email for 9003.
            showLoadingDialog(true);
            if(9002 == requestCode){
                AnalyticsTracker.getInstance(this).logLogin(AuthProvider.unknow);
            } else {
                AnalyticsTracker.getInstance(this).logLogin(AuthProvider.email);
            }
            proceedAfterLogin();
            return;
        }

        //Validação de email
        else if (resultCode == Activity.RESULT_OK && requestCode == 9005){
            // A successful 9005 return opens the validation panel instead of finishing the login.
            showEmailValidation();
            return;
        }

        // Reached by every non-OK result and by OK results for codes other than 9002, 9003 and
        // 9005. For example, a cancelled 9002 hits the empty case and then the routeByLoginState
        // call below.
        switch (requestCode) {
            case 9001:
                showLoadingDialog(true);

                // The account is read from the returned intent whatever the resultCode; a failure
                // surfaces as ApiException.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // Google Sign In was successful, authenticate with Firebase
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    firebaseAuthWithGoogle(account);
                } catch (ApiException e) {

                    // Timeouts and invalid accounts get their own toasts. Cancellation and a
                    // sign-in already in progress return with no message, leave the loading dialog
                    // open and skip the final routeByLoginState. Everything else gets a generic
                    // toast and is reported to Crashlytics.
                    switch (e.getStatusCode()) {
                        case CommonStatusCodes.TIMEOUT:
                            Toast.makeText(this, getString(R.string.error_network_bad_connection_exception), Toast.LENGTH_LONG).show();
                            break;
                        case CommonStatusCodes.INVALID_ACCOUNT:
                            Toast.makeText(this, getString(R.string.auth_invalid_account_exception), Toast.LENGTH_LONG).show();
                            break;
                        case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                        case GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS:
                            // Don't report, this is ok
                            return;
                        case CommonStatusCodes.ERROR:
                        case CommonStatusCodes.INTERRUPTED:
                        default:
                            Toast.makeText(this, getString(R.string.generic_exception), Toast.LENGTH_LONG).show();
                            FirebaseCrashlytics.getInstance().log("Erro no login com Google: "+e.getStatusCode());
                            FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    dismissDialog();
                }
              break;
            // Non-OK results for these codes carry nothing to process; the routeByLoginState call
            // after the switch handles them.
            case 9002:
            case 9003:
            case 9005:
                break;

            // The Huawei ID access token becomes an AGConnect credential. Sign-in then continues
            // in SignInSuccessListener or FailureListener, which share one LoginErrorCallback. The
            // Huawei button itself is hidden in onCreate.
            case 9006:{
                com.huawei.hmf.tasks.Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
                if (authHuaweiIdTask.isSuccessful()) {
                    // The sign-in is successful, and the user's ID information is obtained.
                    AuthHuaweiId huaweiAccount = authHuaweiIdTask.getResult();

                    AuthManager authManager = AuthManager.instance;
                    LoginErrorCallback errorFunction = new LoginErrorCallback(this);
                    AGConnectAuthCredential credential = HwIdAuthProvider.credentialWithToken(huaweiAccount.getAccessToken());
                    com.huawei.hmf.tasks.Task<SignInResult> signInTask = AGConnectAuth.getInstance().signIn(credential);

                    signInTask.addOnSuccessListener(new SignInSuccessListener(authManager, this, errorFunction));
                    signInTask.addOnFailureListener(new FailureListener(authManager, errorFunction));
                } else {
                    if(authHuaweiIdTask.getException() != null){
                        FirebaseCrashlytics.getInstance().recordException(authHuaweiIdTask.getException());
                    }
                    Toast.makeText(this, getString(R.string.generic_exception), Toast.LENGTH_LONG).show();
                    authHuaweiIdTask.getException().printStackTrace();
                    dismissDialog();
                }
                }break;

            default:
                // the Facebook login result goes to the callback registered with the LoginManager
                callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // Any non-OK result, such as backing out of LogupEmailActivity, re-evaluates the saved
        // login state so the screen matches it.
        if(resultCode != Activity.RESULT_OK) {
            routeByLoginState();
        }
    }

    /**
     * Back returns from either sub-panel to the provider panel; leaving the validation panel also
     * signs the session out first. Only from the provider panel does back close the activity with
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed(){

        //From Login com email to normal login
        if (viewEmailLogin.getVisibility() == View.VISIBLE){
            showScreen(SCREEN.LOGIN);
        }
        //From validation screen to normal login
        else if (validationEmailScreen.getVisibility() == View.VISIBLE) {
            AuthManager.instance.signOut(this);
            showScreen(SCREEN.LOGIN);
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Marca o email como verificado e grava o deviceId do usuário; se o email não foi verificado, mostra a tela de validação.
     */
    public static void onUserLoaded(LoginActivity activity, UserFirestoreDTO user) {
        AuthManager authManager = AuthManager.instance;
        if (authManager.session.isEmailVerified()) {
            user.setEmailVerified(true);
            // ANDROID_ID goes into the DTO and is written to Firestore together with
            // emailVerified=true, in one updateUserFields call that takes alternating field names
            // and values. LoginRefreshListener receives the outcome.
            String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            user.setDeviceId(deviceId);
            authManager.setUser(user, activity);
            FirestoreRepository.getInstance()
                    .updateUserFields(user, new LoginRefreshListener(activity), "deviceId", deviceId, "emailVerified", Boolean.TRUE);
        } else {
            activity.showEmailValidation();
        }
    }

    // [START auth_with_google]
    public final void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        // Called with the account from the 9001 branch. The account's ID token becomes a Firebase
        // credential, and GoogleSignInListener receives the sign-in result; it is registered with
        // this activity as the lifecycle owner.
        Log.d("GoogleActivity", "firebaseAuthWithGoogle:" + acct.getId());
        showLoadingDialog(true);

        // Aqui ele busca o ID TOKEN e passa para o login manager do Banco de Dados.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

        AuthManager.instance.session.auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new GoogleSignInListener(this));
    }
    // [END auth_with_google]

    /**
     *  Conclui o login: envia usuários banidos para a tela de banimento, senão atualiza o deviceId e fecha a tela.
     */
    public final void proceedAfterLogin(){
        final AuthManager authManager = AuthManager.instance;

        // Any non-null ban date counts as banned. BanActivity is started and this screen closes
        // with RESULT_CANCELED.
        if(authManager.user.getDateBan() != null) {
            // Usuário está banido, dirige para tela
            Intent intentBan = new Intent(this, BanActivity.class);
            startActivity(intentBan);

            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            final LoginActivity activity = this;
            // work holds the final steps and runs either at once or along with the device id
            // write. It creates a guest user when none is loaded, persists the DTO and LOGIN_OK,
            // may reassign local projects, and then closes with RESULT_OK.
            Markable work = new Markable(){

                @Override
                public void run() {

                    AuthManager authManager = AuthManager.instance;
                    if(authManager.user == null){
                        authManager.createGuestUser(activity);
                    }

                    // Após esse ponto, o usuário está com o DTO local preenchido.
                    Prefs.saveUserDto(AuthManager.instance.user, activity);
                    AnalyticsTracker.logUserProperties(activity);

                    // Once LOGIN_OK is stored, routeByLoginState does nothing on later starts,
                    // because its switch has no case for this step.
                    LoginStep step = LoginStep.LOGIN_OK;
                    AuthManager.instance.loginState = step;
                    Prefs.setLoginControl(AuthManager.instance.loginState, activity);

                    final String userName = AuthManager.instance.user.getUid();

                    //Projetos locais sem usuário ("-1") ou sem tag passam para o usuário logado
                    if ( ! AuthManager.shouldShowPaywall(activity)){
                        List<Projeto> listProjetos = ProjectDao.listProjects(DatabaseHelper.getInstance(), "-1");
                        if (!listProjetos.isEmpty()){
                            for(Projeto item : listProjetos){

                                if ((item.title.equals("-1") || (item.tag == null || item.tag.isEmpty() || item.tag.equals("-1"))) ){

                                    Projeto projetoCompleto = ProjectDao.getProject(DatabaseHelper.getInstance(), item.id);
                                    projetoCompleto.title = userName;
                                    ProjectDao.saveProject(DatabaseHelper.getInstance(), projetoCompleto);
                                    ProjectDao.touchProject(DatabaseHelper.getInstance(), projetoCompleto.id);
                                }
                            }
                        }

                    }

                    // Fechar essa activity
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            };

            //Bloco de atualizacao de deviceId
            UserFirestoreDTO user = AuthManager.instance.user;

            // If ANDROID_ID already matches the stored device id, work runs at once with no
            // Firestore write. Otherwise the DTO is updated and work is handed to
            // LoginCompleteListener together with the write.
            ContentResolver cr = getContentResolver();
            String deviceId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
            if (deviceId.equals(user.getDeviceId())){
                work.run();
                return;
            }

            user.setDeviceId(deviceId);
            FirestoreRepository.getInstance()
                    .updateUserFields(user, new LoginCompleteListener(activity, work), "deviceId", deviceId);
        }
    }

    /**
     * Closes any loading dialog, shows the session email and re-enables the resend button in its
     * clickable colour before switching panels.
     */
    public final void showEmailValidation(){
        dismissDialog();
        userEmailView.setText(AuthManager.instance.session.getEmail());

        btnReSendEmail.setTextColor( getResources().getColor(R.color.clickable_text) );
        btnReSendEmail.setEnabled(true);
        showScreen(SCREEN.VALIDATION);
    }

    /**
     * Signs out, shows a generic error and closes the loading dialog, leaving whichever panel was
     * visible unchanged.
     */
    public final void showLoginError() {
        AuthManager authManager = AuthManager.instance;
        authManager.signOut(this);

        Toast.makeText(this, getString(R.string.generic_exception), Toast.LENGTH_LONG).show();

        dismissDialog();
    }

    @Override
    public void updateKeyboardPresence(final View view) {

        // Every view that is not an EditText, containers included, hides the keyboard when
        // touched; EditTexts are skipped so tapping a field keeps the keyboard open. Returning
        // false leaves the touch unconsumed, so clicks still work. Any exception, for example when
        // nothing has focus, is swallowed.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Activity activity = LoginActivity.this;
                    try{
                        if(activity.getCurrentFocus().getWindowToken() != null) {
                            InputMethodManager inputMethodManager =
                                    (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                        }

                    }catch(Exception ignored){
                    }

                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // The recursion covers the whole subtree. onCreate calls this once, on viewEmailLogin.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                updateKeyboardPresence(innerView);
            }
        }
    }

    public enum SCREEN{
        LOGIN, LOGIN_EMAIL, VALIDATION}

    public final void showScreen(SCREEN screen){
        // All three panels are hidden first, so exactly one is visible after the switch; the title
        // changes with the panel.
        viewLoginHome.setVisibility(View.GONE);
        viewEmailLogin.setVisibility(View.GONE);
        validationEmailScreen.setVisibility(View.GONE);

        switch (screen){
            case LOGIN:
                viewLoginHome.setVisibility(View.VISIBLE);
                loginTitle.setText(getString(R.string.login));
                break;
            case LOGIN_EMAIL:
                viewEmailLogin.setVisibility(View.VISIBLE);
                loginTitle.setText(getString(R.string.login_com_email));
                break;
            case VALIDATION:
                validationEmailScreen.setVisibility(View.VISIBLE);
                loginTitle.setText(getString(R.string.email_validation));
                break;
        }
    }

    /**
     * Direciona o usuário logado conforme o estado de login salvo.
     */
    public final void routeByLoginState(){
        AuthManager authManager = AuthManager.instance;

        // Nothing happens if the session is not logged in or no state is saved. States outside the
        // three cases below, such as LOGIN_OK, are ignored.
        if(authManager.session.isLoggedIn()){

            final LoginActivity activity = this;
            LoginStep loginState = authManager.getLoginState(activity);

            if (loginState != null) {
                switch (loginState) {
                    case VERIFYEMAIL:
                        showEmailValidation();
                        break;
                    case COMPLETEPROFILE:
                        FirebaseCrashlytics.getInstance().log("goToCompleteProfile");
                        // The COMPLETEPROFILE step is saved again before LogupEmailActivity opens
                        // under 9002. A successful return goes to proceedAfterLogin through
                        // onActivityResult.
                        LoginStep step = LoginStep.COMPLETEPROFILE;
                        AuthManager.instance.loginState = step;
                        Prefs.setLoginControl(step, activity);
                        Intent intentEmail = new Intent(activity, LogupEmailActivity.class);
                        activity.startActivityForResult(intentEmail, 9002);
                        break;
                    case CREATEUSEERFIRESTORE: {
                        // The loading dialog stays up while the Firestore profile read runs.
                        showLoadingDialog(true);
                        // Start processo de carregar o perfil todo
                        loadUserProfile(AuthProvider.unknow);
                    }
                        break;
                }
            }
        }
    }

    public final void loadUserProfile(AuthProvider provider) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        AuthManager authManager = AuthManager.instance;
        AuthManager.Session session = authManager.session;
        // The user id is the document id in the "user" collection.
        String uid = session.getUserId();

        // Only exceptions thrown while starting the read are caught here. The read's own success
        // or failure goes to LoginProfileCompleteListener. On a caught exception the email and uid
        // are logged to Crashlytics before showLoginError.
        try {
            db.collection("user").document(uid).get()
                    .addOnCompleteListener(new LoginProfileCompleteListener(this, authManager, session, provider, uid));

        } catch (Exception e){
            FirebaseCrashlytics.getInstance().log(session.getEmail());
            FirebaseCrashlytics.getInstance().log(session.getUserId());
            FirebaseCrashlytics.getInstance().recordException(e);

            showLoginError();
        }

    }
    //endregion

    //region lifecycle hooks
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife binds, because binding finds the views in the
        // decor view and the bound fields are used right after.
        setContentView(R.layout.activity_login);


        // Bind the views so that ButterKnife will call the setters with each view
        ButterKnife.bind(this, getWindow().getDecorView());

        // setAudioFocusRequest exists from API 26. AUDIOFOCUS_NONE keeps the intro video from
        // taking audio focus from other playback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }


        //Desabilitando huawei login
        btLoginHuawei.setVisibility(View.GONE);

        // Creates the callbackManager that the Facebook LoginManager is registered with below.
        callbackManager = new CallbackManagerImpl();

        btnFbLoginHidden.setPermissions("email", "public_profile");



        loginResultHolder = new FacebookLoginCallback(this);

        // Registro do callback do login com Facebook
        LoginManager loginManager = LoginManager.getInstance();
        // The callback is registered under the Facebook login request code. The default branch of
        // onActivityResult hands that code to callbackManager, so the hidden button's result
        // reaches FacebookLoginCallback.
        loginManager.registerCallback(callbackManager, loginResultHolder);

        showScreen(SCREEN.LOGIN);

        videoView.setOnCompletionListener(new LoopingVideoListener(LoginActivity.this));

        // Math.random()*3 lies in [0,3), and rounding gives 0 to 3: for example 0.4→0, 1.6→2 and
        // 2.7→3. All four videos can play, but the first and last are picked half as often as the
        // middle two (ranges 0.5 wide against 1.0). The clamp keeps the index inside the
        // four-entry array; the catch falls back to abertura1.
        double valorFull = Math.random() * 3;
        final int intentParam = Math.min(Math.max(0, Math.round((float) valorFull)),3);
        int idVideo;
        try {
            int arrayVideos[] = new int[]{R.raw.abertura1,
                    R.raw.abertura2,
                    R.raw.abertura3,
                    R.raw.abertura4};
            idVideo = arrayVideos[intentParam];

        } catch ( Exception e ) {
            FirebaseCrashlytics.getInstance().recordException(e);
            idVideo = R.raw.abertura1;
        }

        // The android.resource URI combines the package name with the raw resource id.
        String path = "android.resource://" + this.getPackageName() +"/"+ idVideo ;
        Uri u = Uri.parse(path);
        videoView.setVideoURI(u);

        // Only the email login panel gets the keyboard-hiding touch listeners.
        updateKeyboardPresence(viewEmailLogin);
    }
    //endregion
}
