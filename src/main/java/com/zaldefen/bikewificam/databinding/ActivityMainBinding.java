/*
 * Keeps the main screen's views in step with a MainVM and sends its button taps back to that view
 * model. The constructor finds the views in the inflated layout, wires seven click callbacks and
 * marks everything dirty. setViewmodel and the observable change handlers set bits in a shared
 * dirty mask. executeBindings clears that mask under a lock and updates only the views whose bits
 * were set. Five observer slots follow the view model's recordTime, isRecording, eletricity,
 * connected and isLock fields, and each pass that reads a field registers its slot again.
 */
package com.zaldefen.bikewificam.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.viewmodel.MainVM;
import com.zaldefen.bikewificam.views.video.VideoView;

/**
 * Binding for the activity_main layout. It also handles every click on its own views, because each
 * OnClickListener it creates calls back into _internalCallbackOnClick with its source id.
 */
public class ActivityMainBinding extends ViewDataBinding implements OnClickListener.Listener {

    /**
     * The layout includes no sub-layouts, so mapBindings gets null here.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The video view has an id but no bound expression, so it is registered here to land at
        // slot 11 of the mapped array.
        sViewsWithIds.put(R.id.video_view, 11);
    }
    // views
    public final android.widget.ImageView albumImg;
    public final android.widget.ImageView bgImag;
    // variables
    private MainVM mViewmodel;

    /**
     * Pending-change mask, guarded by this: 0x1 recordTime, 0x2 isRecording, 0x4 eletricity, 0x8
     * connected, 0x10 isLock, 0x20 view model replaced, 0x40 full refresh. It starts with every
     * bit set until invalidateAll in the constructor narrows it to 0x40.
     */
    private long mDirtyFlags = -1L;
    /**
     * Views that carry bound expressions but no id and are reachable only through these fields:
     * the root, the lock button (mboundView2), the eletricity text (mboundView3) and the
     * record-time text (mboundView4).
     */
    private final RelativeLayout mboundView0;
    private final ImageView mboundView2;
    private final TextView mboundView3;
    private final TextView mboundView4;
    public final android.widget.ImageView settingImg;
    public final android.widget.ImageView takePhoto;
    public final android.widget.ImageView takeReverse;
    public final android.widget.ImageView takeVideo;
    public final android.widget.ImageView videoImg;
    public final VideoView videoView;
    /**
     * Each callback carries the source id that _internalCallbackOnClick switches on. The view each
     * one is attached to is chosen in executeBindings.
     */
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback7;
    private final android.view.View.OnClickListener mCallback6;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback3;

    public ActivityMainBinding(DataBindingComponent bindingComponent, View root) {
        // The 5 reserves one observer slot per view model observable. The slot numbers match the
        // ids used by updateRegistration and onFieldChange.
        super(bindingComponent, root, 5);
        // Walks the layout into 12 slots: indices 0 to 10 come from the tags on bound views, and
        // index 11 comes from the id registered above.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.albumImg = (android.widget.ImageView) bindings[6];
        // Each bound view's lookup tag is cleared once it has been read. The video view, found by
        // id, is left untouched.
        this.albumImg.setTag(null);
        this.bgImag = (android.widget.ImageView) bindings[1];
        this.bgImag.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.settingImg = (android.widget.ImageView) bindings[10];
        this.settingImg.setTag(null);
        this.takePhoto = (android.widget.ImageView) bindings[5];
        this.takePhoto.setTag(null);
        this.takeReverse = (android.widget.ImageView) bindings[9];
        this.takeReverse.setTag(null);
        this.takeVideo = (android.widget.ImageView) bindings[7];
        this.takeVideo.setTag(null);
        this.videoImg = (android.widget.ImageView) bindings[8];
        this.videoImg.setTag(null);
        this.videoView = (VideoView) bindings[11];
        // Stores this binding on the root view so a later lookup from that view finds it.
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 1);
        mCallback7 = new OnClickListener(this, 7);
        mCallback6 = new OnClickListener(this, 6);
        mCallback5 = new OnClickListener(this, 5);
        mCallback4 = new OnClickListener(this, 4);
        mCallback3 = new OnClickListener(this, 3);
        // Schedules the first pass, which attaches the click listeners and fills every view. No
        // view model is set yet, so the views take their defaults.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing is enough here. 0x40 is part of every group mask in
                // executeBindings, so it forces all groups to recompute, and it is also the only
                // bit that attaches the click listeners.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any change bit is still waiting for executeBindings to consume it.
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
            // Id 1 is the only variable this layout declares. Any other id returns false, so the
            // caller knows the value was not applied.
            case 1 :
                setViewmodel((MainVM) variable);
                break;
            default :
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * Replaces the view model and flags 0x20, so the next pass reads all five observables from the
     * new object again, registering on them and releasing the old ones. Null is accepted and
     * brings the views back to their default state.
     */
    public void setViewmodel(MainVM Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        // Tells observers of this binding that its view model property changed before asking for a
        // rebind.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public MainVM getViewmodel() {
        return mViewmodel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration, so these cases must stay in line
        // with the slot numbers used in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelRecordTime((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeViewmodelIsRecording((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewmodelEletricity((ObservableField<String>) object, fieldId);
            case 3 :
                return onChangeViewmodelConnected((ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeViewmodelIsLock((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelRecordTime(ObservableField<String> ViewmodelRecordTime, int fieldId) {
        switch (fieldId) {
            // Field id 0 is the whole-value change that ObservableField and ObservableBoolean
            // report from set. Only that id marks the value dirty and returns true, and returning
            // true lets the base class schedule a rebind.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewmodelIsRecording(ObservableBoolean ViewmodelIsRecording, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewmodelEletricity(ObservableField<String> ViewmodelEletricity, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewmodelConnected(ObservableBoolean ViewmodelConnected, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewmodelIsLock(ObservableBoolean ViewmodelIsLock, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the mask in one locked step means a change that arrives during
            // this pass sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The locals start at null, false and 0. With no view model or observable, the views
        // therefore get empty text, a hidden record time, a hidden lock button and eletricity
        // text, and the normal drawable.
        java.lang.String viewmodelEletricity = null;
        android.graphics.drawable.Drawable viewmodelIsLockMboundView2AndroidDrawableBtnMovementPressedMboundView2AndroidDrawableBtnMovementNormal = null;
        com.zaldefen.bikewificam.viewmodel.MainVM viewmodel = mViewmodel;
        java.lang.String viewmodelRecordTime = null;
        boolean viewmodelIsLockGet = false;
        android.databinding.ObservableField<java.lang.String> viewmodelRecordTime1 = null;
        android.databinding.ObservableBoolean viewmodelIsRecording = null;
        boolean viewmodelConnectedGet = false;
        int viewmodelConnectedViewGONEViewVISIBLE = 0;
        android.databinding.ObservableField<java.lang.String> viewmodelEletricity1 = null;
        int viewmodelConnectedViewVISIBLEViewGONE = 0;
        android.databinding.ObservableBoolean viewmodelIsRecording1 = null;
        android.databinding.ObservableBoolean viewmodelConnected = null;
        android.databinding.ObservableBoolean viewmodelIsLock1 = null;
        boolean viewmodelIsRecordingGet = false;
        int viewmodelIsRecordingViewVISIBLEViewGONE = 0;

        // 0x7f covers every source bit. Each inner group also includes 0x40 and 0x20, so a full
        // refresh or a new view model recomputes all five, while an observable change recomputes
        // only its own group.
        if ((dirtyFlags & 0x7fL) != 0) {


            if ((dirtyFlags & 0x61L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.recordTime
                        viewmodelRecordTime1 = viewmodel.recordTime;
                    }
                    // Registering again on every pass keeps slot 0 pointing at the current view
                    // model's field. A null argument drops the earlier listener.
                    updateRegistration(0, viewmodelRecordTime1);


                    if (viewmodelRecordTime1 != null) {
                        // read viewmodel.recordTime.get()
                        viewmodelRecordTime = viewmodelRecordTime1.get();
                    }
            }
            if ((dirtyFlags & 0x62L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.isRecording
                        viewmodelIsRecording1 = viewmodel.isRecording;
                    }
                    updateRegistration(1, viewmodelIsRecording1);


                    if (viewmodelIsRecording1 != null) {
                        // read viewmodel.isRecording.get()
                        viewmodelIsRecordingGet = viewmodelIsRecording1.get();
                    }
                // These branch bits are added only to the local copy and are never written back
                // into the shared mask.
                if((dirtyFlags & 0x62L) != 0) {
                    if(viewmodelIsRecordingGet) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }


                    // read viewmodel.isRecording.get() ? View.VISIBLE : View.GONE
                    viewmodelIsRecordingViewVISIBLEViewGONE = viewmodelIsRecordingGet ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x64L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.eletricity
                        viewmodelEletricity1 = viewmodel.eletricity;
                    }
                    updateRegistration(2, viewmodelEletricity1);


                    if (viewmodelEletricity1 != null) {
                        // read viewmodel.eletricity.get()
                        viewmodelEletricity = viewmodelEletricity1.get();
                    }
            }
            // Example: connected turns true, so onChangeViewmodelConnected sets 0x8. 0x8 & 0x68 is
            // nonzero and no other group matches, so only this block runs. The result is bgImag
            // GONE and the lock button and eletricity text VISIBLE.
            if ((dirtyFlags & 0x68L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.connected
                        viewmodelConnected = viewmodel.connected;
                    }
                    updateRegistration(3, viewmodelConnected);


                    if (viewmodelConnected != null) {
                        // read viewmodel.connected.get()
                        viewmodelConnectedGet = viewmodelConnected.get();
                    }
                if((dirtyFlags & 0x68L) != 0) {
                    if(viewmodelConnectedGet) {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                    }
                }


                    // read viewmodel.connected.get() ? View.GONE : View.VISIBLE
                    viewmodelConnectedViewGONEViewVISIBLE = viewmodelConnectedGet ? View.GONE : View.VISIBLE;
                    // read viewmodel.connected.get() ? View.VISIBLE : View.GONE
                    viewmodelConnectedViewVISIBLEViewGONE = viewmodelConnectedGet ? View.VISIBLE : View.GONE;
            }
            // isLock only chooses the drawable behind the lock button: pressed when true, normal
            // when false. The drawable is looked up through the button's own resources.
            if ((dirtyFlags & 0x70L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.isLock
                        viewmodelIsLock1 = viewmodel.isLock;
                    }
                    updateRegistration(4, viewmodelIsLock1);


                    if (viewmodelIsLock1 != null) {
                        // read viewmodel.isLock.get()
                        viewmodelIsLockGet = viewmodelIsLock1.get();
                    }
                if((dirtyFlags & 0x70L) != 0) {
                    if(viewmodelIsLockGet) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }


                    // read viewmodel.isLock.get() ? @drawable/btn_movement_pressed : @drawable/btn_movement_normal
                    viewmodelIsLockMboundView2AndroidDrawableBtnMovementPressedMboundView2AndroidDrawableBtnMovementNormal = viewmodelIsLockGet ? getDrawableFromResource(mboundView2, R.drawable.btn_movement_pressed) : getDrawableFromResource(mboundView2, R.drawable.btn_movement_normal);
            }
        }
        // Listeners are attached only on full-refresh passes, not on every value change, because
        // they read mViewmodel when the click happens instead of holding a reference.
        if ((dirtyFlags & 0x40L) != 0) {

            this.albumImg.setOnClickListener(mCallback3);
            this.mboundView2.setOnClickListener(mCallback1);
            this.settingImg.setOnClickListener(mCallback7);
            this.takePhoto.setOnClickListener(mCallback2);
            this.takeReverse.setOnClickListener(mCallback6);
            this.takeVideo.setOnClickListener(mCallback4);
            this.videoImg.setOnClickListener(mCallback5);
        }
        // connected drives two sets of views in opposite ways. The background image shows only
        // while disconnected, and the lock button and eletricity text show only while connected.
        if ((dirtyFlags & 0x68L) != 0) {

            this.bgImag.setVisibility(viewmodelConnectedViewGONEViewVISIBLE);
            this.mboundView2.setVisibility(viewmodelConnectedViewVISIBLEViewGONE);
            this.mboundView3.setVisibility(viewmodelConnectedViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            android.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView2, viewmodelIsLockMboundView2AndroidDrawableBtnMovementPressedMboundView2AndroidDrawableBtnMovementNormal);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewmodelEletricity);
        }
        // The record-time text and its visibility sit in separate groups. A recordTime change
        // updates only the text, and an isRecording change updates only the visibility.
        if ((dirtyFlags & 0x61L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, viewmodelRecordTime);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            this.mboundView4.setVisibility(viewmodelIsRecordingViewVISIBLEViewGONE);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;
            // viewmodel
            com.zaldefen.bikewificam.viewmodel.MainVM viewmodel = mViewmodel;

        // Source ids match the callbacks built in the constructor: 1 lock button, 2 takePhoto, 3
        // albumImg, 4 takeVideo, 5 videoImg, 6 takeReverse, 7 settingImg. The view model is read
        // when the tap arrives, so taps before setViewmodel, or after it is set to null, do
        // nothing.
        switch(sourceId) {
            case 1: {
                // viewmodel.lockClick()
                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {


                    viewmodel.lockClick();
                }
                break;
            }
            case 2: {
                // viewmodel.takePhoto()
                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {


                    viewmodel.takePhoto();
                }
                break;
            }
            case 3: {
                // viewmodel.goAlbum()
                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {


                    viewmodel.goAlbum();
                }
                break;
            }
            case 4: {
                // viewmodel.takeVideo()
                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {


                    viewmodel.takeVideo();
                }
                break;
            }
            case 5: {
                // viewmodel.goVideo()
                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {


                    viewmodel.goVideo();
                }
                break;
            }
            case 6: {
                // viewmodel.mirror()
                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {


                    viewmodel.mirror();
                }
                break;
            }
            case 7: {
                // viewmodel.goSetting()
                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {


                    viewmodel.goSetting();
                }
                break;
            }
        }
    }
    /**
     * With a parent, the layout is inflated against it and attached only when attachToRoot is
     * true. These overloads use the app-wide default component.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ActivityMainBinding)DataBindingUtil.inflate(inflater, R.layout.activity_main, root, attachToRoot, bindingComponent);
    }
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and then goes through bind, so the root tag check applies here too.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_main, null, false), bindingComponent);
    }
    public static ActivityMainBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityMainBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root tag marks a view inflated from this layout. Any other root, including one with
        // no tag, gets a RuntimeException before the constructor runs. Calling equals on the
        // literal handles a null tag.
        if (!"layout/activity_main_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityMainBinding(bindingComponent, view);
    }
}
