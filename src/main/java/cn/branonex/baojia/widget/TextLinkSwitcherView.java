/*
 * Rotating text banner: every 4 seconds it slides the next ad's name into view, and a tap opens
 * the shown ad's URL through AppCourierClient. currentIndex grows with each showNext and is taken
 * modulo the list size wherever an ad is picked. Rotation starts on attach and stops on detach,
 * where an entry of CarTypePickFragment.adIds at the shown position is saved under "lastAdId".
 */
package cn.branonex.baojia.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.branonex.baojia.R;
import cn.branonex.baojia.ui.compare.CarTypePickFragment;
import cn.branonex.baojia.utils.PrefsUtils;

import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;

import java.util.ArrayList;
import java.util.List;

/**
 * 无图片链接切换广告
 */
public class TextLinkSwitcherView extends ViewSwitcher implements ViewSwitcher.ViewFactory {
    /**
     * Own copy of the ads, refilled by setAds.
     */
    private ArrayList<Advert> ads = new ArrayList<Advert>();
    private int currentIndex = 0;
    private Handler handler = new Handler();
    private TextView textView;

    public TextLinkSwitcherView(Context context) {
        this(context, null);
    }

    public TextLinkSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    private void initAnimations() {
        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.bj_tips_slide_in_bottom);
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.bj_tips_slide_out_top);
        setInAnimation(in);
        setOutAnimation(out);
        // setFactory makes the switcher create its two children through makeView, so the
        // animations are set before those views exist.
        setFactory(this);
    }

    private void updateText() {
        // Runs after showNext, so the text lands on the view sliding in; with no ads or an empty
        // name that view keeps its old text.
        textView = (TextView) getCurrentView().findViewById(R.id.textview_text_link);
        if (!ads.isEmpty()) {
            int index = currentIndex % ads.size();
            if (!ads.isEmpty()) {
                String name = ads.get(index).getName();
                if (!TextUtils.isEmpty(name)) {
                    textView.setText(name);
                }
            }
        }
    }

    public void setAds(List<Advert> ads) {
        this.ads.clear();
        this.ads.addAll(ads);
        // Restarts at the first ad; the pending timer tick is left as it is.
        currentIndex = 0;
        updateText();
    }

    public void stopRotation() {
        handler.removeCallbacksAndMessages(null);
    }

    public void startRotation() {
        scheduleNext();
    }

    private void scheduleNext() {
        // Clearing first keeps at most one pending tick, so calling startRotation twice does not
        // double the speed.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Switch views, then fill the new current view, then queue the next tick.
                showNext();
                updateText();
                scheduleNext();
            }
        }, 4 * 1000L);
    }

    @Override
    public void showNext() {
        currentIndex++;
        super.showNext();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateText();
        startRotation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRotation();
        if (!ads.isEmpty()) {
            int index = currentIndex % ads.size();
            // E.g. 3 ads and currentIndex 7 give index 1, used for the adIds entry that is saved.
            PrefsUtils.saveString(getContext(), "lastAdId", CarTypePickFragment.adIds[index]);
        }
    }

    @Override
    public View makeView() {
        // Inflated without attaching, since ViewSwitcher adds it; each of the two views gets its
        // own click listener.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.bj_layout_text_link_switcher, this, false);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ads.isEmpty()) {
                    // The ad is picked from currentIndex at click time; nothing opens when the
                    // list is empty or no client is created.
                    int index = currentIndex % ads.size();
                    Advert advert = ads.get(index);
                    AppCourierClient client = Courier.getInstance().createClient(AppCourierClient.class);
                    if (client != null) {
                        client.openUrl(getContext(), advert.getOpenURL(), "");
                    }
                }
            }
        });
        return v;
    }
}
