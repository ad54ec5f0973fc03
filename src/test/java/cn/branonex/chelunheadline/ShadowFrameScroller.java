/*
 * Moves Robolectric's paused clock on by one 16 ms frame before each step of a scroll that is
 * still running, then does the real Scroller computation. Views that repost until the scroller
 * finishes therefore reach its end.
 */
package cn.branonex.chelunheadline;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Scroller;

import java.time.Duration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test side (a Robolectric shadow): under Robolectric's paused clock a view that reposts itself
 * until its scroller is done (the pull-to-refresh header) would never see time pass; here each
 * step of a running scroll is one frame (16 ms) later, as on a device.
 */
@Implements(Scroller.class)
public class ShadowFrameScroller {

    @RealObject
    private Scroller real;

    @Implementation
    protected boolean computeScrollOffset() {
        // A finished scroller leaves the clock alone, so views that only poll an idle scroller
        // don't push time forward.
        if (!real.isFinished()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
        // @Direct reaches the real Scroller method instead of this shadow, which would otherwise
        // call itself again.
        return reflector(ScrollerReflector.class, real).computeScrollOffset();
    }

    @ForType(Scroller.class)
    interface ScrollerReflector {
        @Direct
        boolean computeScrollOffset();
    }
}
