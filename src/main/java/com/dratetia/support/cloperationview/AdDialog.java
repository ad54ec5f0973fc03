/*
 * Shows an image ad as a dialog: half a second after construction it fetches the icon for iconId
 * and accepts only a code 1 response whose type is "2". On such a response it sizes the image view
 * from dimensions embedded in the image URL and loads the bitmap with Glide. When the bitmap
 * arrives it shows itself, unless already showing or suppressed, and reports the display. The
 * suppressed flag is shared by the load path and by pause, resume, dismissAd and destroy, which
 * set or clear it and cancel work. pendingShow records a pause so that the next resume schedules a
 * fresh load.
 */
package com.dratetia.support.cloperationview;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.common.utils.DebugLog;
import com.dratetia.support.utils.display.DensityUtils;
import com.dratetia.support.common.utils.ScreenUtils;
import com.dratetia.support.utils.view.ViewUtils;

public class AdDialog extends Dialog {
    private Context context;
    /**
     * Horizontal margin on each side, 25dp converted to pixels; showAd subtracts it twice from the
     * screen width.
     */
    private float padding;

    private ImageView adImageView;
    private ImageView cancelButton;
    /**
     * Kept so pause, dismissAd and destroy can cancel the fetch; each loadAd replaces it, so only
     * the latest call is reachable.
     */
    private Call<IconResponse> iconCall;
    /**
     * Only destroy cancels this call.
     */
    private Call<Void> reportCall;
    private Handler handler;
    private String iconId;
    private OperationClickListener clickListener;
    // indicate should we suppress ad showing
    private boolean suppressed;
    // indicate if should we do scheduleLoad to load again
    private boolean pendingShow;

    /**
     * setup runs here, so the fetch is scheduled when the dialog is constructed, not when a caller
     * shows it.
     */
    public AdDialog(Context context, String iconId, OperationClickListener clickListener) {
        super(context, R.style.cloperationview_operationDialog);
        this.padding = DensityUtils.dpToPx(25.0F);
        this.context = context;
        this.clickListener = clickListener;
        this.iconId = iconId;
        setup();
    }

    private void setup() {
        initViews();
        scheduleLoad();
    }

    private void initViews() {
        View dialogView = ViewUtils.inflate(context, R.layout.cloperation_ad_dialog);
        adImageView = (ImageView) dialogView.findViewById(R.id.ivAd);
        cancelButton = (ImageView) dialogView.findViewById(R.id.ivCancel);
        setContentView(dialogView);
        setCancelable(true);

        // Must exist before scheduleLoad posts to it, which is why setup calls initViews first;
        // main looper so loadAd runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void scheduleLoad() {
        // Delays the fetch by 500 ms; destroy removes this runnable if it has not run yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, 500);
    }

    private void loadAd() {
        iconCall =
                ApiFactory.create(EntranceIconService.class).fetchIcon(iconId);
        iconCall.enqueue(new Callback<IconResponse>() {
            @Override
            public void onResponse(Call<IconResponse> call, Response<IconResponse> response) {
                IconResponse iconResponse = response.body();
                // A null body, a code other than 1, missing data or any type except "2" is ignored
                // silently, so the dialog never shows.
                if (iconResponse != null && iconResponse.getCode() == 1 && iconResponse.getData
                        () != null &&
                        TextUtils.equals(iconResponse.getData().getType(), "2")) {
                    showAd(iconResponse.getData().getUrl(), iconResponse.getData().getLink());
                }
            }

            @Override
            public void onFailure(Call<IconResponse> call, Throwable t) {
                // Failure is only logged; nothing retries the load.
                DebugLog.log(t.getMessage());
            }
        });
    }

    private void showAd(String image, final String link) {
        // With no link, tapping outside closes the dialog; with a link, only the image or the
        // cancel button closes it.
        if (TextUtils.isEmpty(link)) {
            setCanceledOnTouchOutside(true);
        } else {
            setCanceledOnTouchOutside(false);
        }

        // Example: "..._600_800.jpg" gives 600 by 800; a 1080 px screen with 75 px padding gives
        // width 930 and height 930*800/600 = 1240. With no match both sizes are 0, 0f/0 is NaN,
        // and the cast yields height 0.
        ImageSize size = ImageSizeParser.parse(image);
        int width = (int) (ScreenUtils.getScreenWidth(context) - 2 * padding);
        int height = (int) ((float) width * size.height / size.width);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adImageView
                .getLayoutParams();
        lp.width = width;
        // Height 0 means no usable size, so the layout keeps its existing height.
        if (height != 0) {
            lp.height = height;
        }
        adImageView.setLayoutParams(lp);

        Glide.with(context)
                .load(image)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    // Only the default handling runs, so a failed image leaves the dialog unshown.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        adImageView.setImageBitmap(resource);
                        // The tap handler is attached only once the bitmap is set; it forwards
                        // link and iconId to the listener, then dismisses whether or not a
                        // listener exists.
                        adImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (clickListener != null) {
                                    clickListener.handleClick(context, link, iconId);
                                }
                                dismiss();
                            }
                        });

                        // isShowing prevents a second show and a second report; suppressed keeps a
                        // late bitmap from showing the dialog after pause, dismissAd or destroy.
                        if (!isShowing() && !suppressed) {
                            show();
                            reportShow();
                        }
                    }
                });
    }

    private void reportShow() {
        // The report's outcome is ignored, since both callbacks are empty.
        reportCall =
                ApiFactory.create(EntranceIconService.class).reportIcon(iconId);
        reportCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }

    /**
     * Unlike pause, this leaves pendingShow unset, so a later resume clears suppression without
     * loading again.
     */
    public void dismissAd() {
        suppressed = true;
        if (iconCall != null) {
            iconCall.cancel();
        }
        dismiss();
    }

    /**
     * cancels all requests and pending callbacks, then dismisses the dialog.
     */
    public void destroy() {
        suppressed = true;
        if (iconCall != null) {
            iconCall.cancel();
        }
        if (reportCall != null) {
            reportCall.cancel();
        }
        // Drops a still-pending delayed loadAd so it cannot start after destroy.
        handler.removeCallbacksAndMessages(null);
        dismiss();
    }

    /**
     * it will load icon again if pause was called before
     */
    public void resume() {
        // Clears suppression even if pause was never called.
        suppressed = false;
        if (pendingShow) {
            scheduleLoad();
            // Reset so that repeated resume calls schedule only one load.
            pendingShow = false;
        }
    }

    /**
     * it will suppress ad dialog. until next resume
     */
    public void pause() {
        suppressed = true;
        if (iconCall != null) {
            iconCall.cancel();
        }
        dismiss();
        // Set after dismissing so the next resume fetches again from scratch.
        pendingShow = true;
    }
}
