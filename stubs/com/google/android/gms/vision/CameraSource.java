// Stand-in for the mobile vision camera source, a device: its frames are the lines of the text file named by the
// system property "verikode.camera.frames". After start() a thread of its own feeds one frame every 100 ms to the
// detector; stop() ends that, release() also releases the detector's processors.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class CameraSource {
    private final Detector<?> detector;
    private Thread thread;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /** Throws IOException when there is no camera: no frames file set or readable. */
    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        String path = System.getProperty("verikode.camera.frames");
        if (path == null) {
            throw new IOException("verikode.camera.frames is not set");
        }
        List<String> frames = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
        stop();
        thread = new Thread(() -> {
            try {
                for (String frame : frames) {
                    // After the file's last line no frames come, unlike a real camera, which feeds
                    // frames until stopped.
                    Thread.sleep(100);
                    detector.receiveFrame(frame);
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }, "camera");
        thread.start();
        return this;
    }

    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public void release() {
        stop();
        detector.release();
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /**
         * Facing, preview size and autofocus are ignored here, and the frames file alone decides
         * what the detector sees.
         */
        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
