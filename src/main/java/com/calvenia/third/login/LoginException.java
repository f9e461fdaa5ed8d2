package com.calvenia.third.login;

/** A third-party sign-in did not give a credential. */
public class LoginException extends Exception {
    public LoginException() {
        super();
    }

    public LoginException(Throwable cause) {
        super(cause);
    }
}
