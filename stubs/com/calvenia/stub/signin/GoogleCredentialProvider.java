// Stand-in for the Google sign-in service (Google Play services' credential provider), which
// can't run here. The real androidx.credentials CredentialManager finds it through the manifest's
// holder service (meta-data androidx.credentials.CREDENTIAL_PROVIDER_KEY) and it hands the app a
// Google ID-token credential at once, without an account picker.
package com.calvenia.stub.signin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CancellationSignal;
import android.os.IBinder;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

/**
 * Answers a request that holds a GetGoogleIdOption with a GoogleIdTokenCredential for the
 * stand-in account {@link #ACCOUNT}. Its ID token reads
 * {@code standin-google:<server client id>:<account>}; the app's server stand-in accepts that
 * form. A request without a Google option fails with NoCredentialException.
 */
public final class GoogleCredentialProvider implements CredentialProvider {
    public static final String ACCOUNT = "google.user@example.com";

    public GoogleCredentialProvider(Context context) {
    }

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                Executor executor,
                                CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        for (CredentialOption option : request.getCredentialOptions()) {
            if (option instanceof GetGoogleIdOption) {
                String idToken = "standin-google:" + ((GetGoogleIdOption) option).getServerClientId() + ":" + ACCOUNT;
                GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                        .setId(ACCOUNT)
                        .setIdToken(idToken)
                        .build();
                executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
                return;
            }
        }
        executor.execute(() -> callback.onError(new NoCredentialException("no credential available")));
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor,
                                   CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("not supported")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                  Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }

    /** The service entry in the manifest that names this provider; never started. */
    public static final class Holder extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
