/*
 * Extends a concurrent queue of AvFrame objects so that add and poll also lock on the queue
 * instance, running those two calls one at a time; toString joins every queued frame's string in
 * iteration order with no separator.
 */
package com.zaldefen.bikewificam.views.video;

import com.zaldefen.lan.entity.AvFrame;

import java.util.concurrent.ConcurrentLinkedQueue;

public class AvFrameLinkedList<T extends AvFrame> extends ConcurrentLinkedQueue<T> {
    private final int maxSize;

    public AvFrameLinkedList(int maxSize) {
        super();
        this.maxSize = maxSize;


    }

    @Override
    public synchronized boolean add(T t) {
        return super.add(t);
    }

    @Override
    public synchronized T poll() {
        return super.poll();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (T object :
                this) {
            result.append(object.toString());
        }
        return result.toString();
    }
}
