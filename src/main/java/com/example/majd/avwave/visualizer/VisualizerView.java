package com.example.majd.avwave.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the latest waveform and FFT capture and draws them through its renderers on each draw.
 */
public class VisualizerView extends View {

    /** Draws one capture into the view's bounds; either data may still be null. */
    interface Renderer {
        void render(Canvas canvas, AudioData audio, FFTData fft, Rect rect);
    }

    private final List<Renderer> renderers = new ArrayList<>();
    private final Rect rect = new Rect();
    private AudioData audioData;
    private FFTData fftData;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stores the waveform bytes (unsigned 8-bit samples) and asks for a redraw. */
    public void updateVisualizer(byte[] bytes) {
        audioData = new AudioData(bytes);
        invalidate();
    }

    /** Stores the FFT bytes (interleaved real/imaginary parts) and asks for a redraw. */
    public void updateVisualizerFFT(byte[] bytes) {
        fftData = new FFTData(bytes);
        invalidate();
    }

    void addRenderer(Renderer renderer) {
        renderers.add(renderer);
        invalidate();
    }

    void clearRenderers() {
        renderers.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(0, 0, getWidth(), getHeight());
        for (Renderer renderer : renderers) {
            renderer.render(canvas, audioData, fftData, rect);
        }
    }
}
