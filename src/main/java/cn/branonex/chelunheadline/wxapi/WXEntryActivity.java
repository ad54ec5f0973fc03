/*
 * Empty subclass whose behaviour all comes from BaseWXEntryActivity.
 */
package cn.branonex.chelunheadline.wxapi;

import com.dratetia.clshare.sdk.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
