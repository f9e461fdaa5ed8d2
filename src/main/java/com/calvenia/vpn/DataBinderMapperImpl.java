/*
 * Maps three of this module's layouts to their generated binding classes, and passes every other
 * layout to the mappers returned by collectDependencies. getDataBinder turns a layout resource id
 * into a local id through layoutIds, then checks that the root view's tag has the form
 * "layout/<name>_0" before it builds the binding. A missing tag throws RuntimeException, and a
 * wrong tag throws IllegalArgumentException. getLayoutId does the reverse lookup, from tag to
 * resource id, and convertBrIdToString turns a binding-variable index into its name.
 */
package com.calvenia.vpn;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvenia.vpn.databinding.AdapterLogMessageBindingImpl;
import com.calvenia.vpn.databinding.DesignLogcatBindingImpl;
import com.calvenia.vpn.databinding.DialogFetchStatusBindingImpl;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.jsdata.phase.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps a layout resource id to the local id 1, 2 or 3 that getDataBinder switches on. It is
     * filled once, in the static block below.
     */
    public static final SparseIntArray layoutIds;

    /**
     * Index-to-name table for binding variables: convertBrIdToString(2) yields "message", and any
     * index outside 0 to 4 yields null from SparseArray.get.
     */
    public static class InnerBrLookup {
        public static final SparseArray<String> sKeys = new SparseArray<>(5);

        static {
            SparseArray sparseArray = sKeys;
            sparseArray.put(0, "_all");
            sparseArray.put(1, "insets");
            sparseArray.put(2, "message");
            sparseArray.put(3, "self");
            sparseArray.put(4, "streaming");
        }
    }

    public static class InnerLayoutIdLookup {
        /**
         * Keys follow the tag pattern "layout/<name>_0" that getDataBinder() checks against the view tag.
         * A tag missing here makes getLayoutId() return 0.
         */
        public static final HashMap layoutTags = new HashMap(3);

        static {
            layoutTags.put("layout/adapter_log_message_0", Integer.valueOf(R.layout.adapter_log_message));
            layoutTags.put("layout/design_logcat_0", Integer.valueOf(R.layout.design_logcat));
            layoutTags.put("layout/dialog_fetch_status_0", Integer.valueOf(R.layout.dialog_fetch_status));
        }
    }

    static {
        // The local ids 1 to 3 are what getDataBinder() branches on. SparseIntArray.get returns 0 for an
        // absent key, so 0 means "not this module's layout".
        SparseIntArray sparseIntArray = new SparseIntArray(3);
        layoutIds = sparseIntArray;
        sparseIntArray.put(R.layout.adapter_log_message, 1);
        layoutIds.put(R.layout.design_logcat, 2);
        layoutIds.put(R.layout.dialog_fetch_status, 3);
    }

    @Override // androidx.databinding.DataBinderMapper
    public final List collectDependencies() {
        // Other layouts are resolved through these mappers, one for the base adapters and three
        // for other modules, because this class returns null for any resource id it does not own.
        ArrayList arrayList = new ArrayList(4);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.github.kr328.clash.common.DataBinderMapperImpl());
        arrayList.add(new com.github.kr328.clash.core.DataBinderMapperImpl());
        arrayList.add(new com.github.kr328.clash.service.DataBinderMapperImpl());
        return arrayList;
    }

    @Override // androidx.databinding.DataBinderMapper
    public final ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int layoutId) {
        // For example, R.layout.design_logcat gives 2, while a layout id that is not in the table
        // gives 0 and so a null result.
        int localId = layoutIds.get(layoutId);
        if (localId <= 0) {
            return null;
        }
        // The tag check runs only after the layout is known to be one of ours, so a foreign layout
        // with no tag returns null and does not throw.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if (localId == 1) {
            if ("layout/adapter_log_message_0".equals(tag)) {
                return new AdapterLogMessageBindingImpl(dataBindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for adapter_log_message is invalid. Received: " + tag);
        }
        if (localId == 2) {
            if ("layout/design_logcat_0".equals(tag)) {
                return new DesignLogcatBindingImpl(dataBindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for design_logcat is invalid. Received: " + tag);
        }
        if (localId != 3) {
            return null;
        }
        if (!"layout/dialog_fetch_status_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for dialog_fetch_status is invalid. Received: " + tag);
        }
        // mapBindings fills the slots from the view tree: slot 0 is the root LinearLayout, 1 the
        // progress indicator and 2 the text view, as the casts below expect.
        Object[] bindings = new Object[3];
        DialogFetchStatusBindingImpl.mapBindings(view, bindings, DialogFetchStatusBindingImpl.viewsWithIds, true);
        LinearProgressIndicator linearProgressIndicator = (LinearProgressIndicator) bindings[1];
        TextView textView = (TextView) bindings[2];
        DialogFetchStatusBindingImpl dialogFetchStatusBindingImpl = new DialogFetchStatusBindingImpl(dataBindingComponent, 0, view);
        dialogFetchStatusBindingImpl.dirtyFlags = -1L;
        ((LinearLayout) bindings[0]).setTag(null);
        // Storing the binding under R.id.dataBinding lets later lookups on this root view return
        // this binding instead of building a second one.
        view.setTag(R.id.dataBinding, dialogFetchStatusBindingImpl);
        // dirtyFlags is written under the binding's own lock before requestRebind() runs.
        synchronized (dialogFetchStatusBindingImpl) {
            dialogFetchStatusBindingImpl.dirtyFlags = 1L;
        }
        // Schedules executeBindings so the values flagged in dirtyFlags are pushed into the views.
        dialogFetchStatusBindingImpl.requestRebind();
        return dialogFetchStatusBindingImpl;
    }

    @Override // androidx.databinding.DataBinderMapper
    public final int getLayoutId(String tag) {
        // For example, "layout/dialog_fetch_status_0" gives R.layout.dialog_fetch_status, and a
        // tag not in the map gives 0.
        Integer id = (Integer) InnerLayoutIdLookup.layoutTags.get(tag);
        if (id == null) {
            return 0;
        }
        return id.intValue();
    }

    @Override // androidx.databinding.DataBinderMapper
    public final ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] views, int layoutId) {
        // None of this module's layouts has a merge root.
        return null;
    }

    @Override // androidx.databinding.DataBinderMapper
    public final String convertBrIdToString(int id) {
        return InnerBrLookup.sKeys.get(id);
    }
}
