/*
 * Concrete binding for the VOD category editor layout: a service text, the category list, an
 * option view and a move help view. mapBindings finds them in a single walk of the tree, putting
 * the root in slot 0 and the four ids in slots 1 to 4. The private constructor casts them into the
 * superclass fields in that class's parameter order. There are no variables and no observed
 * fields, so binding only sets and clears one dirty flag.
 */
package com.android.siptv.stalker_iptv.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.siptv.stalker_iptv.R;

public class ActivityVodCategoryEditBindingImpl extends ActivityVodCategoryEditBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root layout, so ids start at 1 and mapBindings gets 5 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.service, 1);
        sViewsWithIds.put(R.id.category_list, 2);
        sViewsWithIds.put(R.id.option, 3);
        sViewsWithIds.put(R.id.help_move, 4);
    }
    // views
    // The layout leaves the root's class free, so any ViewGroup is accepted.
    @NonNull
    private final android.view.ViewGroup mboundView0;

    public ActivityVodCategoryEditBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    /**
     * Example: slot 2 (category_list) is passed first as the RecyclerView, then slot 4
     * (help_move), slot 3 (option), and last slot 1 (service) as a TextView.
     */
    private ActivityVodCategoryEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the superclass parameter order (field names), not slot order.
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.view.ViewGroup) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root so a later bind on the same root returns it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Marks the single flag 0x1L dirty; requestRebind schedules executeBindings for a
                // later frame.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // Stays true from the constructor's invalidateAll until executeBindings runs.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared, so any id returns true and nothing is kept.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0, no observable is ever registered, so no change can
        // request a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound, so the pass only resets the flag that hasPendingBindings reads.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
