/*
 * Loads animation frames one after another and hands each to a listener at its scheduled time. a()
 * sets the running flag and calls e(), which calls frameDecoder.a(), computes a target time from
 * the current uptime plus frameDecoder.b(), and runs the prepared request into a new a_2 target.
 * When the bitmap arrives, the target posts message 1 to the handler for that time. The handler
 * then calls a(a_2), which swaps in the new frame, notifies the listener, posts the old target as
 * message 2 and calls e() again. The running, loading and cleared flags gate this loop, so
 * stopping ends it after the in-flight frame.
 */
package com.bumptech.glide.load.resource.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.e_2;
import com.bumptech.glide.i;
import com.bumptech.glide.load.b_2;
import com.bumptech.glide.load.c_2;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * A class that supplies frames incrementally.
 */
class f {

    /**
     * Receives the index of every frame that becomes current.
     */
    private final b a;
    private final Handler c;
    /**
     * The frame decoder is shared with every request, so e() must not start a second load while
     * one is in flight.
     */
    private final com.bumptech.glide.b.a_2 b;
    private e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> f_3;
    /**
     * Running flag: when false, e() schedules nothing, so the load loop stops after the current
     * request.
     */
    private boolean d = false;
    /**
     * Loading flag: true from the start of a request until its frame is handled in a(a_2), so at
     * most one request is outstanding.
     */
    private boolean e = false;
    /**
     * The target holding the frame currently shown; it is posted for release once a newer frame
     * replaces it.
     */
    private a_2 g;
    /**
     * Cleared flag: set by c() so a frame that arrives late is posted for release instead of
     * becoming current.
     */
    private boolean h;

    public f(Context context, b listener, com.bumptech.glide.b.a_2 frameDecoder, int
            width, int height) {
        // A null handler makes the other constructor create one on the main looper with the
        // callback c.
        this(listener, frameDecoder, null,
                a(context, frameDecoder, width, height,
                        i.a(context)
                                .a()));
    }

    f(b listener, com.bumptech.glide.b.a_2 frameDecoder, Handler handler,
                e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> requestBuilder) {
        if (handler == null) {
            // Both ready and release messages are handled on the main thread, so a(a_2) and the
            // listener run there.
            handler = new Handler(Looper.getMainLooper(), new c());
        }
        this.a = listener;
        this.b = frameDecoder;
        this.c = handler;
        this.f_3 = requestBuilder;
    }

    public void a(com.bumptech.glide.load.g<Bitmap> frameTransformation) {
        if (frameTransformation == null) {
            throw new NullPointerException("Transformation must not be null");
        }
        // The builder is replaced, so only requests started after this call use the new
        // transformation.
        f_3 = f_3.b(frameTransformation);
    }

    public void a() {
        if (d) {
            return;
        }
        d = true;
        // Resets the cleared state so frames loaded after c() followed by a() are shown again.
        h = false;
        e();
    }

    public void b() {
        // Only stops further scheduling; a request already in flight still delivers its frame and
        // updates g.
        d = false;
    }

    public void c() {
        b();
        if (g != null) {
            i.a(g);
            g = null;
        }
        h = true;
    }

    public Bitmap d() {
        // Null before the first frame has been delivered and after c().
        return g != null ? g.b() : null;
    }

    private void e() {
        // Returns when stopped or when a request is already pending, which keeps one load at a
        // time.
        if (!d || e) {
            return;
        }
        e = true;
        b.a();
        // Example: uptime 1000 and b.b() of 100 give a target time of 1100, so the frame is
        // delivered no earlier than 1100.
        long targetTime = SystemClock.uptimeMillis() + b.b();
        a_2 target = new a_2(c, b.d(), targetTime);
        // A new d signature per request makes every frame request distinct, since two d values are
        // equal only with the same UUID.
        f_3
                .b(new d())
                .b(target);
    }


    void a(a_2 next) {
        // After c(), the frame is not shown and loading stops here, because e() is not called
        // again.
        if (h) {
            // 2: release the frame target
            c.obtainMessage(2, next).sendToTarget();
            return;
        }
        a_2 previous = g;
        g = next;
        // The listener sees the new frame index before the previous target is posted for release.
        a.b(next.b);
        if (previous != null) {
            c.obtainMessage(2, previous).sendToTarget();
        }
        // Clearing the loading flag before e() lets the next frame be requested, which continues
        // the loop.
        e = false;
        e();
    }

    @SuppressWarnings("unchecked")
    private static e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> a(Context
                                                                                         context, com.bumptech.glide.b.a_2 frameDecoder,
                                                                                 int width, int height, com.bumptech.glide.load.b.a.c bitmapPool) {
        h frameDecoder2 = new h(bitmapPool);
        g frameSource = new g();
        b_2 frameResourceDecoder = com.bumptech.glide.load.resource.a_2.b();
        return i.b(context)
                .a(frameSource, com.bumptech.glide.b.a_2.class)
                .a(frameDecoder)
                .a(Bitmap.class)
                .b(frameResourceDecoder)
                .d(frameDecoder2)
                .b(true)
                .b(com.bumptech.glide.load.b.b_2.NONE)
                .b(width, height);
    }

    public interface b {

        void b(int index);
    }

    static class a_2 extends com.bumptech.glide.f.b.g<Bitmap> {
        private final Handler a;
        private final int b;
        private final long c;
        private Bitmap d;

        public a_2(Handler handler, int frameIndex, long targetTime) {
            this.a = handler;
            this.b = frameIndex;
            this.c = targetTime;
        }

        public Bitmap b() {
            return d;
        }

        @Override
        public void a(Bitmap resource, com.bumptech.glide.f.a.c<? super Bitmap> glideAnimation) {
            this.d = resource;
            // 1: frame is ready, delivered at its target time
            Message msg = a.obtainMessage(1, this);
            // Uses the uptime clock, matching SystemClock.uptimeMillis in e(). If decoding
            // finished after the target time, the message is delivered immediately.
            a.sendMessageAtTime(msg, c);
        }
    }

    static class d implements c_2 {

        /**
         * Random per instance, so equals and hashCode match only for the same d object or one
         * built with the same UUID.
         */
        private final UUID a;

        public d() {
            this(UUID.randomUUID());
        }

        d(UUID uuid) {
            this.a = uuid;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof d) {
                d other = (d) o;
                return other.a.equals(a);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return a.hashCode();
        }

        @Override
        public void a(MessageDigest messageDigest)
                throws UnsupportedEncodingException {
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    private class c implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // 1: frame ready, 2: release the frame target
            if (msg.what == 1) {
                // Message 1 carries the a_2 target whose bitmap has just been stored.
                a_2 target = (a_2) msg.obj;
                f.this.a(target);
                return true;
            } else {
                if (msg.what == 2) {
                    a_2 target = (a_2) msg.obj;
                    i.a(target);
                }
                // Returns false for message 2 and for any unknown message, even after handling 2.
                return false;
            }
        }
    }
}
