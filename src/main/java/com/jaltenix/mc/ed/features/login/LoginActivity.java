/*
 * A login screen that reads a license key, a username and a password, rejects empty ones and then
 * checks them in two stages. SSOHandler.retrieveRootUrl runs first, and only an ACTION_LOGIN
 * result from it leads to AuthenticationHelper.verifyAuthentication; any other action is shown at
 * once. Inputs are disabled from the start of the check until a result is handled.
 * handleAuthenticationAction opens ChoiceActivity on success or shows a warning Snackbar for each
 * failure. onResume fills in a stored license key and username and seeds appGuid and
 * BackendVersion when absent.
 */
package com.jaltenix.mc.ed.features.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jaltenix.mc.equipment.MainApplication;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.features.choice.ChoiceActivity;
import com.jaltenix.mc.ed.features.user.UserSelectionFragment;
import com.jaltenix.mc.mrz.utils.DateUtils;
import com.jaltenix.mc.ed.network.authentication.AuthenticationAction;
import com.jaltenix.mc.ed.network.authentication.AuthenticationHelper;
import com.jaltenix.mc.ed.network.authentication.SSOHandler;
import com.jaltenix.mc.ed.views.ProgressButton;

import java.util.List;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    private TextInputEditText licenseKeyInput;
    private TextInputEditText usernameInput;
    private TextInputEditText passwordInput;
    private TextInputLayout passwordLayout;
    private ProgressButton loginButton;
    /**
     * Read from preferences in onResume; when present it locks the key field and takes precedence
     * over the field's text in startLogin.
     */
    private String licenseKey;
    private String savedUsername;

    private void openUpdate(View v) {
        DateUtils.launchUpdate(getApplicationContext());
    }

    /**
     * Pads loginLayout by the status-bar height at the top and the navigation-bar height at the
     * bottom, and returns the insets unconsumed. It is registered only on API 34 and above.
     */
    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        int topInset = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        int bottomInset = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;

        View root = findViewById(R.id.loginLayout);
        root.setPadding(0, topInset, 0, bottomInset);

        return windowInsets;
    }

    private void showUsersDialog(View v) {
        UserSelectionFragment userDialog = new UserSelectionFragment();
        userDialog.setCancelable(true);
        userDialog.show(getSupportFragmentManager(), "users_tag");
    }

    private void onLoginClicked(View v) {
        startLogin();
    }

    /**
     * Only the IME Done action submits; returning false leaves every other action to default
     * handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            startLogin();
            return true;
        }
        return false;
    }

    /**
     * A null action skips handling, but the inputs are still re-enabled so the user can retry.
     */
    private void onLoginResult(AuthenticationAction action) {
        if (action != null) handleAuthenticationAction(action);
        setInputsEnabled(true);
    }

    private void authenticateWithServer(String username, String password, String licenseKey, AuthenticationAction action) {
        // The license key is trimmed again here, because the lambda in startLogin passes the
        // untrimmed value.
        if (action == AuthenticationAction.ACTION_LOGIN) {
            new AuthenticationHelper()
                    .verifyAuthentication(getBaseContext(), username, password, licenseKey.trim())
                    .observe(this, this::onLoginResult);
        } else {
            handleAuthenticationAction(action);
            setInputsEnabled(true);
        }
    }

    private void clearTransitionNames() {
        // When shared elements are mapped on entry, their transition names are removed from the
        // views.
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names,
                                            Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
                for (View sharedElement : sharedElements.values()) {
                    ViewCompat.setTransitionName(sharedElement, null);
                }
            }
        });
    }

    private void startLogin() {
        Log.d(TAG, "startLogin called");

        hideKeyboard();
        clearErrors();

        // A stored key wins over whatever the disabled field shows.
        String licenseKey = this.licenseKey != null ? this.licenseKey : licenseKeyInput.getText().toString();
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();


        // When validation fails, the inputs stay enabled and no network call is made.
        if (validateInputs(licenseKey, username, password)) {
            setInputsEnabled(false);

            new SSOHandler(getBaseContext(), username, password, licenseKey.trim())
                    .retrieveRootUrl()
                    .observe(LoginActivity.this, action -> authenticateWithServer(username, password, licenseKey, action));
        }
    }

    /**
     * Checks all three fields without stopping at the first failure, so every empty field gets its
     * own error. The license key is trimmed before the check but the others are not, so "  " fails
     * as a key while a username of spaces passes.
     */
    private boolean validateInputs(String licenseKey, String username, String password) {
        boolean valid = true;

        if (licenseKey == null || licenseKey.trim().isEmpty()) {
            licenseKeyInput.setError(getResources().getString(R.string.login_error_empty_license));
            loginButton.setEnabled(true);
            valid = false;
        }
        if (username.isEmpty()) {
            usernameInput.setError(getResources().getString(R.string.login_error_empty_username));
            loginButton.setEnabled(true);
            valid = false;
        }
        if (password.isEmpty()) {
            // The password error goes on the TextInputLayout rather than on the edit text.
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.login_error_empty_password));
            loginButton.setEnabled(true);
            valid = false;
        }
        return valid;
    }

    private void clearErrors() {
        licenseKeyInput.setError(null);
        usernameInput.setError(null);
        passwordInput.setError(null);
        ((TextInputLayout) findViewById(R.id.usernameLayout)).setError(null);
        ((TextInputLayout) findViewById(R.id.passwordLayout)).setError(null);
        ((TextInputLayout) findViewById(R.id.serverUrlLayout)).setError(null);
    }

    private void handleAuthenticationAction(AuthenticationAction action) {
        Log.d(TAG, "handleAuthenticationAction: " + action);
        View parent = findViewById(R.id.loginContainer);
        // Without the container there is nowhere to anchor a Snackbar, so the action is dropped.
        if (parent == null) return;

        switch (action) {
            case ACTION_LOGIN:
                try {
                    Log.d(TAG, "Checking mode_fast preference");
                    PreferenceManager.getDefaultSharedPreferences(this);
                    Log.d(TAG, "Starting ChoiceActivity");
                    Intent choiceIntent = new Intent(this, ChoiceActivity.class);
                    startActivity(choiceIntent);
                    // Finishing removes the login screen, so Back from ChoiceActivity does not
                    // return to it.
                    finish();
                } catch (Exception e) {
                    // The exception is only logged, so the login screen stays open and its caller
                    // re-enables the inputs.
                    Log.e(TAG, "Error in handleAuthenticationAction", e);
                }
                break;
            case ACTION_NO_CONNECTIVITY:
                Snackbar offlineSnackbar = Snackbar.make(parent, getString(R.string.message_no_connectivity), Snackbar.LENGTH_LONG);
                offlineSnackbar.getView().setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.warning));
                offlineSnackbar.show();
                break;
            case ACTION_BAD_CREDENTIALS:
                Snackbar credSnackbar = Snackbar.make(parent, getString(R.string.login_error_connection_failed), Snackbar.LENGTH_LONG);
                credSnackbar.getView().setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.warning));
                credSnackbar.show();
                break;
            case ACTION_LICENSE_KEY_INVALID:
                Snackbar keySnackbar = Snackbar.make(parent, R.string.login_error_bad_license, Snackbar.LENGTH_LONG);
                keySnackbar.getView().setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.warning));
                keySnackbar.show();
                break;
            case ACTION_OFFICE_NOT_FOUND:
                Snackbar officeSnackbar = Snackbar.make(parent, getString(R.string.message_office_not_found), Snackbar.LENGTH_LONG);
                officeSnackbar.getView().setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.warning));
                officeSnackbar.show();
                break;
            case ACTION_ERROR_OCCURRED:
                Snackbar errorSnackbar = Snackbar.make(parent, getString(R.string.login_error_default), Snackbar.LENGTH_LONG);
                errorSnackbar.getView().setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.warning));
                errorSnackbar.show();
                break;
            case ACTION_MAINTENANCE:
                Snackbar maintenanceSnackbar = Snackbar.make(parent, R.string.message_app_not_available, Snackbar.LENGTH_LONG);
                maintenanceSnackbar.getView().setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.warning));
                maintenanceSnackbar.show();
                break;
            case ACTION_NEED_TO_UPDATE:
                // This is the only message shown indefinitely; its action opens the update flow
                // through openUpdate.
                Snackbar updateSnackbar = Snackbar.make(parent, R.string.message_need_to_update, Snackbar.LENGTH_INDEFINITE);
                updateSnackbar.getView().setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.warning));
                updateSnackbar.setAction(R.string.menu_update, this::openUpdate);
                updateSnackbar.setActionTextColor(Color.WHITE);
                updateSnackbar.show();
                break;
        }
    }

    private void setInputsEnabled(Boolean enabled) {
        licenseKeyInput.setEnabled(enabled);
        usernameInput.setEnabled(enabled);
        passwordInput.setEnabled(enabled);
        loginButton.setValidateEnabled(enabled);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (imm != null && currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edge-to-edge drawing is enabled only on API 34 and above, matching the inset listener
        // registered below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }

        setContentView(R.layout.activity_login);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            View mainView = findViewById(android.R.id.content);
            ViewCompat.setOnApplyWindowInsetsListener(mainView, this::applyWindowInsets);
        }

        clearTransitionNames();

        MainApplication app = (MainApplication) getApplicationContext();
        // Entering the login screen resets the application's sync flags and marks the network as
        // connected.
        app.resetSyncFlags();
        TextView versionLabel = findViewById(R.id.appVersion);
        versionLabel.setText(app.getAppVersionName());
        app.setNetworkConnected(true);

        licenseKeyInput = findViewById(R.id.serverUrlInput);
        usernameInput = findViewById(R.id.usernameInput);
        passwordInput = findViewById(R.id.passwordInput);
        passwordLayout = findViewById(R.id.passwordLayout);

        passwordInput.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        findViewById(R.id.buttonUsers).setOnClickListener(this::showUsersDialog);

        loginButton = findViewById(R.id.buttonLogin);
        loginButton.setLoadingTitle(R.string.status_logging_in);
        loginButton.setTitle(R.string.action_login);
        ((MaterialButton) loginButton.findViewById(R.id.negative_button)).setOnClickListener(this::onLoginClicked);
        passwordInput.setOnEditorActionListener(this::onEditorAction);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // Relies on onResume having read the stored values. When both a key and a username are
        // stored, the second request wins and the password field gets focus.
        if (licenseKey != null) {
            usernameInput.requestFocus();
        }
        if (savedUsername != null) {
            passwordInput.requestFocus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The stored username and license key come from the default SharedPreferences under "user"
        // and "license_key".
        savedUsername = prefs.getString("user", null);
        licenseKey = prefs.getString("license_key", null);

        if (licenseKey != null) {
            licenseKeyInput.setEnabled(false);
            licenseKeyInput.setText(licenseKey);
        }
        if (savedUsername != null) {
            usernameInput.setText(savedUsername);
        }

        // A GUID is generated only once and then reused on every later resume.
        if (prefs.getString("appGuid", null) == null) {
            String appGuid = DateUtils.generateGuid();
            prefs.edit().putString("appGuid", appGuid).apply();
        }

        if (prefs.getString("BackendVersion", null) == null) {
            // Supplies a backend version of "1.0.0" when none has been stored yet.
            prefs.edit().putString("BackendVersion", "1.0.0").apply();
        }
    }
}
