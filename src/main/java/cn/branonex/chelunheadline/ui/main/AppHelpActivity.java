/*
 * Shows a full-screen help image at launch, then opens MainActivity and finishes itself. This
 * happens either two seconds after setup or as soon as the image is tapped. Both paths post the
 * same message to JumpHandler, and the mHasJumped flag lets only the first one start MainActivity.
 */
package cn.branonex.chelunheadline.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.branonex.chelunheadline.MainActivity;
import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.base.BaseActivity;
import cn.branonex.chelunheadline.utils.prefs.CommonStatusPrefs;
import com.dratetia.support.utils.app.AppInfoUtils;

/**
 * desc: 软件启动页面
 */

public class AppHelpActivity extends BaseActivity{

    private ImageView mImgHelp;

    /**
     * Created in initViews; onDestroy removes its pending messages so the delayed jump cannot fire
     * after the screen is gone.
     */
    private JumpHandler mJumpHandler;

    /**
     * Set by the first jump message, so a second one (a tap plus the timer) starts nothing.
     */
    private boolean mHasJumped;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AppHelpActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_help;
    }

    @Override
    protected void initViews() {
        mJumpHandler = new JumpHandler();
        // Records the current app code as the welcome code in preferences each time this screen is
        // set up.
        CommonStatusPrefs.putWelcomeAppCode(this, AppInfoUtils.getAppCode(this));
        mImgHelp = (ImageView) findViewById(R.id.image);
        mImgHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap jumps right away; if the delayed message arrives before the screen is
                // destroyed, it is ignored by the mHasJumped check.
                mJumpHandler.sendEmptyMessage(1);
            }
        });
        // jump to the main page after two seconds unless the image is tapped first
        mJumpHandler.sendEmptyMessageDelayed(1, 2000);
    }

    @Override
    protected void onDestroy() {
        if (mJumpHandler != null) {
            mJumpHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private class JumpHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            // The base call runs handleMessage, which this class does not override, so the switch
            // below does all the work.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    if (!mHasJumped) {
                        mHasJumped = true;
                        Intent intent;
                        intent = new Intent(AppHelpActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing takes this screen off the back stack, so going back from
                        // MainActivity does not return here.
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
