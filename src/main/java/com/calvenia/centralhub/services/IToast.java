package com.calvenia.centralhub.services;

/**
 * Short messages for the user. A message comes from a string resource or a text; the success,
 * warning and failure forms differ only in their look. Several names are in use for the same
 * call, so the extra names are defaults pointing at the main methods.
 */
public interface IToast {
    void show(int resId);

    void showText(CharSequence text);

    void showSuccess(int resId);

    void showWarning(int resId);

    void showWarningText(CharSequence text);

    void showFailure(int resId);

    /** Shows the message of an error; errors that ask to stay silent show nothing. */
    void showError(Throwable throwable);

    default void show(Throwable throwable) {
        showError(throwable);
    }

    default void showMsg(Throwable throwable) {
        showError(throwable);
    }

    default void showThrowable(Throwable throwable) {
        showError(throwable);
    }

    default void showMessage(int resId) {
        show(resId);
    }

    default void showMessage(CharSequence text) {
        showText(text);
    }
}
