/*
 * Binds the activity_text layout, whose root coordinator view holds an app bar with a toolbar and
 * an included content_text layout. Its one variable, textRes (a Resource of Spanned), is not drawn
 * here but is handed to the nested ContentTextBinding. setTextRes marks bit 0x1 dirty and
 * invalidateAll sets bit 0x2, and each then requests a rebind. executeBindings takes and clears
 * those flags under the lock, passes textRes down when either bit is set, and then runs the
 * child's bindings in the same pass. The inflate and bind entry points all end in a root-tag check
 * before the constructor runs.
 */
package com.valsarex.limeiptw.databinding;

import android.text.Spanned;
import android.view.View;

import com.valsarex.limeiptw.BR;
import com.valsarex.limeiptw.R;

public class ActivityTextBinding extends android.databinding.ViewDataBinding  {

    /**
     * Root slot 0 includes content_text, and that included binding is placed in slot 1 of the
     * bindings array.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"content_text"},
            new int[] {1},
            new int[] {com.valsarex.limeiptw.R.layout.content_text});
        // Maps the app bar and toolbar ids to slots 2 and 3, so the constructor can cast those
        // entries.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.app_bar, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
    }
    /**
     * Bit 0x1 means textRes changed and bit 0x2 means full invalidation. The initial -1 is
     * replaced by invalidateAll in the constructor.
     */
    private long mDirtyFlags = -1L;
    public final android.support.design.widget.AppBarLayout appBar;
    private final com.valsarex.limeiptw.databinding.ContentTextBinding contentTextBinding;
    private final android.support.design.widget.CoordinatorLayout coordinatorLayout;
    public final android.support.v7.widget.Toolbar toolbar;

    public ActivityTextBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Fills four slots: 0 is the root coordinator, 1 is the included binding, 2 is the app bar
        // and 3 is the toolbar.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.appBar = (android.support.design.widget.AppBarLayout) bindings[2];
        this.contentTextBinding = (com.valsarex.limeiptw.databinding.ContentTextBinding) bindings[1];
        // Registers the included binding as a child of this binding, so pending-work checks and
        // rebinds can reach it.
        setContainedBinding(this.contentTextBinding);
        this.coordinatorLayout = (android.support.design.widget.CoordinatorLayout) bindings[0];
        // Clears the root's layout marker tag, the same tag that bind checks, once the view has
        // been mapped.
        this.coordinatorLayout.setTag(null);
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns 0x2 rather than OR-ing it in, which drops any pending 0x1 bit. This is harmless
        // because executeBindings tests 0x3 and does the same work for either bit.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // The child is invalidated too, so its views refresh even when textRes has not changed.
        contentTextBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending work counts if this binding has any dirty bit or the included binding still
            // has unbound changes.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (contentTextBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only BR.textRes is accepted. Any other id returns false to tell the caller the variable
        // is unknown here.
        switch (variableId) {
            // textRes
            case BR.textRes :
                // The cast is unchecked, so a value that is not a Resource throws
                // ClassCastException here.
                setTextRes((com.valsarex.limeiptw.archComponents.Resource<Spanned>) variable);
                variableSet= true;
                break;
            default:
                variableSet = false;
                break;
        }
            return variableSet;
    }

    private com.valsarex.limeiptw.archComponents.Resource<Spanned> mTextRes;
    /**
     * Stores the value, marks bit 0x1 and notifies observers of BR.textRes. The views change only
     * when the requested rebind runs executeBindings.
     */
    public void setTextRes(com.valsarex.limeiptw.archComponents.Resource<Spanned> TextRes) {
        this.mTextRes = TextRes;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.textRes);
        super.requestRebind();
    }
    public com.valsarex.limeiptw.archComponents.Resource<Spanned> getTextRes() {
        return mTextRes;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so changes made inside a Resource after it is set go
        // unseen until setTextRes is called again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshots the flags and resets them under the lock, so a setTextRes arriving
            // mid-pass schedules a fresh pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.valsarex.limeiptw.archComponents.Resource<Spanned> textRes = mTextRes;
        // 0x3 covers both bits. For example, flags 0x2 after invalidateAll still push the current
        // textRes, even a null one, to the child.
        if ((dirtyFlags & 0x3L) != 0) {
                this.contentTextBinding.setTextRes(textRes);
        }
        // Runs the child's bindings now, so the content views reflect this textRes in the same
        // pass.
        executeBindingsOn(contentTextBinding);
    }
    public static ActivityTextBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityTextBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ActivityTextBinding>inflate(inflater, com.valsarex.limeiptw.R.layout.activity_text, root, attachToRoot, bindingComponent);
    }
    public static ActivityTextBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }    public static ActivityTextBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, then relies on bind to verify the root tag.
        return bind(inflater.inflate(com.valsarex.limeiptw.R.layout.activity_text, null, false), bindingComponent);
    }

    public static ActivityTextBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }    public static ActivityTextBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a view inflated from activity_text carries this tag. Any other view fails with a
        // RuntimeException that shows the tag it had.
        if (!"layout/activity_text_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityTextBinding(bindingComponent, view);
    }
}
