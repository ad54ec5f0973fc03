/*
 * Exercises ProfileActivity's edits for user 1003 against StandInServer. Before each test, a fresh
 * session for a fixed token is put in the server's store, and the same token plus the login info
 * fetched through CommunityApi are saved in UserPrefs. The profile is then opened from the home
 * screen's user entry. Each test drives one row (text editor, pickers, choice dialogs, avatar
 * sources) and checks what the server stored, through user() and field(), as well as what the
 * screen or UserPrefs shows, waiting wherever requests run in the background. The last test
 * removes the session to get a server refusal.
 */
package cn.branonex.chelunheadline.ui.user;

import static cn.branonex.chelunheadline.ui.user.UserFlow.fromHomeUserEntry;
import static cn.branonex.chelunheadline.ui.user.UserFlow.next;
import static cn.branonex.chelunheadline.ui.user.UserFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.api.CommunityApi;
import cn.branonex.chelunheadline.model.CityInfo;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;

import com.dratetia.libraries.clforum.ui.crop.CropImageActivity;
import com.dratetia.support.network.ApiFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The profile's edits, from the home screen's user entry, signed in as the sample user 1003.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * The same value is inserted as the server's session and saved in UserPrefs, so requests the
     * app makes match that session.
     */
    private static final String TOKEN = "standin-ac-profile";

    /**
     * Kept so a test can pause and resume the profile and check what it shows after coming back.
     */
    private ActivityController<ProfileActivity> controller;
    private ProfileActivity profile;

    @BeforeClass
    public static void startStandIn() {
        StandInServer.start();
    }

    /** Signed in with a session of the passport stand-in, the user as user/logininfo gives it. */
    @Before
    public void signInAndOpenTheProfile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject session = new JsonObject();
        session.addProperty("ac_token", TOKEN);
        session.addProperty("uid", "1003");
        // The server's store lives for the whole class, so any earlier session with this token is
        // removed first, leaving one record per token.
        StandInServer.get().store().remove("user_sessions", "ac_token", TOKEN);
        StandInServer.get().store().insert("user_sessions", session);
        UserPrefs.saveTokens(app, TOKEN, "standin-rf-profile", 3600);
        // Run synchronously with execute(), after the tokens are saved, so UserPrefs holds the
        // server's user before the profile opens.
        UserPrefs.saveUserInfo(app, ApiFactory.create(CommunityApi.class).getLoginInfo().execute().body().getData());
        controller = fromHomeUserEntry(ProfileActivity.class);
        profile = controller.get();
    }

    /** The user as the stand-in keeps it. */
    private static JsonObject user() {
        // Scans all users each time, so it always reflects the store's latest state. A missing
        // 1003 is an AssertionError rather than null.
        for (JsonElement user : StandInServer.get().store().all("users")) {
            if ("1003".equals(user.getAsJsonObject().get("uid").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("no user 1003");
    }

    private static String field(String name) {
        JsonElement value = user().get(name);
        // Null only when the property is absent; the other cases go through getAsString.
        return value == null ? null : value.getAsString();
    }

    private String shown(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** The editor that a profile row opens: the text typed and saved with the toolbar's check. */
    private void edit(int row, String text) throws Exception {
        // Opens the next activity the profile started and types the text. It clicks the first
        // child of the action view of the toolbar's first menu item, then waits until the editor
        // finishes.
        profile.findViewById(row).performClick();
        final UpdateUserInfoActivity editor = next(profile, UpdateUserInfoActivity.class).get();
        ((EditText) editor.findViewById(R.id.update_text)).setText(text);
        ((ViewGroup) MenuItemCompat.getActionView(editor.getToolbar().getMenu().getItem(0))).getChildAt(0).performClick();
        waitFor(editor::isFinishing);
    }

    @Test
    public void nicknameAndSignatureEditedAreSavedAndShown() throws Exception {
        edit(R.id.profile_nick_name_ll, "张师傅");
        edit(R.id.profile_sign_ll, "安全驾驶每一天");
        // The rows are checked after a pause and resume, not only right after the editors close.
        controller.pause().resume();

        assertEquals("张师傅", field("nick"));
        assertEquals("安全驾驶每一天", field("sign"));
        assertEquals("张师傅", shown(R.id.profile_nick_name_tv));
        assertEquals("安全驾驶每一天", shown(R.id.profile_sign_tv));
    }

    @Test
    public void aNicknameOverTenCharactersIsRefused() throws Exception {
        // Counted first, so the last assertion proves the refused nickname sent no save.
        int saves = StandInServer.get().requests("community.api.example", "/user/update_info").size();
        profile.findViewById(R.id.profile_nick_name_ll).performClick();
        UpdateUserInfoActivity editor = next(profile, UpdateUserInfoActivity.class).get();
        ((EditText) editor.findViewById(R.id.update_text)).setText("一二三四五六七八九十壹");
        ((ViewGroup) MenuItemCompat.getActionView(editor.getToolbar().getMenu().getItem(0))).getChildAt(0).performClick();

        assertEquals("用户名必须为1~10个字之内", ShadowToast.getTextOfLatestToast());
        assertEquals(saves, StandInServer.get().requests("community.api.example", "/user/update_info").size());
    }

    @Test
    public void sexAndDrivingYearsPickedAreSavedAndShown() throws Exception {
        profile.findViewById(R.id.profile_sex_ll).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Item 1 of the sex dialog is stored as "2"; item 4 of the driving-years dialog is stored
        // as "3" and shown in years.
        waitFor(() -> "2".equals(field("sex")));
        profile.findViewById(R.id.filluser_jialing_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        waitFor(() -> "3".equals(field("driving_years")));
        // Also waits for UserPrefs, so the resumed screen can read the new driving years.
        waitFor(() -> UserPrefs.loadUserInfo(profile).getDriving_years() == 3);
        controller.pause().resume();

        assertEquals("女", shown(R.id.profile_sex_tv));
        assertEquals("3年", shown(R.id.filluser_jialing_tv));
    }

    @Test
    public void carTypePickedFromItsListIsSavedAndShown() throws Exception {
        profile.findViewById(R.id.filluser_cartype_layout).performClick();
        CarTypeListActivity picker = next(profile, CarTypeListActivity.class).get();
        final ListView list = (ListView) picker.findViewById(R.id.picker_list);
        // The list fills asynchronously and must hold three entries before its first item is
        // checked.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("准车主", list.getAdapter().getItem(0));
        // Clicking position 2 changes the list's contents, so position 1 then names a model.
        // Clicking it finishes the picker.
        list.performItemClick(null, 2, 2);
        assertEquals("凯美瑞", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);

        assertTrue(picker.isFinishing());
        waitFor(() -> "凯美瑞".equals(shown(R.id.filluser_cartype_tv)));
        // Both the picked model's id and its name are stored.
        assertEquals("2482", field("cartype"));
        assertEquals("凯美瑞", field("car_name"));
    }

    @Test
    public void cityPickedFromItsListIsSavedAndShown() throws Exception {
        profile.findViewById(R.id.filluser_city_layout).performClick();
        CityListActivity picker = next(profile, CityListActivity.class).get();
        final ListView list = (ListView) picker.findViewById(R.id.picker_list);
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Position 2 likewise opens a further level. Position 1 is then a CityInfo whose cityName
        // is checked before it is clicked.
        list.performItemClick(null, 2, 2);
        assertEquals("深圳", ((CityInfo) list.getAdapter().getItem(1)).cityName());
        list.performItemClick(null, 1, 1);

        assertTrue(picker.isFinishing());
        // The province and the city are shown joined by a space, and that same text is stored as
        // city_name.
        waitFor(() -> "广东 深圳".equals(shown(R.id.filluser_city_tv)));
        waitFor(() -> "440300".equals(field("cityid")));
        assertEquals("广东 深圳", field("city_name"));
    }

    @Test
    public void aNewAvatarFromTheAlbumUploadsAndShows() throws Exception {
        profile.findViewById(R.id.profile_avatar_ll).performClick();
        // In the avatar dialog, item 1 is the album, item 0 the camera and item 2 the default
        // avatars, as the tests below use them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult album = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // the gallery answers with the picture itself, cropped (the pick asks for return-data)
        Bitmap picture = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3AA0E8);
        // The picture goes back under the "data" extra of the result intent.
        shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));

        // The field changes only after both the upload and the profile update have been done.
        waitFor(() -> field("avatar").contains("/upload/"));
        JsonElement uploads = StandInServer.get().store().all("uploads");
        // The newest upload record is this picture: its size must be positive and its temp name
        // makes up the stored avatar URL.
        JsonObject upload = uploads.getAsJsonArray().get(uploads.getAsJsonArray().size() - 1).getAsJsonObject();
        assertTrue(upload.get("size").getAsInt() > 0);
        assertEquals("http://pictures.example/" + upload.get("temp").getAsString(), field("avatar"));
        waitFor(() -> field("avatar").equals(UserPrefs.loadUserInfo(profile).getAvatar()));
        assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
        // The new avatar is then requested from the server under its temp name, so the app loads
        // the picture it just set.
        waitFor(() -> StandInServer.get().last("pictures.example", "/" + upload.get("temp").getAsString()) != null);
    }

    /**
     * A fixed screen size and density give the crop screen's views real sizes for the drawing and
     * the crop below.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aCameraAvatarIsCroppedOnTheForumsCropScreenAndUploads() throws Exception {
        profile.findViewById(R.id.profile_avatar_ll).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera writes its photo where it was asked to
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 1600x1200 JPEG written with ImageIO is the camera's photo.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo.getPath()));
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // After the photo arrives, the profile starts the forum library's crop screen for result;
        // its request code and target class are asserted.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(6709, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Built from the profile's own crop intent, so the crop screen gets the photo's URI and
        // output settings.
        CropImageActivity screen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // the screen is drawn, the crop box with it, as a device shows it
        View box = screen.findViewById(com.dratetia.libraries.clforum.R.id.crop_highlight);
        box.draw(new Canvas(Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888)));
        // Done writes the cropped image and returns RESULT_OK with its URI; the file must be a
        // 240x240 square.
        screen.findViewById(com.dratetia.libraries.clforum.R.id.crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Uri cropped = shadowOf(screen).getResultIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        BufferedImage avatar = ImageIO.read(new File(cropped.getPath()));
        assertEquals(240, avatar.getWidth());
        assertEquals(240, avatar.getHeight());

        // The crop screen's own result intent goes back to the profile as the crop request's
        // answer, which starts the upload.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitFor(() -> field("avatar").contains("/upload/"));
        JsonArray uploads = StandInServer.get().store().all("uploads");
        // The uploaded size must equal the cropped file's length, proving the cropped file, not
        // the 1600x1200 photo, was sent.
        assertEquals(new File(cropped.getPath()).length(), uploads.get(uploads.size() - 1).getAsJsonObject().get("size").getAsLong());
    }

    @Test
    public void aDefaultAvatarChosenIsSaved() throws Exception {
        profile.findViewById(R.id.profile_avatar_ll).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        // Item 2 starts DefaultAvatarActivity for result.
        assertEquals(61002, request.requestCode);
        DefaultAvatarActivity picker = Robolectric.buildActivity(DefaultAvatarActivity.class, request.intent).setup().get();
        final RecyclerView list = (RecyclerView) picker.findViewById(R.id.recyclerContent);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The adapter must hold two rows first; layOut runs before getChildAt(1) is read and
        // clicked.
        UserFlow.layOut(list);
        list.getChildAt(1).findViewById(R.id.row_02).performClick();

        assertTrue(picker.isFinishing());
        // Forwards the picker's own result code and intent to the profile, as the framework would.
        shadowOf(profile).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> "http://pictures.example/avatar/default/car2.png".equals(field("avatar")));
        waitFor(() -> field("avatar").equals(UserPrefs.loadUserInfo(profile).getAvatar()));
    }

    @Test
    public void anEditRefusedByTheServerShowsItsMessage() throws Exception {
        // With the session removed, the server no longer accepts the app's token, so the sex edit
        // is refused and its message is shown as a toast.
        StandInServer.get().store().remove("user_sessions", "ac_token", TOKEN);
        profile.findViewById(R.id.profile_sex_ll).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
