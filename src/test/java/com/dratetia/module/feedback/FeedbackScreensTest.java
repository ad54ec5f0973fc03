/*
 * Follows the feedback module through its screens under Robolectric, entered from the user page's
 * row or through Courier and UriRouter. Screens never launch each other here: each step reads the
 * intent the previous screen recorded and builds the next activity with open. For result flows,
 * receiveResult hands the child's result code and intent back, as chooseCategory and the photo
 * tests do. Submissions go to StandInServer, started once for the class, and tests read its
 * recorded requests and its store. await and row bridge the background work and the RecyclerView
 * layout that Robolectric does not run by itself.
 */
package com.dratetia.module.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.branonex.chelunheadline.ui.user.UserActivity;
import cn.branonex.chelunheadline.utils.UriRouter;

import com.dratetia.module.feedback.courier.FeedbackCourierServer;
import com.dratetia.support.courier.ClfeedbackCourierClient;
import com.dratetia.support.courier.Courier;
import com.google.gson.JsonObject;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.Exchange;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackScreensTest {

    /**
     * Set before every test from Robolectric's runtime, with storage read and write permissions
     * granted so screens that check them find them granted.
     */
    private Application app;

    @BeforeClass
    public static void startStandIn() {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The media store's images: two photos in the album "Camera" (the columns asked for, of path and album). */
    public static class Album extends ContentProvider {
        /**
         * Static so the test can fill it before the provider is registered and query can read it
         * later; it outlives a single test, so the test that fills it clears it first.
         */
        public static final List<String> photos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds one row per path with only the requested columns: Arrays.copyOf pads [path,
            // "Camera"] with nulls or cuts it to the projection length. A three-column projection
            // gets [path, "Camera", null] and a one-column one gets [path], so the caller's first
            // two columns must be path then album.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : photos) {
                cursor.addRow(Arrays.copyOf(new Object[]{path, "Camera"}, projection.length));
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations answer null or zero and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Sleeps 20 ms and then drains the main looper, up to 500 times (about 10 s of sleep). The
     * condition is asserted afterwards, so a timeout fails at the call site.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static View row(RecyclerView list, int position) {
        // Robolectric does not lay views out by itself, so the list is measured and laid out at
        // 1080x1920 before the lookup. findViewHolderForAdapterPosition returns null for any
        // position not laid out, and this method then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks that the intent targets the expected class before building, so a wrong route
        // fails on the class name instead of building another screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The user page's "意见反馈" row (logged out: the second row) opens the form. */
    private FillFeedbackActivity openFormFromUserPage() {
        UserActivity page = Robolectric.buildActivity(UserActivity.class).setup().get();
        // The click records the form's intent on the page, which open then consumes.
        row((RecyclerView) page.findViewById(cn.branonex.chelunheadline.R.id.recyclerContent), 1).performClick();
        return open(FillFeedbackActivity.class, shadowOf(page).getNextStartedActivity());
    }

    /** Opens the category tree from the form, walks it by row positions and hands the answer back. */
    private void chooseCategory(FillFeedbackActivity form, int... rows) throws InterruptedException {
        form.findViewById(R.id.fb_fill_category_rl).performClick();
        // Keeps the form's result request so the tree's answer can be returned under the same
        // request.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        final FeedbackIssueCategoriesActivity tree = open(FeedbackIssueCategoriesActivity.class, request.intent);
        for (int i = 0; i < rows.length; i++) {
            // A negative entry means back: onBackPressed, then draining the looper, steps up one
            // level instead of choosing a row.
            if (rows[i] < 0) {
                tree.onBackPressed();
                shadowOf(Looper.getMainLooper()).idle();
                continue;
            }
            // Each level may load asynchronously, so this waits for the list and its adapter
            // before clicking the row.
            await(() -> tree.findViewById(R.id.fb_issue_category_rv) != null
                    && ((RecyclerView) tree.findViewById(R.id.fb_issue_category_rv)).getAdapter() != null);
            row((RecyclerView) tree.findViewById(R.id.fb_issue_category_rv), rows[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Choosing a leaf must finish the tree; its result code and intent are then delivered to
        // the form as the system would return them.
        assertTrue(tree.isFinishing());
        shadowOf(form).receiveResult(request.intent, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
    }

    /** Writes a 320x240 JPEG at the path. */
    private static String photo(String path) throws Exception {
        // try-with-resources closes the stream even if compression throws; 90 is the JPEG quality.
        // The path is returned so calls can be nested inside add.
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    @Test
    public void userPageRowOpensTheForm() {
        FillFeedbackActivity form = openFormFromUserPage();
        // an empty form: no category yet, the first photo slot free, the records item in its bar
        assertEquals("", text(form.getWindow().getDecorView(), R.id.fb_fill_category_tv));
        RecyclerView slots = (RecyclerView) form.findViewById(R.id.fb_fill_photos_rv);
        assertEquals(View.VISIBLE, row(slots, 0).findViewById(R.id.fb_feedback_photo_item_add_rl).getVisibility());
        assertEquals("反馈记录", form.getToolbar().getMenu().findItem(R.id.clfb_menu_records).getTitle());
    }

    @Test
    public void aCategoryIsChosenFromTheTree() throws Exception {
        FillFeedbackActivity form = openFormFromUserPage();
        // 车型报价 → 价格不准 → 经销商报价
        chooseCategory(form, 1, 0, 1);
        // The label joins the chosen level names with "-", one per level.
        assertEquals("车型报价-价格不准-经销商报价", text(form.getWindow().getDecorView(), R.id.fb_fill_category_tv));
    }

    @Test
    public void backInTheTreeDropsTheLevelLeft() throws Exception {
        FillFeedbackActivity form = openFormFromUserPage();
        // 车型报价, back, then 资讯内容 → 文章有误
        chooseCategory(form, 1, -1, 0, 0);
        // The back step discards the first pick, so only the two later names appear.
        assertEquals("资讯内容-文章有误", text(form.getWindow().getDecorView(), R.id.fb_fill_category_tv));
    }

    @Test
    public void textContactAndTwoPhotosAreSubmittedAndShowInTheHistory() throws Exception {
        // Clears earlier paths, writes two real JPEG files in the cache dir and registers Album
        // under the media store authority, so the album screen's query finds them.
        Album.photos.clear();
        Album.photos.add(photo(app.getCacheDir() + "/a.jpg"));
        Album.photos.add(photo(app.getCacheDir() + "/b.jpg"));
        Robolectric.buildContentProvider(Album.class).create(MediaStore.AUTHORITY);
        FillFeedbackActivity form = openFormFromUserPage();
        // Rows 0 then 1 are sent later as category "1" and subCategory "12", and the history shows
        // them as "资讯内容-图片无法显示".
        chooseCategory(form, 0, 1);

        // the free slot → "从相册选择" → the album → its photos, two picked
        RecyclerView slots = (RecyclerView) form.findViewById(R.id.fb_fill_photos_rv);
        row(slots, 0).findViewById(R.id.fb_feedback_photo_item_add_rl).performClick();
        // The free slot opens a popup whose picture option starts the album screen for a result.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.select_picture_tv).performClick();
        ShadowActivity.IntentForResult albumRequest = shadowOf(form).getNextStartedActivityForResult();
        // With no photos yet, the form allows up to 4; the extra key is used as the screens spell
        // it.
        assertEquals(4, albumRequest.intent.getIntExtra("mutil_photo_limit_size", 0));
        FeedbackMutilPhotoSelectActivity album = open(FeedbackMutilPhotoSelectActivity.class, albumRequest.intent);
        ((ListView) album.findViewById(R.id.fb_photo_groups_lv)).performItemClick(null, 0, 0);
        // Clicking the first group starts the photo grid for a result.
        ShadowActivity.IntentForResult photosRequest = shadowOf(album).getNextStartedActivityForResult();
        FeedbackPhotoViewSelect picker = open(FeedbackPhotoViewSelect.class, photosRequest.intent);
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        for (int i = 0; i < 2; i++) {
            // Selects photos 0 and 1 in turn, passing each cell's freshly built view as the
            // clicked view.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        picker.findViewById(R.id.complete_btn).performClick();
        // Results travel back up one level at a time: picker to album, then album to form, each
        // under the request that started it, so the album's result is read only after it has
        // received the picker's.
        shadowOf(album).receiveResult(photosRequest.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(form).receiveResult(albumRequest.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // two photos, then the free slot, then an empty one
        assertEquals(View.VISIBLE, row(slots, 1).findViewById(R.id.fb_feedback_photo_view_rl).getVisibility());
        assertEquals(View.VISIBLE, row(slots, 2).findViewById(R.id.fb_feedback_photo_item_add_rl).getVisibility());
        // Slots after the free one stay in the list but INVISIBLE, so row 3 is laid out and
        // hidden.
        assertEquals(View.INVISIBLE, row(slots, 3).getVisibility());

        ((EditText) form.findViewById(R.id.fb_fill_content_et)).setText("车型对比页打不开");
        ((EditText) form.findViewById(R.id.fb_fill_contact_et)).setText("13800000000");
        form.findViewById(R.id.fb_fill_submit_btn).performClick();
        // Submission completes asynchronously, so the test waits until the form finishes before
        // reading the server's record.
        await(form::isFinishing);

        Exchange sent = StandInServer.get().last("feedback.service.example", "/feedBack/submit");
        assertEquals("1", sent.param("category"));
        assertEquals("12", sent.param("subCategory"));
        assertEquals("13800000000", sent.param("contactInfo"));
        // imageUrl carries both photos as one comma-separated value.
        assertEquals(2, sent.param("imageUrl").split(",").length);

        // the history: the new record first, with its category and both photos; the sample reply (before the oldest) with its sender
        final FeedbackRecordsActivity history = open(FeedbackRecordsActivity.class, shadowOf(form).getNextStartedActivity());
        final RecyclerView records = (RecyclerView) history.findViewById(R.id.fb_records_rv);
        // At least three records: the new one, the reply and the oldest after it.
        await(() -> records.getAdapter().getItemCount() >= 3);
        View first = row(records, 0);
        assertEquals("车型对比页打不开", text(first, R.id.fb_record_content_tv));
        assertEquals("资讯内容-图片无法显示", text(first, R.id.fb_record_category_tv));
        assertEquals(2, ((RecyclerView) first.findViewById(R.id.fb_record_imgs_rv)).getAdapter().getItemCount());
        // The reply sits second from the end; its sender shows in fb_record_car_no_tv and its
        // category view is GONE.
        View reply = row(records, records.getAdapter().getItemCount() - 2);
        assertEquals("客服小李", text(reply, R.id.fb_record_car_no_tv));
        assertEquals(View.GONE, reply.findViewById(R.id.fb_record_category_tv).getVisibility());
    }

    @Test
    public void aPhotoTakenWithTheCameraFillsTheFirstSlot() throws Exception {
        FillFeedbackActivity form = openFormFromUserPage();
        RecyclerView slots = (RecyclerView) form.findViewById(R.id.fb_fill_photos_rv);
        row(slots, 0).findViewById(R.id.fb_feedback_photo_item_add_rl).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo_tv).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes its photo where it was asked to
        photo(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // RESULT_OK with an empty intent, since the photo already lies at the EXTRA_OUTPUT path
        // the form chose.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The photo fills slot 0 and the free slot moves to 1.
        assertEquals(View.VISIBLE, row(slots, 0).findViewById(R.id.fb_feedback_photo_view_rl).getVisibility());
        assertEquals(View.VISIBLE, row(slots, 1).findViewById(R.id.fb_feedback_photo_item_add_rl).getVisibility());
    }

    @Test
    public void anEmptyTextIsRefused() throws Exception {
        // Counts submit requests already recorded, because the server's record is shared by all
        // tests in the class.
        int before = StandInServer.get().requests("feedback.service.example", "/feedBack/submit").size();
        FillFeedbackActivity form = openFormFromUserPage();
        ((EditText) form.findViewById(R.id.fb_fill_content_et)).setText("   ");
        form.findViewById(R.id.fb_fill_submit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The refusal shows in the latest dialog's tips text, and the form stays open.
        assertEquals("请填写反馈内容", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                com.dratetia.libraries.clui.R.id.clui_tips_text));
        assertFalse(form.isFinishing());
        // A short real-time wait gives any background submit a chance to reach the server; an
        // unchanged count shows none was sent.
        Thread.sleep(200);
        assertEquals(before, StandInServer.get().requests("feedback.service.example", "/feedBack/submit").size());
    }

    @Test
    public void anUnreadReplyShowsTheBadgeUntilTheHistoryIsRead() throws Exception {
        // Inserts an unread reply (type 2, read false) straight into the server's
        // "feedback_records" store before the form opens, so the form's check finds it.
        JsonObject reply = new JsonObject();
        reply.addProperty("type", 2);
        reply.addProperty("userName", "客服小李");
        reply.addProperty("content", "已收到，我们尽快处理。");
        reply.addProperty("cTime", "1700007200");
        reply.addProperty("read", false);
        StandInServer.get().store().insert("feedback_records", reply);

        final FillFeedbackActivity form = openFormFromUserPage();
        // The badge lives in the records item's action view, not in the menu item itself.
        final View badge = MenuItemCompat.getActionView(form.getToolbar().getMenu().findItem(R.id.clfb_menu_records))
                .findViewById(R.id.fb_badge_record_iv);
        await(() -> badge.getVisibility() == View.VISIBLE);

        // the records item opens the history, which reads the replies; back on the form the badge is gone
        MenuItemCompat.getActionView(form.getToolbar().getMenu().findItem(R.id.clfb_menu_records)).performClick();
        final FeedbackRecordsActivity history = open(FeedbackRecordsActivity.class, shadowOf(form).getNextStartedActivity());
        await(() -> history.findViewById(R.id.fb_records_rv) != null
                && ((RecyclerView) history.findViewById(R.id.fb_records_rv)).getAdapter().getItemCount() > 0);
        // onResume is called directly because Robolectric does not bring the form back; it must
        // recheck unread replies after the history has read them.
        form.onResume();
        await(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void theAlbumPickerTakesNoMoreThanItsLimit() throws Exception {
        // Builds the picker directly with two paths and a limit of 1, under the extra keys it
        // reads.
        Intent intent = new Intent(app, FeedbackPhotoViewSelect.class);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo(app.getCacheDir() + "/c.jpg"));
        paths.add(photo(app.getCacheDir() + "/d.jpg"));
        intent.putStringArrayListExtra("tag_list_url", paths);
        intent.putExtra("mutil_photo_limit_size", 1);
        FeedbackPhotoViewSelect picker = Robolectric.buildActivity(FeedbackPhotoViewSelect.class, intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        picker.findViewById(R.id.complete_btn).performClick();
        // Two cells were clicked, but only one path comes back.
        assertEquals(1, shadowOf(picker).getResultIntent().getStringArrayListExtra("tag_imgs_normal_list").size());
    }

    @Test
    public void homeAndHistoryOpenThroughTheCourierAndTheSchemeHandler() {
        Activity page = Robolectric.buildActivity(UserActivity.class).setup().get();
        // The feedback client from Courier starts the home screen from the page.
        Courier.getInstance().createClient(ClfeedbackCourierClient.class).enterFeedbackActivity(page);
        FeedbackActivity home = open(FeedbackActivity.class, shadowOf(page).getNextStartedActivity());
        home.findViewById(R.id.fb_feedback_fill_btn).performClick();
        assertEquals(FillFeedbackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // links opened in the app reach the module's server through the Courier's scheme dispatch
        assertTrue(UriRouter.handleUri(page, Uri.parse("clheadline://feedback/homepage")));
        assertEquals(FeedbackActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UriRouter.handleUri(page, Uri.parse("clheadline://feedback/history")));
        assertEquals(FeedbackRecordsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        FeedbackCourierServer server = new FeedbackCourierServer();
        // The server itself refuses an unknown path and another host's link; the null next intent
        // shows that neither started anything.
        assertFalse(server.handleScheme(page, Uri.parse("clheadline://feedback/unknown")));
        assertFalse(server.handleScheme(page, Uri.parse("clheadline://topic/homepage")));
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
