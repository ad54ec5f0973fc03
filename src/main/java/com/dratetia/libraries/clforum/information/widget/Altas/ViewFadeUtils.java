/*
 * Fades a view in or out, chosen by its current visibility, over the system double-tap timeout.
 */
package com.dratetia.libraries.clforum.information.widget.Altas;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 隐藏显示
 */
public final class ViewFadeUtils {

    public static void toggleFade(final View view) {
        final boolean visible = view.getVisibility() == View.VISIBLE;
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(view, "alpha", visible ? 1 : 0, visible ? 0 : 1);
        animator.setDuration(ViewConfiguration.getDoubleTapTimeout());
        // Fading out sets INVISIBLE only after the animation ends, so the fade can be seen. Fading
        // in sets VISIBLE first, because an invisible view would not draw the rising alpha.
        if (visible) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            view.setVisibility(View.VISIBLE);
        }
        animator.start();
    }
}
