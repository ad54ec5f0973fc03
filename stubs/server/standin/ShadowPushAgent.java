package standin;

import android.content.Context;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (test side, a Robolectric shadow) for Umeng's push service, whose SDK starts its
 * connections (to fixed addresses) as soon as the agent is made: the agent here only keeps the
 * handlers and settings that the app gives it, and registering gives this device a token of its
 * own and answers onSuccess with it. No run reaches Umeng's push hosts.
 */
@Implements(PushAgent.class)
public class ShadowPushAgent {

    private String token;
    private UHandler messageHandler;
    private UHandler clickHandler;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void register(IUmengRegisterCallback callback) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(token);
    }

    @Implementation
    protected String getRegistrationId() {
        return token == null ? "" : token;
    }

    @Implementation
    protected void onAppStart() {
    }

    @Implementation
    protected void setMessageHandler(UHandler handler) {
        messageHandler = handler;
    }

    @Implementation
    protected UHandler getMessageHandler() {
        return messageHandler;
    }

    @Implementation
    protected void setNotificationClickHandler(UHandler handler) {
        clickHandler = handler;
    }

    @Implementation
    protected UHandler getNotificationClickHandler() {
        return clickHandler;
    }

    @Implementation
    protected void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
    }

    @Implementation
    protected void setDisplayNotificationNumber(int number) {
    }
}
