/*
 * Shows the splash layout and, about two seconds after creation, hands HomeActivityBase to
 * readyGoFinish. The delay is an RxJava interval cut to its first tick, and the resulting
 * Disposable is kept in a field so onDestroy can cancel a pending tick.
 */
package com.zaldefen.bikewificam.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import com.zaldefen.bikewificam.BaseMvvmActivity;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.ui.main.HomeActivityBase;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class SplashActivityBase extends BaseMvvmActivity {
    private Disposable timer;

     @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void getIntentExtras(Intent intent) {

    }

    @Override
    protected void setViewModel() {

    }

    @Override
    protected void create(Bundle savedInstanceState) {
        // interval's first tick comes after the 2-second initial delay and take(1) completes after
        // it, so accept runs once; interval emits on RxJava's computation scheduler by default,
        // off the main thread.
        timer = Observable.interval(2, 1, TimeUnit.SECONDS).take(1).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                readyGoFinish(HomeActivityBase.class);
            }
        });
    }

    /** Leaving the splash before the two seconds are up drops the timer. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.dispose();
    }

}
