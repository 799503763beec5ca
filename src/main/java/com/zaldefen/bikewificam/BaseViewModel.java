/*
 * Base for view models that keep the Activity given to the constructor and route string lookups,
 * preferences, activity launches and short toasts through it. A CompositeDisposable is provided
 * for subclasses to collect RxJava subscriptions.
 */
package com.zaldefen.bikewificam;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 所有ViewModel的父类
 * 主要是实现一些公共的方法
 *
 */
public abstract class BaseViewModel {

    //Activity引用
    protected Activity mActivity;

    /**
     * 初始化ViewModel，传递Activity
     */
    public BaseViewModel(Activity activity) {
        this.mActivity = activity;
    }

    //用于ViewModel销毁时，解除RxJava订阅事件
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();


    /**
     * 根据resourceId获取String
     *
     * @param resId 要获取string的resourceId
     * @return 返回获取的String
     */
    protected String getString(int resId) {
        return mActivity.getString(resId);
    }

    /**
     * 获取SharedPreferences
     *
     * @param preferenceName 要获取SharedPreferences的名称
     * @param mode           mode模式
     */
    protected SharedPreferences getSharedPreferences(String preferenceName, int mode) {
        return mActivity.getSharedPreferences(preferenceName, mode);
    }

    /**
     * 启动一个Activity
     *
     * @param cls Activity的class
     */
    protected void readyGo(Class<?> cls) {
        // Launches by explicit class with no extras or flags, and the caller stays on the back
        // stack.
        Intent intent = new Intent(mActivity, cls);
        mActivity.startActivity(intent);
    }

    /**
     * 启动一个Activity后，立即关闭自己
     *
     * @param cls Activity的class
     */
    protected void readyGoFinish(Class<?> cls) {
        Intent intent = new Intent(mActivity, cls);
        mActivity.startActivity(intent);
        // finish is called after startActivity, so the target is already launched when the current
        // activity closes and leaves the back stack.
        mActivity.finish();
    }
    


    protected void showToast(CharSequence msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }
}
