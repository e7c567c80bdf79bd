// Stand-in for play-services-vision's com.google.android.gms.vision.Detector (with its Processor and
// Detections): the on-device recogniser is a device part, so no frame is ever turned into results
// here; deliverDetections hands a processor what the recogniser would have found in a frame.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public boolean isOperational() {
        // Always true in this stub; on a device, false until the recogniser is downloaded.
        return true;
    }

    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    /** In place of receiveFrame on a device: passes one frame's results to the processor. */
    public void deliverDetections(Detections<T> detections) {
        if (processor != null) {
            processor.receiveDetections(detections);
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    /** The items found in one frame, keyed by id (the frame metadata is left out). */
    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
