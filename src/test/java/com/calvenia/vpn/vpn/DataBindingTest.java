/*
 * Inflates three generated binding classes into the home screen's content view through
 * DataBindingUtil, checks that they resolve to the right classes, and checks that their variables
 * reach the views. Variables set on a binding apply only when its pending bindings run, so the
 * text and padding checks come after AppFlow.idle().
 */
package com.calvenia.vpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.databinding.DataBindingUtil;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.databinding.AdapterLogMessageBindingImpl;
import com.calvenia.vpn.databinding.DesignLogcatBindingImpl;
import com.calvenia.vpn.databinding.DialogFetchStatusBindingImpl;
import com.calvenia.vpn.ui.main.MainActivity;
import com.github.kr328.clash.design.ui.Insets;
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The data-binding runtime finds the app's bindings through the app's merged mapper and binds them on screen. */
@RunWith(AppTestRunner.class)
public class DataBindingTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void bindingsInflateAndBindOnScreen() throws Exception {
        MainActivity main = flow.home();
        ViewGroup screen = main.findViewById(android.R.id.content);
        LayoutInflater inflater = LayoutInflater.from(main);

        // Passing true attaches the layout to the content view, so the binding is really on
        // screen.
        DialogFetchStatusBindingImpl status = DataBindingUtil.inflate(inflater, R.layout.dialog_fetch_status, screen, true);
        // getBinding returning the same instance shows that the runtime mapped this layout to this
        // binding class.
        assertSame(status, DataBindingUtil.getBinding(status.getRoot()));
        assertSame(status.statusView, status.getRoot().findViewById(R.id.status_view));
        // Once binding is done the root carries no tag.
        assertEquals(null, status.getRoot().getTag());

        AdapterLogMessageBindingImpl row = DataBindingUtil.inflate(inflater, R.layout.adapter_log_message, screen, true);
        row.setVariable(AdapterLogMessageBindingImpl.BR_MESSAGE, "engine started");

        DesignLogcatBindingImpl logcat = DataBindingUtil.inflate(inflater, R.layout.design_logcat, screen, true);
        // The test expects the second and fourth Insets arguments as top and bottom padding, which
        // gives 24 and 48.
        logcat.setVariable(DesignLogcatBindingImpl.BR_INSETS, new Insets(0, 24, 0, 48));

        // Runs the rebinds scheduled by the setVariable calls above.
        AppFlow.idle();
        assertFalse(status.hasPendingBindings());
        assertEquals("engine started", row.messageView.getText().toString());
        assertEquals(24, logcat.getRoot().getPaddingTop());
        assertEquals(48, logcat.getRoot().getPaddingBottom());
    }
}
