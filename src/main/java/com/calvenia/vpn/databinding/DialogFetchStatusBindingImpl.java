/*
 * Binding of dialog_fetch_status (what the data-binding compiler generates): the progress bar and
 * the status text of a fetch; the text is set by its owner.
 */
package com.calvenia.vpn.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public class DialogFetchStatusBindingImpl extends ViewDataBinding {
    /** The views found by id; all of this layout's views carry binding tags. */
    public static final SparseIntArray viewsWithIds = null;

    public final LinearProgressIndicator progressIndicator;
    public final TextView statusView;
    public long dirtyFlags = -1L;

    public DialogFetchStatusBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, 0, root);
        invalidateAll();
    }

    public DialogFetchStatusBindingImpl(DataBindingComponent bindingComponent, int localFieldCount, View root) {
        super(bindingComponent, root, localFieldCount);
        Object[] bindings = mapBindings(bindingComponent, root, 3, null, viewsWithIds);
        progressIndicator = (LinearProgressIndicator) bindings[1];
        statusView = (TextView) bindings[2];
        ((LinearLayout) bindings[0]).setTag(null);
        progressIndicator.setTag(null);
        statusView.setTag(null);
        setRootTag(root);
    }

    /** The mapper's form of {@link ViewDataBinding#mapBindings}: fills the given slots. */
    public static void mapBindings(View root, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        Object[] found = mapBindings(null, root, bindings.length, null, viewsWithIds);
        System.arraycopy(found, 0, bindings, 0, bindings.length);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public void requestRebind() {
        super.requestRebind();
    }
}
