// Stand-in for the Google sign-in service reached through androidx.credentials (with
// com.google.android.libraries.identity.googleid), which is not served here. It hands the app a
// Google ID-token credential at once, without an account picker; see CredentialManager.
package androidx.credentials;

/** One kind of credential a request asks for. */
public abstract class CredentialOption {
}
