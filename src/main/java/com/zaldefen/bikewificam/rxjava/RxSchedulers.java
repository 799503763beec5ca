package com.zaldefen.bikewificam.rxjava;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * RxJava线程切换
 */
public class RxSchedulers {

    /**
     * Subscribes upstream on an io thread and delivers to the main thread. It is raw so that
     * compose keeps working for any element type, as a static field cannot be generic.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static final ObservableTransformer schedulersTransformer = new ObservableTransformer() {
        @Override
        public ObservableSource apply(Observable upstream) {
            // subscribeOn moves the upstream work to an io thread. observeOn moves only downstream
            // delivery to main. Apply it with compose.
            return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
    };
}
