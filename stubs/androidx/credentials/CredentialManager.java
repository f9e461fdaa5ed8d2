// Stand-in for the Google sign-in service reached through androidx.credentials (with
// com.google.android.libraries.identity.googleid), which is not served here. It hands the app a
// Google ID-token credential at once, without an account picker; see CredentialManager.
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import androidx.credentials.exceptions.GetCredentialException;

import java.util.concurrent.Executor;

/**
 * Answers a request that holds a GetGoogleIdOption with a GoogleIdTokenCredential for the
 * stand-in account {@link #ACCOUNT}. Its ID token reads
 * {@code standin-google:<server client id>:<account>}; the app's server stand-in accepts that
 * form. A request without a Google option fails with GetCredentialException.
 */
public final class CredentialManager {
    public static final String ACCOUNT = "google.user@example.com";

    private CredentialManager() {
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        for (CredentialOption option : request.getCredentialOptions()) {
            if (option instanceof GetGoogleIdOption) {
                String idToken = "standin-google:" + ((GetGoogleIdOption) option).getServerClientId() + ":" + ACCOUNT;
                GoogleIdTokenCredential credential = new GoogleIdTokenCredential(ACCOUNT, idToken);
                executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
                return;
            }
        }
        executor.execute(() -> callback.onError(new GetCredentialException("TYPE_NO_CREDENTIAL", "no credential available")));
    }
}
