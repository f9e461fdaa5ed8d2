package com.calvenia.vpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import androidx.databinding.DataBindingUtil;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.databinding.DialogFetchStatusBindingImpl;
import com.calvenia.vpn.ui.main.MainActivity;
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** DataBindingUtil finds the app's fetch-status binding through the app's merged mapper. */
@RunWith(AppTestRunner.class)
public class DataBindingTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void fetchStatusBindingInflates() throws Exception {
        MainActivity main = flow.home();
        LinearLayout parent = new LinearLayout(main);
        DialogFetchStatusBindingImpl binding = DataBindingUtil.inflate(LayoutInflater.from(main), R.layout.dialog_fetch_status, parent, true);
        assertSame(parent.getChildAt(0), binding.getRoot());
        assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));
        assertSame(binding.statusView, binding.getRoot().findViewById(R.id.status_view));
        AppFlow.idle();
        assertTrue(!binding.hasPendingBindings());
        assertEquals(null, binding.getRoot().getTag());
    }
}
