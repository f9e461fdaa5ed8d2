// Stand-in for the Google sign-in service reached through androidx.credentials (with
// com.google.android.libraries.identity.googleid), which is not served here. It hands the app a
// Google ID-token credential at once, without an account picker; see CredentialManager.
package androidx.credentials;

import android.os.Bundle;

/** A credential: its type and its data. */
public abstract class Credential {
    private final String type;
    private final Bundle data;

    protected Credential(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Bundle getData() {
        return data;
    }
}
