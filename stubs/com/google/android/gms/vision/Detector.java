// Stand-in for the mobile vision detectors: a detector reads each camera frame (one line of text) into at most one
// item and hands the frame's detections to its processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.util.function.Function;

public class Detector<T> {
    private final Function<String, T> reader;
    private Processor<T> processor;

    /** reader turns a non-empty frame into the item found in it. */
    protected Detector(Function<String, T> reader) {
        this.reader = reader;
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    void receiveFrame(String frame) {
        SparseArray<T> items = new SparseArray<>();
        if (!frame.trim().isEmpty()) {
            // The one item always has key 0 here, while real detectors key items by their own ids.
            items.put(0, reader.apply(frame));
        }
        if (processor != null) {
            processor.receiveDetections(new Detections<>(items));
        }
    }

    void release() {
        if (processor != null) {
            processor.release();
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
