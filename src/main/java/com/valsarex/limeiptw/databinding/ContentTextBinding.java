/*
 * Shows a Resource in the content_text layout. A text view shows its Spanned data, a progress bar
 * shows while the status is LOADING, and a status text view shows a message when the resource is
 * null or in ERROR. setTextRes stores the resource, sets dirty bit 0x1 and requests a rebind, and
 * invalidateAll sets bit 0x2. executeBindings takes the flags, derives every text and visibility
 * value from one snapshot of textRes, and writes all five view properties together. Bits from 0x4
 * up to 0x2000 are set only on the local copy inside executeBindings, where they record which
 * branch each condition took and gate the work of building the error message.
 */
package com.valsarex.limeiptw.databinding;

import android.databinding.adapters.TextViewBindingAdapter;
import android.view.View;

import com.valsarex.limeiptw.BR;
import com.valsarex.limeiptw.R;

public class ContentTextBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Nothing is included. Only the scroll view is mapped by id, to slot 4, while slots 0 to 3
        // come from the views whose tags the constructor clears.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 4);
    }
    /**
     * Bit 0x1 means textRes changed and bit 0x2 means full invalidation. The constructor's
     * invalidateAll replaces the initial -1.
     */
    private long mDirtyFlags = -1L;
    public final android.widget.TextView dataStateTextView;
    private final android.support.constraint.ConstraintLayout constraintLayout;
    public final android.widget.ProgressBar progressBar;
    public final android.widget.ScrollView scrollView;
    public final android.widget.TextView text;

    public ContentTextBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: 0 is the root constraint layout, 1 is the data text, 2 is the status text, 3
        // is the progress bar and 4 is the scroll view.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.dataStateTextView = (android.widget.TextView) bindings[2];
        this.dataStateTextView.setTag(null);
        this.constraintLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.constraintLayout.setTag(null);
        this.progressBar = (android.widget.ProgressBar) bindings[3];
        this.progressBar.setTag(null);
        this.scrollView = (android.widget.ScrollView) bindings[4];
        this.text = (android.widget.TextView) bindings[1];
        this.text.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // textRes
            case BR.textRes :
                // Any Resource is accepted whatever its data type, and a non-Resource value throws
                // ClassCastException. The data is cast to Spanned only later, in executeBindings.
                setTextRes((com.valsarex.limeiptw.archComponents.Resource<?>) variable);
                variableSet= true;
                break;
            default:
                variableSet = false;
                break;
        }
            return variableSet;
    }

    private com.valsarex.limeiptw.archComponents.Resource<?> mTextRes;
    public void setTextRes(com.valsarex.limeiptw.archComponents.Resource<?> TextRes) {
        this.mTextRes = TextRes;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.textRes);
        super.requestRebind();
    }
    public com.valsarex.limeiptw.archComponents.Resource<?> getTextRes() {
        return mTextRes;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Changes inside the Resource object are not observed. Only a new setTextRes call or
        // invalidateAll triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String statusErrorText = null;
        boolean viewDataStatusERROR = false;
        int textVisibility = 0;
        int visibilityProgressBar = 0;
        int visibilityDataStateTe = 0;
        java.lang.String throwErrorText = null;
        java.lang.String viewDataMessage = null;
        java.lang.Object viewDataData = null;
        com.valsarex.limeiptw.archComponents.Status viewDataStatus = null;
        android.text.Spanned spannedViewDataData = null;
        // Reading the field once keeps every derived value consistent, even if setTextRes runs
        // during the pass.
        com.valsarex.limeiptw.archComponents.Resource<?> textRes = mTextRes;
        boolean textResNull = false;
        java.lang.String dataStateText = null;

        // Every view value depends on textRes, so all derivation is gated on either dirty bit.
        if ((dirtyFlags & 0x3L) != 0) {
                // A null textRes leaves data and status null, so the text and the progress bar are
                // both hidden.
                if (textRes != null) {
                    // read textRes.data
                    viewDataData = textRes.data;
                    // read textRes.status
                    viewDataStatus = textRes.status;
                }

                // read textRes == null
                textResNull = textRes == null;
            // 0x800 and 0x2000 mark the null branch, and 0x400 and 0x1000 mark the non-null
            // branch. 0x1000 later gates the error text.
            if((dirtyFlags & 0x3L) != 0) {
                if(textResNull) {
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x1000L;
                }
            }

                // read textRes.data != null
                boolean viewDataDataNotNull = viewDataData != null;
                // A null data value casts fine, but non-null data that is not Spanned throws
                // ClassCastException here.
                spannedViewDataData = ((android.text.Spanned) (viewDataData));
                // read textRes.status == Status.LOADING
                boolean viewDataStatusLOADING = (viewDataStatus) == (com.valsarex.limeiptw.archComponents.Status.LOADING);
                // 0x20 or 0x10 records whether data is non-null, and 0x80 or 0x40 records whether
                // the status is LOADING.
                if((dirtyFlags & 0x3L) != 0) {
                    if(viewDataDataNotNull) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(viewDataStatusLOADING) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }

                // read textRes.data != null ? VISIBLE : GONE
                textVisibility = viewDataDataNotNull ? android.view.View.VISIBLE : android.view.View.GONE;
                // read textRes.status == Status.LOADING ? VISIBLE : GONE
                visibilityProgressBar = viewDataStatusLOADING ? android.view.View.VISIBLE : android.view.View.GONE;
        }

        // 0x1400 is 0x1000 or 0x400, and both are set only for a non-null textRes. A null textRes
        // therefore leaves viewDataStatusERROR false.
        if ((dirtyFlags & 0x1400L) != 0) {
                // read textRes.status == Status.ERROR
                viewDataStatusERROR = (viewDataStatus) == (com.valsarex.limeiptw.archComponents.Status.ERROR);
            // 0x8 means the status is ERROR and the message string must be built, while 0x4 means
            // no message is needed.
            if((dirtyFlags & 0x1000L) != 0) {
                if(viewDataStatusERROR) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {
                // read textRes == null ? true : textRes.status == Status.ERROR
                boolean textResNullOrError = textResNull ? true : viewDataStatusERROR;
            if((dirtyFlags & 0x3L) != 0) {
                if(textResNullOrError) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }

                // read textRes == null || textRes.status == Status.ERROR ? VISIBLE : GONE
                visibilityDataStateTe = textResNullOrError ? android.view.View.VISIBLE : android.view.View.GONE;
        }

        // Built only in the ERROR case, as the throw_error string, a colon and the message. A null
        // message is rendered as the word "null" by string concatenation.
        if ((dirtyFlags & 0x8L) != 0) {
                if (textRes != null) {
                    // read textRes.message
                    viewDataMessage = textRes.message;
                }
                throwErrorText = ((this.dataStateTextView.getResources().getString(R.string.throw_error))+(": "))+(viewDataMessage);
        }

        // This stays null unless the status is ERROR, which clears the status text for SUCCESS and
        // LOADING.
        if ((dirtyFlags & 0x1000L) != 0) {
                // read textRes.status == Status.ERROR ? throwErrorText : null
                statusErrorText = (viewDataStatusERROR) ? (throwErrorText) : (null);
        }

        if ((dirtyFlags & 0x3L) != 0) {
                // read textRes == null ? no_get_data : statusErrorText
                dataStateText = textResNull ? this.dataStateTextView.getResources().getString(R.string.no_get_data) : statusErrorText;
        }

        // All five properties are written together under the same gate. Text is set even on views
        // that are hidden.
        if ((dirtyFlags & 0x3L) != 0) {
                TextViewBindingAdapter.setText(this.dataStateTextView, dataStateText);
                this.dataStateTextView.setVisibility(visibilityDataStateTe);
                this.progressBar.setVisibility(visibilityProgressBar);
                TextViewBindingAdapter.setText(this.text, spannedViewDataData);
                this.text.setVisibility(textVisibility);
        }
    }
    public static ContentTextBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ContentTextBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ContentTextBinding>inflate(inflater, com.valsarex.limeiptw.R.layout.content_text, root, attachToRoot, bindingComponent);
    }
    public static ContentTextBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }    public static ContentTextBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.valsarex.limeiptw.R.layout.content_text, null, false), bindingComponent);
    }

    public static ContentTextBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }    public static ContentTextBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a view inflated from content_text carries this tag. Any other view fails with a
        // RuntimeException that shows its tag.
        if (!"layout/content_text_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ContentTextBinding(bindingComponent, view);
    }
}
