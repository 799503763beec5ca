/*
 * Data binding class for the activity_child_media layout that, on construction, finds the root and
 * nine identified views and exposes them as fields. The layout has no variables, so setVariable
 * rejects every id, field changes are ignored, and executeBindings only resets the dirty flags.
 * The static inflate overloads either inflate through DataBindingUtil or inflate directly and pass
 * the result to bind, which checks the root's layout tag before constructing.
 */
package com.zaldefen.bikewificam.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.bikewificam.R;

public class ActivityChildMediaBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Maps each view id to its slot in the array returned by mapBindings; slot 0 holds the root,
     * so these slots run from 1 to 9.
     */
    private static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.title_bar, 1);
        viewsWithIds.put(R.id.back_img, 2);
        viewsWithIds.put(R.id.txt_edit, 3);
        viewsWithIds.put(R.id.bottom_layout, 4);
        viewsWithIds.put(R.id.delete_layout, 5);
        viewsWithIds.put(R.id.share_layout, 6);
        viewsWithIds.put(R.id.cancel_layout, 7);
        viewsWithIds.put(R.id.lv_media, 8);
        viewsWithIds.put(R.id.empty_tv, 9);
    }

    public final TextView backImg;
    public final LinearLayout bottomLayout;
    public final RelativeLayout cancelLayout;
    public final RelativeLayout deleteLayout;
    public final TextView emptyTv;
    public final ListView lvMedia;
    private final RelativeLayout rootLayout;
    public final RelativeLayout shareLayout;
    public final RelativeLayout titleBar;
    public final TextView txtEdit;

    public ActivityChildMediaBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 10 is the slot count, the root plus the nine ids in viewsWithIds; no included layouts
        // are passed.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, includedLayouts, viewsWithIds);
        this.backImg = (TextView) bindings[2];
        this.bottomLayout = (LinearLayout) bindings[4];
        this.cancelLayout = (RelativeLayout) bindings[7];
        this.deleteLayout = (RelativeLayout) bindings[5];
        this.emptyTv = (TextView) bindings[9];
        this.lvMedia = (ListView) bindings[8];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the layout tag that bind checks on this view, once the views have been collected.
        this.rootLayout.setTag(null);
        this.shareLayout = (RelativeLayout) bindings[6];
        this.titleBar = (RelativeLayout) bindings[1];
        this.txtEdit = (TextView) bindings[3];
        setRootTag(root);
        // Marks the binding dirty and requests a rebind; with no expressions, the rebind only
        // clears mDirtyFlags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0 is the only flag this class uses, and it stands for all bindings being
            // pending.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, since this layout declares no binding variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the same lock that invalidateAll uses, so an
        // invalidation cannot be lost between the read and the reset.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * This initializer runs after super returns, so the constructor's invalidateAll call then
     * replaces the all-ones value with 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static ActivityChildMediaBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityChildMediaBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ActivityChildMediaBinding)DataBindingUtil.<ActivityChildMediaBinding>inflate(inflater, com.zaldefen.bikewificam.R.layout.activity_child_media, root, attachToRoot, bindingComponent);
    }
    public static ActivityChildMediaBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityChildMediaBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind so that the tag
        // check applies.
        return bind(inflater.inflate(com.zaldefen.bikewificam.R.layout.activity_child_media, null, false), bindingComponent);
    }
    public static ActivityChildMediaBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityChildMediaBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view from another layout, or one whose tag was already cleared, fails here with a
        // RuntimeException.
        if (!"layout/activity_child_media_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityChildMediaBinding(bindingComponent, view);
    }
}
