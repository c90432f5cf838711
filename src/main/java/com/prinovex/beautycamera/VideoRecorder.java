package com.prinovex.beautycamera;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Queue;

/**
 * Records what the Renderer draws into an MP4 file: an H.264 encoder takes the frames through an
 * EGL window surface that shares the renderer's GL context, and a muxer writes them out. Every
 * method runs on the GL thread. Per frame the renderer calls makeCurrent, draws to the screen,
 * calls swapBuffers and, while recording, render and draws the frame again into the recorder. That
 * frame is finished from the renderer's end-of-frame queue (frameEnd), so the screen's surface is
 * current again when GLSurfaceView swaps it (EGL refuses to swap a surface that is not current).
 */
public class VideoRecorder {
    private static final String TAG = "VideoRecorder";

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface screenDraw = EGL14.EGL_NO_SURFACE;
    private EGLSurface screenRead = EGL14.EGL_NO_SURFACE;
    private EGLSurface recorderSurface = EGL14.EGL_NO_SURFACE;

    private Surface input;
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private MediaCodec.BufferInfo bufferInfo;
    private int trackIndex = -1;
    private boolean muxerStarted;
    /**
     * The field is volatile so that a read of isRecording from another thread sees the latest
     * state.
     */
    private volatile boolean recording;
    /**
     * This is true from render until postFrame sends the recorder's frame to the encoder.
     */
    private boolean framePending;
    private long startNanos;
    int frames;
    /**
     * Renderer.mRunOnDrawEnd, run after the renderer's draws of each frame; without it a frame is
     * finished at the next makeCurrent.
     */
    Queue<Runnable> frameEnd;
    /**
     * A single instance is used, so the same Runnable is queued on every frame.
     */
    private final Runnable finishFrame = new Runnable() {
        @Override
        public void run() {
            makeCurrent();
        }
    };

    /**
     * Call this on the GL thread with the renderer's context current. The display, context and
     * screen surfaces are taken from whatever is current.
     */
    public void startRecording(String path, int width, int height) {
        if (recording) {
            return;
        }
        try {
            MediaFormat format = MediaFormat.createVideoFormat(Renderer.MIME_TYPE, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // The bit rate is 4 bits per pixel. For example, 320x240 gives 307200 bit/s.
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, Renderer.FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, Renderer.IFRAME_INTERVAL);
            encoder = MediaCodec.createEncoderByType(Renderer.MIME_TYPE);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface is created after configure and before start, the order MediaCodec
            // requires.
            input = encoder.createInputSurface();
            encoder.start();
            // The muxer is started only later, once the encoder reports its output format.
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // The recorder's surface shares the context the renderer draws with.
            display = EGL14.eglGetCurrentDisplay();
            context = EGL14.eglGetCurrentContext();
            screenDraw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            screenRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
            // EGL_RECORDABLE_ANDROID asks for a config whose surfaces the encoder can take as
            // input.
            int[] attributes = {
                    EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // Only the first matching config is asked for and used.
            EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, numConfigs, 0);
            recorderSurface = EGL14.eglCreateWindowSurface(display, configs[0], input, new int[]{EGL14.EGL_NONE}, 0);

            bufferInfo = new MediaCodec.BufferInfo();
            trackIndex = -1;
            muxerStarted = false;
            framePending = false;
            frames = 0;
            // Presentation times are measured from this point.
            startNanos = System.nanoTime();
            recording = true;
        } catch (Exception e) {
            Log.e(TAG, "Can't start recording", e);
            release();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Hands the frame drawn into the recorder on the previous pass to the encoder, then makes the
     * screen's surface current again.
     */
    public void makeCurrent() {
        if (!recording) {
            return;
        }
        postFrame();
        // This restores the screen surfaces saved in startRecording.
        EGL14.eglMakeCurrent(display, screenDraw, screenRead, context);
    }

    /**
     * Moves what the encoder has finished into the file.
     */
    public void swapBuffers() {
        if (recording) {
            drain(false);
        }
    }

    /**
     * Makes the recorder's surface current, so the renderer's next draw goes into the video.
     */
    public void render() {
        if (!recording) {
            return;
        }
        EGL14.eglMakeCurrent(display, recorderSurface, recorderSurface, context);
        // The swap waits for postFrame, after the renderer has drawn the frame into this surface.
        framePending = true;
        if (frameEnd != null) {
            // frameEnd is shared with the renderer, so adds are synchronized on it.
            synchronized (frameEnd) {
                frameEnd.add(finishFrame);
            }
        }
    }

    /**
     * Finishes the file; called on the GL thread.
     */
    public void stopRecording() {
        if (!recording) {
            return;
        }
        // The last drawn frame is sent before input ends, or it would be dropped.
        postFrame();
        EGL14.eglMakeCurrent(display, screenDraw, screenRead, context);
        try {
            // This marks the end of the stream, so drain(true) stops at the encoder's last buffer.
            encoder.signalEndOfInputStream();
            drain(true);
        } catch (Exception e) {
            Log.e(TAG, "Can't finish recording", e);
        }
        release();
    }

    private void postFrame() {
        if (framePending) {
            // The timestamp is in nanoseconds since startRecording. For example, a frame 0.5 s in
            // gets 500000000.
            EGLExt.eglPresentationTimeANDROID(display, recorderSurface, System.nanoTime() - startNanos);
            EGL14.eglSwapBuffers(display, recorderSurface);
            framePending = false;
            // This counts frames handed to the encoder, not samples written to the file.
            frames++;
        }
    }

    /**
     * Writes the encoder's output to the muxer without blocking the GL thread; at the end of the
     * stream it waits for the last buffer, for at most about a second.
     */
    private void drain(boolean endOfStream) {
        // tries counts only empty waits of 10 ms each, so 100 of them bound the final wait at
        // about a second.
        for (int tries = 0; tries < 100; ) {
            int index = encoder.dequeueOutputBuffer(bufferInfo, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
                tries++;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track must be added before the muxer starts, and this happens before any
                // sample is written.
                trackIndex = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
                muxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                // Codec config data reaches the muxer through the output format, so it is not
                // written as a sample.
                boolean config = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (data != null && muxerStarted && !config && bufferInfo.size > 0) {
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, data, bufferInfo);
                }
                // Every dequeued buffer is released, whether or not it was written, so the encoder
                // gets it back.
                encoder.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void release() {
        // recording is cleared first, so makeCurrent, render and swapBuffers stop acting once
        // release begins.
        recording = false;
        framePending = false;
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (Exception e) {
                Log.w(TAG, "encoder stop", e);
            }
            encoder.release();
            encoder = null;
        }
        if (muxer != null) {
            try {
                // MediaMuxer.stop throws on a muxer that was never started.
                if (muxerStarted) {
                    muxer.stop();
                }
            } catch (Exception e) {
                Log.w(TAG, "muxer stop", e);
            }
            muxer.release();
            muxer = null;
        }
        if (recorderSurface != EGL14.EGL_NO_SURFACE) {
            // Only the recorder's own surface is destroyed. The display and context belong to the
            // renderer.
            EGL14.eglDestroySurface(display, recorderSurface);
            recorderSurface = EGL14.EGL_NO_SURFACE;
        }
        if (input != null) {
            input.release();
            input = null;
        }
    }
}
