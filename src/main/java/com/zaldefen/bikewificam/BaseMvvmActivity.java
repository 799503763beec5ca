package com.zaldefen.bikewificam;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;

/**
 * 使用DataBinding的Activity基类
 * 子类提供布局、读取Intent参数、设置ViewModel，再完成其余的创建工作
 */
public abstract class BaseMvvmActivity<B extends ViewDataBinding> extends BaseActivity {

    /**
     * The binding of the layout from getLayoutId(); null for a layout without a binding class
     * (such as the splash), whose views are still set as the content.
     */
    protected B mBinding;

    /**
     * BaseActivity's onCreate (receiver registration, status bar colour) runs first; then the
     * layout is bound, the intent read, the view model set and create called, so that
     * setViewModel can use mBinding and create can use what the two steps before it set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call both sets the content and binds it. getLayoutId runs before getIntentExtras,
        // so the layout cannot depend on intent extras.
        mBinding = DataBindingUtil.setContentView(this, getLayoutId());
        getIntentExtras(getIntent());
        setViewModel();
        create(savedInstanceState);
    }

    /**
     * 布局id
     */
    protected abstract int getLayoutId();

    /**
     * 读取Intent传递的参数
     */
    protected abstract void getIntentExtras(Intent intent);

    /**
     * 设置ViewModel
     */
    protected abstract void setViewModel();

    /**
     * 完成界面的创建
     */
    protected abstract void create(Bundle savedInstanceState);

    /**
     * 启动一个Activity后，立即关闭自己
     * Callers may be on a background thread (the splash calls it from an Rx timer), so the work
     * is done on the main thread; an activity already finishing (closed by the user) opens
     * nothing.
     *
     * @param cls Activity的class
     */
    protected void readyGoFinish(final Class<?> cls) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside run, not before posting, because the activity may start finishing
                // between the post and the run.
                if (isFinishing()) {
                    return;
                }
                startActivity(new Intent(BaseMvvmActivity.this, cls));
                // The next activity is requested before this one finishes.
                finish();
            }
        });
    }
}
