/*
 * Binding of design_logcat (what the data-binding compiler generates): the log page with its
 * list; the "insets" variable pads the page clear of the system bars, "self" (the page's owner)
 * and "streaming" are kept for its owner.
 */
package com.calvenia.vpn.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kr328.clash.design.ui.Insets;
import com.jsdata.phase.app.R;

public class DesignLogcatBindingImpl extends ViewDataBinding {
    public static final int BR_INSETS = 1;
    public static final int BR_SELF = 3;
    public static final int BR_STREAMING = 4;
    /**
     * Lists views found by id rather than by binding tag; the recycler list goes into slot 1 of
     * the mapped array.
     */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.recycler_list, 1);
    }

    public final RecyclerView recyclerList;
    public Insets insets;
    public Object self;
    public Boolean streaming;
    /**
     * Non-zero while a rebind is pending: -1 at first, 1 after invalidateAll, 0 once
     * executeBindings has run.
     */
    public long dirtyFlags = -1L;

    public DesignLogcatBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, 0, root);
        invalidateAll();
    }

    public DesignLogcatBindingImpl(DataBindingComponent bindingComponent, int localFieldCount, View root) {
        super(bindingComponent, root, localFieldCount);
        // Two slots: the root at 0 and the recycler list at 1.
        Object[] bindings = mapBindings(bindingComponent, root, 2, null, viewsWithIds);
        recyclerList = (RecyclerView) bindings[1];
        root.setTag(null);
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
        if (variableId == BR_INSETS) {
            // A value of the wrong type throws ClassCastException here, before anything is stored
            // or rebound; null is accepted.
            insets = (Insets) value;
        } else if (variableId == BR_SELF) {
            // Self and streaming are only stored; executeBindings reads neither, so their owner
            // reads them back from these fields.
            self = value;
        } else if (variableId == BR_STREAMING) {
            streaming = (Boolean) value;
        } else {
            // Unknown ids return false and trigger no rebind.
            return false;
        }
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
        if (insets != null) {
            // Relative padding puts start and end on the right sides in right-to-left layouts.
            // With null insets the padding is left as it was, not reset to zero.
            getRoot().setPaddingRelative(insets.start, insets.top, insets.end, insets.bottom);
        }
    }

    @Override
    public void requestRebind() {
        super.requestRebind();
    }
}
