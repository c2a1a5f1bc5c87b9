// Stand-in for the mobile vision multi-detector: one detector that feeds every frame to each detector added to it.
package com.google.android.gms.vision;

import java.util.ArrayList;
import java.util.List;

public class MultiDetector extends Detector<Object> {
    private final List<Detector<?>> detectors;

    private MultiDetector(List<Detector<?>> detectors) {
        super(frame -> null);
        this.detectors = detectors;
    }

    @Override
    void receiveFrame(String frame) {
        for (Detector<?> detector : detectors) {
            detector.receiveFrame(frame);
        }
    }

    @Override
    void release() {
        for (Detector<?> detector : detectors) {
            detector.release();
        }
    }

    public static class Builder {
        private final List<Detector<?>> detectors = new ArrayList<>();

        public Builder add(Detector<?> detector) {
            detectors.add(detector);
            return this;
        }

        /**
         * Building with none added gives an idle detector here; the mobile vision library throws
         * instead.
         */
        public MultiDetector build() {
            return new MultiDetector(detectors);
        }
    }
}
