/*
 * Connects an Android Visualizer on a player's audio session to a VisualizerView and provides four
 * drawing styles as static nested Renderer classes. initialize must come first: it stores the view
 * and starts capture, and the capture listener pushes each waveform and FFT capture into that
 * view. The add methods then register renderers on the same stored view, which calls them on each
 * draw. All renderers share the static helpers: sample maps a waveform byte to -1..1, decibels
 * turns one FFT bin into a loudness, and polar places a point around the view's centre. cleanUp
 * releases the Visualizer, while clear only empties the view's renderers.
 */
package com.example.majd.avwave.visualizer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

/**
 * Links a {@link Visualizer} to a player's audio session, hands each capture to a
 * {@link VisualizerView} and adds the renderers that view draws.
 */
public class Visualization {

    private Visualizer visualizer;
    private VisualizerView view;

    public void initialize(VisualizerView view, AudioTrack track) {
        this.view = view;
        link(track.getAudioSessionId());
    }

    public void initialize(VisualizerView view, MediaPlayer player) {
        this.view = view;
        link(player.getAudioSessionId());
    }

    /**
     * The field is set before the rest of the setup, so cleanUp releases the Visualizer even when
     * a later step throws.
     */
    private void link(int audioSessionId) {
        // Captured in a local so the listener keeps feeding the view it was linked with, even if a
        // later initialize replaces the field.
        final VisualizerView target = view;
        visualizer = new Visualizer(audioSessionId);
        // Index 1 of the range is the largest capture size, which gives the most waveform samples
        // and FFT bins per capture.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Registered at half the platform's maximum capture rate, with both waveform and FFT
        // capture turned on, so both update methods of the view are fed.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                target.updateVisualizer(waveform);
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                target.updateVisualizerFFT(fft);
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, true);
        // Captures are delivered only once the Visualizer is enabled.
        visualizer.setEnabled(true);
    }

    public void addCircleRenderer() {
        view.addRenderer(new CircleRenderer());
    }

    public void addCircleBarRenderer() {
        view.addRenderer(new CircleBarRenderer());
    }

    public void addLineRenderer() {
        view.addRenderer(new LineRenderer());
    }

    /** One bar graph hangs from the top edge and one stands on the bottom edge. */
    public void addBarGraphRenderers() {
        view.addRenderer(new BarGraphRenderer(true));
        view.addRenderer(new BarGraphRenderer(false));
    }

    /** Removes all renderers; does nothing before initialize. */
    public void clear() {
        if (view != null)
            view.clearRenderers();
    }

    /** Releases the Visualizer; does nothing when there is none. */
    public void cleanUp() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    private static Paint paint(int color, float width) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setStrokeWidth(width);
        return p;
    }

    /** An unsigned 8-bit waveform sample scaled to -1..1. */
    private static float sample(byte b) {
        // Worked values: 0x80 gives 0, 0xFF gives 127/128 (about 0.99) and 0x00 gives -1.
        return ((b & 0xFF) - 128) / 128f;
    }

    /** Loudness of FFT bin k (1 to n/2-1) in dB, 0 to about 45. */
    private static float decibels(byte[] fft, int k) {
        // The platform's FFT layout keeps the DC and Nyquist real parts in bytes 0 and 1, so bin
        // k's real and imaginary parts sit at 2k and 2k+1. Both are signed bytes, so the largest
        // magnitude is hypot(-128, -128), about 181, and 20·log10(181) is about 45.2. Magnitudes
        // of 1 or less give 0, which keeps the result non-negative.
        double magnitude = Math.hypot(fft[2 * k], fft[2 * k + 1]);
        return magnitude > 1 ? (float) (20 * Math.log10(magnitude)) : 0f;
    }

    /**
     * Writes x at pts[at] and y at pts[at+1]. Angle 0 points right, and because screen y grows
     * downward, growing angles turn clockwise.
     */
    private static void polar(float[] pts, int at, Rect rect, float radius, double angle) {
        pts[at] = rect.exactCenterX() + radius * (float) Math.cos(angle);
        pts[at + 1] = rect.exactCenterY() + radius * (float) Math.sin(angle);
    }

    /** A closed circle whose radius follows the waveform. */
    private static class CircleRenderer implements VisualizerView.Renderer {
        private final Paint paint = paint(Color.argb(200, 222, 92, 143), 3f);

        @Override
        public void render(Canvas canvas, AudioData audio, FFTData fft, Rect rect) {
            if (audio == null || audio.bytes == null || audio.bytes.length < 2)
                return;
            byte[] b = audio.bytes;
            int n = b.length;
            // The sample is halved, so the radius runs from 0.5 to 1.5 times a quarter of the
            // shorter side and stays inside the view.
            float base = Math.min(rect.width(), rect.height()) / 4f;
            // drawLines takes 4 floats per segment; segment i joins point i to point j. Because j
            // wraps to 0 for the last i, the outline closes.
            float[] pts = new float[n * 4];
            for (int i = 0; i < n; i++) {
                int j = (i + 1) % n;
                polar(pts, i * 4, rect, base * (1 + sample(b[i]) / 2), 2 * Math.PI * i / n);
                polar(pts, i * 4 + 2, rect, base * (1 + sample(b[j]) / 2), 2 * Math.PI * j / n);
            }
            canvas.drawLines(pts, paint);
        }
    }

    /** FFT bars pointing outward from a circle. */
    private static class CircleBarRenderer implements VisualizerView.Renderer {
        private final Paint paint = paint(Color.argb(255, 56, 138, 252), 6f);

        @Override
        public void render(Canvas canvas, AudioData audio, FFTData fft, Rect rect) {
            if (fft == null || fft.bytes == null || fft.bytes.length < 4)
                return;
            // Bins 1 to length/2-1 are used; for example, 1024 bytes give 511 bins. The length
            // check guarantees that bin 1 (bytes 2 and 3) exists.
            int bins = fft.bytes.length / 2 - 1;
            float base = Math.min(rect.width(), rect.height()) / 4f;
            float[] pts = new float[bins * 4];
            for (int k = 1; k <= bins; k++) {
                double angle = 2 * Math.PI * (k - 1) / bins;
                polar(pts, (k - 1) * 4, rect, base, angle);
                // A bar grows from the base circle by up to one more base radius, reached at about
                // 45 dB.
                polar(pts, (k - 1) * 4 + 2, rect, base * (1 + decibels(fft.bytes, k) / 45f), angle);
            }
            canvas.drawLines(pts, paint);
        }
    }

    /** The waveform as a line across the middle of the view. */
    private static class LineRenderer implements VisualizerView.Renderer {
        private final Paint paint = paint(Color.argb(200, 255, 255, 255), 2f);

        @Override
        public void render(Canvas canvas, AudioData audio, FFTData fft, Rect rect) {
            if (audio == null || audio.bytes == null || audio.bytes.length < 2)
                return;
            byte[] b = audio.bytes;
            int n = b.length;
            // Samples in -1..1 move the line up to a quarter of the height away from the centre.
            float half = rect.height() / 4f;
            // There are n-1 segments joining consecutive samples, with x spread from 0 to the full
            // width.
            float[] pts = new float[(n - 1) * 4];
            for (int i = 0; i < n - 1; i++) {
                pts[i * 4] = rect.width() * i / (float) (n - 1);
                pts[i * 4 + 1] = rect.exactCenterY() + sample(b[i]) * half;
                pts[i * 4 + 2] = rect.width() * (i + 1) / (float) (n - 1);
                pts[i * 4 + 3] = rect.exactCenterY() + sample(b[i + 1]) * half;
            }
            canvas.drawLines(pts, paint);
        }
    }

    /** FFT bars along the top or the bottom edge, one bar per 8 bins. */
    private static class BarGraphRenderer implements VisualizerView.Renderer {
        private static final int BINS_PER_BAR = 8;
        private final Paint paint = paint(Color.argb(160, 200, 56, 138), 1f);
        private final boolean top;

        BarGraphRenderer(boolean top) {
            this.top = top;
        }

        @Override
        public void render(Canvas canvas, AudioData audio, FFTData fft, Rect rect) {
            if (fft == null || fft.bytes == null || fft.bytes.length < 4)
                return;
            // For example, 1024 bytes give 511 bins and 63 bars. The last bin read, 1+(bars-1)·8,
            // never goes past the bin count. Each bar shows only the first bin of its group of 8.
            int bars = Math.max(1, (fft.bytes.length / 2 - 1) / BINS_PER_BAR);
            float width = rect.width() / (float) bars;
            // The stroke width is reset on each draw because the view's width can change. Using
            // 80% of a slot leaves gaps between bars.
            paint.setStrokeWidth(width * 0.8f);
            float[] pts = new float[bars * 4];
            for (int i = 0; i < bars; i++) {
                float x = width * (i + 0.5f);
                // A bar's length reaches a quarter of the height at about 45 dB.
                float length = decibels(fft.bytes, 1 + i * BINS_PER_BAR) / 45f * rect.height() / 4;
                pts[i * 4] = x;
                pts[i * 4 + 1] = top ? 0 : rect.height();
                pts[i * 4 + 2] = x;
                pts[i * 4 + 3] = top ? length : rect.height() - length;
            }
            canvas.drawLines(pts, paint);
        }
    }
}
