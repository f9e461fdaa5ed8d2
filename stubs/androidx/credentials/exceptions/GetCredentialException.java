// Stand-in for the Google sign-in service reached through androidx.credentials (with
// com.google.android.libraries.identity.googleid), which is not served here. It hands the app a
// Google ID-token credential at once, without an account picker; see CredentialManager.
package androidx.credentials.exceptions;

public class GetCredentialException extends Exception {
    private final String type;

    public GetCredentialException(String type, CharSequence errorMessage) {
        super(errorMessage == null ? null : errorMessage.toString());
        this.type = type;
    }
}
