/*
 * Binding of adapter_log_message (what the data-binding compiler generates): a log row, its time
 * and its text from the "message" variable.
 */
package com.calvenia.vpn.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class AdapterLogMessageBindingImpl extends ViewDataBinding {
    /** BR id of the "message" variable. */
    public static final int BR_MESSAGE = 2;
    /**
     * Null because every view this binding uses carries a binding tag, so none is looked up by id.
     */
    public static final SparseIntArray viewsWithIds = null;

    public final TextView timeView;
    public final TextView messageView;
    public Object message;
    /**
     * Starts at -1 (all bits dirty); invalidateAll sets 1 and executeBindings sets 0, and
     * hasPendingBindings reports any non-zero value.
     */
    public long dirtyFlags = -1L;

    public AdapterLogMessageBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, 0, root);
        // Marks the binding dirty and schedules the first bind, so the views are filled even if no
        // variable is ever set.
        invalidateAll();
    }

    public AdapterLogMessageBindingImpl(DataBindingComponent bindingComponent, int localFieldCount, View root) {
        super(bindingComponent, root, localFieldCount);
        // Three slots: the root at 0 and the two tagged text views at 1 and 2; the tags are
        // cleared below once the views are found.
        Object[] bindings = mapBindings(bindingComponent, root, 3, null, viewsWithIds);
        timeView = (TextView) bindings[1];
        messageView = (TextView) bindings[2];
        root.setTag(null);
        timeView.setTag(null);
        messageView.setTag(null);
        setRootTag(root);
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
        // False tells the caller this layout has no variable with that id; nothing is stored or
        // rebound.
        if (variableId != BR_MESSAGE) {
            return false;
        }
        message = value;
        invalidateAll();
        return true;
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
        // Only the message text is bound here, by toString(); a null message clears the text, and
        // timeView is not set by this method.
        messageView.setText(message == null ? null : message.toString());
    }

    @Override
    public void requestRebind() {
        super.requestRebind();
    }
}
