// Stand-in for androidx.databinding's ViewDataBinding (data binding runtime is not served here).
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the generated binding classes: holds the layout root, finds the bound views in the
 * view tree and runs pending bindings on the main thread.
 */
public abstract class ViewDataBinding {
    private static final String BINDING_TAG_PREFIX = "binding_";
    private static final String LAYOUT_TAG_PREFIX = "layout";

    private final View mRoot;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private boolean mRebindPending;
    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            executePendingBindings();
        }
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    /**
     * Layouts with included sub-layouts; the app's layouts have none, so callers pass null.
     */
    public static class IncludedLayouts {
    }

    public View getRoot() {
        return mRoot;
    }

    protected abstract void executeBindings();

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /**
     * Schedules one run of the pending bindings on the main thread; repeated requests before it
     * runs are merged.
     */
    protected void requestRebind() {
        synchronized (this) {
            if (mRebindPending) {
                return;
            }
            mRebindPending = true;
        }
        mUiHandler.post(mRebindRunnable);
    }

    public void executePendingBindings() {
        synchronized (this) {
            mRebindPending = false;
        }
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /**
     * Stores this binding on its root so a later bind of the same view returns it.
     */
    protected void setRootTag(View view) {
        view.setTag(this);
    }

    /**
     * Walks the tree under root. A root tagged "layout/name_N", any view tagged "binding_N" and
     * any view whose id is in viewsWithIds is stored at its slot; an otherwise unmatched root
     * takes slot 0. Views already owned by another binding are skipped with their children.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        collectBindings(root, true, bindings, viewsWithIds);
        return bindings;
    }

    private static void collectBindings(View view, boolean isRoot, Object[] bindings,
            SparseIntArray viewsWithIds) {
        Object tag = view.getTag();
        if (!isRoot && tag instanceof ViewDataBinding) {
            return;
        }
        int index = slotFromTag(tag, isRoot);
        if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index < 0 && isRoot) {
            index = 0;
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectBindings(group.getChildAt(i), false, bindings, viewsWithIds);
            }
        }
    }

    private static int slotFromTag(Object tag, boolean isRoot) {
        if (!(tag instanceof String)) {
            return -1;
        }
        String text = (String) tag;
        String number;
        if (text.startsWith(BINDING_TAG_PREFIX)) {
            number = text.substring(BINDING_TAG_PREFIX.length());
        } else if (isRoot && text.startsWith(LAYOUT_TAG_PREFIX) && text.lastIndexOf('_') > 0) {
            number = text.substring(text.lastIndexOf('_') + 1);
        } else {
            return -1;
        }
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater,
            int layoutId, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }
}
