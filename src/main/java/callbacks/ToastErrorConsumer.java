package callbacks;

import com.calvenia.centralhub.services.IToast;

import io.reactivex.functions.Consumer;

/**
 * Error handler of a request: shows the error through the toast service (which stays silent for
 * errors that ask for it).
 */
public final class ToastErrorConsumer implements Consumer<Throwable> {
    public final IToast toast;
    public final int type;

    public ToastErrorConsumer(IToast toast, int type) {
        this.toast = toast;
        this.type = type;
    }

    @Override
    public void accept(Throwable throwable) {
        toast.showError(throwable);
    }
}
