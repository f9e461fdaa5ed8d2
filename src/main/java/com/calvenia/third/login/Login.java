package com.calvenia.third.login;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import io.reactivex.Single;

/** Third-party sign-in: Google, through the system credential manager. */
public final class Login {
    /** The OAuth client id of the app's server, which the Google ID token is issued for. */
    private static volatile String serverClientId;

    private Login() {
    }

    public static void init(String serverClientId) {
        Login.serverClientId = serverClientId;
    }

    /**
     * Lets the user pick a Google account and emits its ID token, for the app's server to verify.
     * Fails with LoginException when sign-in is not set up, is cancelled or gives no Google
     * credential.
     */
    public static Single<String> signInWithGoogle(final Activity activity) {
        return Single.create(emitter -> {
            String clientId = serverClientId;
            if (clientId == null) {
                emitter.onError(new LoginException());
                return;
            }
            GetGoogleIdOption option = new GetGoogleIdOption.Builder()
                    .setServerClientId(clientId)
                    .setFilterByAuthorizedAccounts(false)
                    .build();
            GetCredentialRequest request = new GetCredentialRequest.Builder()
                    .addCredentialOption(option)
                    .build();
            CredentialManager.create(activity).getCredentialAsync(activity, request, null,
                    ContextCompat.getMainExecutor(activity),
                    new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                        @Override
                        public void onResult(GetCredentialResponse response) {
                            Credential credential = response.getCredential();
                            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                                emitter.onSuccess(GoogleIdTokenCredential.createFrom(credential.getData()).getIdToken());
                            } else {
                                emitter.onError(new LoginException());
                            }
                        }

                        @Override
                        public void onError(GetCredentialException e) {
                            emitter.onError(new LoginException(e));
                        }
                    });
        });
    }
}
