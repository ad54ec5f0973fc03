/*
 * Tests the forum posting flow end to end under Robolectric, against a local server that
 * StandInServer starts once per class and that keeps every request it receives. Each posting test
 * queues a draft in the reply draft database as the composer does, starts ServiceSubmitTopic, runs
 * it through runStartedService, and waits for the local broadcast that ends a send. It then checks
 * the upload and post requests recorded by the server and what is left of the draft. The screen
 * tests drive the composer, the album picker, the camera, the photo preview and the crop screen
 * through their views and activity results. A shared session token ties the client's saved tokens
 * to the server's session store.
 */
package com.dratetia.libraries.clforum;

import static com.dratetia.libraries.clforum.HeadlineFeedTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import cn.branonex.chelunheadline.utils.prefs.UserPrefs;

import com.dratetia.libraries.clforum.db.ReplyDatabaseHelper;
import com.dratetia.libraries.clforum.db.ReplyDraftDao;
import com.dratetia.libraries.clforum.model.PhotoItem;
import com.dratetia.libraries.clforum.model.forum.ForumDraftModel;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clforum.service.ServiceSubmitTopic;
import com.dratetia.libraries.clforum.ui.crop.CropImageActivity;
import com.dratetia.libraries.clforum.util.CropIntentBuilder;
import com.dratetia.libraries.clforum.widget.sendMsg.sendMsg.TakePhotoView;
import com.dratetia.libraries.clui.text.AtRichEditText;
import com.dratetia.libraries.clwelfare.ui.ShareOrderDetailActivity;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.module.feedback.FeedbackScreensTest;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.network.StandInInterceptor;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Exchange;
import standin.StandInServer;

/**
 * Posting: drafts made as the composer makes them, sent by the upload service that the composer
 * starts, against the stand-in's upload and forum hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumPostTest {

    static final String TOKEN = "standin-ac-poster";

    @BeforeClass
    public static void standIn() {
        // Started only once for the whole class, so the server's request lists keep growing from
        // test to test. That is why the tests count requests before they act and compare against
        // that count.
        StandInServer.start();
        JsonObject session = new JsonObject();
        session.addProperty("ac_token", TOKEN);
        session.addProperty("uid", "1001");
        StandInServer.get().store().insert("user_sessions", session);
    }

    /** Signed in as the sample user 1001, with no drafts (the draft database outlives the application). */
    @Before
    public void signedInWithNoDrafts() {
        // Saved again before every test, because aReplyOfAUserWhoIsNotSignedInIsRefusedAndKept
        // blanks the tokens. The value 3600 is passed as the third argument.
        UserPrefs.saveTokens(app(), TOKEN, "standin-rf-poster", 3600);
        ReplyDatabaseHelper.getInstance(app()).getWritableDatabase().delete("reply_draft", null, null);
        // The Images table is cleared as well as reply_draft, so findPendingImage and
        // countDraftImages see only rows written by the current test.
        ReplyDatabaseHelper.getInstance(app()).getWritableDatabase().delete("Images", null, null);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static ReplyDraftDao drafts() {
        // The same store that the service and the composer use, so drafts inserted here are the
        // ones the service picks up.
        return ForumDraftHelper.getDraftStore();
    }

    /** A red JPEG of the given size in the app's files. */
    static String picture(String name, int width, int height) throws Exception {
        File file = new File(app().getFilesDir(), name);
        // Built as TYPE_INT_RGB because JPEG has no alpha channel. A solid fill gives a real
        // decodable file of the requested size for the upload and crop code.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, width, height);
        ImageIO.write(image, "jpg", file);
        return file.getAbsolutePath();
    }

    /** The local broadcasts of an action, from now on. */
    static List<Intent> broadcasts(String action) {
        // Filled by LocalBroadcastManager on the main looper. The tests poll the list with waitFor
        // until the end of a send is broadcast.
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    /** Runs the service that the app last started, as Android would. */
    static void runStartedService() {
        // Robolectric only records a startService call; it does not run the service. Each call
        // consumes the oldest recorded start, so every startService in a test needs exactly one
        // call here.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceSubmitTopic.class.getName(), started.getComponent().getClassName());
        // Creates the service with the recorded intent and delivers one onStartCommand with flags
        // 0 and startId 1, as the system would.
        Robolectric.buildService(ServiceSubmitTopic.class, started).create().startCommand(0, 1);
    }

    static int sent(String host, String path) {
        // Total count since the server started, not since the test began; callers subtract an
        // earlier count.
        return StandInServer.get().requests(host, path).size();
    }

    /** A reply draft queued as the composer queues it (state 1), with its pictures and voice clip. */
    static int queueReply(String authId, String content, String voice, String... pictures) {
        // Reply draft with tid 9101, uid 1001 and stype 2. State 1 is the state the service sends
        // from, as the retry test shows by setting a failed draft back to 1.
        ForumDraftModel draft = new ForumDraftModel();
        draft.setAuthId(authId);
        draft.setTid("9101");
        draft.setContent(content);
        draft.setCtime(System.currentTimeMillis());
        draft.setUid("1001");
        draft.setStype(2);
        draft.setState(1);
        List<PhotoItem> items = new ArrayList<>();
        for (String picture : pictures) {
            items.add(new PhotoItem(picture, null));
        }
        draft.setImgPath(items);
        // A voice clip is optional. When one is given it is stored with a length of 6 seconds,
        // which the tests later read back as the sec parameter and as the reply's sound time.
        if (voice != null) {
            draft.setVoicePath(voice);
            draft.setVoiceSec(6);
        }
        drafts().insertDraft(draft);
        // Started the way the composer starts it; the caller must then call runStartedService to
        // actually run it.
        app().startService(new Intent(app(), ServiceSubmitTopic.class));
        // Looked up by authId because insertDraft's id is not used here. findDraftIdByAuthId gives
        // -1 once the draft is gone, as the tests rely on.
        return drafts().findDraftIdByAuthId(authId);
    }

    @Test
    public void aReplyWithTextTwoPhotosAndAVoiceClipIsUploadedAndPostedAndItsDraftGoes() throws Exception {
        File voice = new File(app().getFilesDir(), "clip.amr");
        try (FileOutputStream out = new FileOutputStream(voice)) {
            // Nine bytes, so that the upload assertion below can match the length of the received
            // file against the nine that were written.
            out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        }
        // Counted before queueing, so the assertion below sees exactly the two photos of this
        // reply however many uploads earlier tests made.
        int photos = sent("photo-upload.example", "/upload3.php");
        List<Intent> replies = broadcasts("action_send_reply_end");
        int did = queueReply("reply-1", "这车真省油", voice.getAbsolutePath(), picture("a.jpg", 1200, 900), picture("b.jpg", 300, 200));
        runStartedService();
        waitFor(() -> !replies.isEmpty());

        List<Exchange> uploads = StandInServer.get().requests("photo-upload.example", "/upload3.php");
        assertEquals(photos + 2, uploads.size());
        // The last photo upload must carry type=3.
        assertEquals("3", uploads.get(uploads.size() - 1).param("type"));
        // The voice clip goes to a different host and path than the photos, with its length in
        // seconds as the sec parameter.
        Exchange clip = StandInServer.get().last("upload.example", "/upload.php");
        assertEquals("6", clip.param("sec"));
        assertEquals(9, clip.files.values().iterator().next().length);

        Exchange post = StandInServer.get().last("forum.example", "/post/newpost");
        assertEquals("9101", post.param("tid"));
        assertEquals("这车真省油", post.param("content"));
        // The post carries paths that start with upload/, not the local file paths the draft held,
        // so both photos were uploaded before the post.
        assertTrue(post.param("img[0]").startsWith("upload/") && post.param("img[1]").startsWith("upload/"));
        assertTrue(post.param("sound").startsWith("http://upload.example/files/"));
        // The broadcast carries the posted reply as a Parcelable, built with uid 1001, the two
        // pictures and the 6-second clip.
        ReplyToMeModel reply = replies.get(0).getParcelableExtra("topics_model");
        assertEquals("1001", reply.getUid());
        assertEquals(2, reply.getImg().size());
        assertEquals("6", reply.getMedia().getSound_time());
        // sent: the draft and its pictures are gone
        assertEquals(-1, drafts().findDraftIdByAuthId("reply-1"));
        assertEquals(0, drafts().countDraftImages(did));
    }

    @Test
    public void aFailedUploadMarksTheDraftFailedAndKeepsItForARetry() throws Exception {
        List<Intent> failed = broadcasts("receiver_single_upload_fail");
        int posts = sent("forum.example", "/post/newpost");
        String standIn = System.getProperty(StandInInterceptor.SETTING);
        // Binding port 0 picks a free port, and closing it at once leaves nothing listening there.
        // Every request then fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Points StandInInterceptor at the dead port. The finally block restores the previous
        // setting so that the retry below and the later tests reach the server again.
        System.setProperty(StandInInterceptor.SETTING, "127.0.0.1:" + closed.getLocalPort());
        try {
            // Empty content with one picture, so the photo upload is the first request and it
            // fails.
            int did = queueReply("reply-2", "", null, picture("c.jpg", 200, 200));
            runStartedService();
            waitFor(() -> !failed.isEmpty());
            // After the failure the draft is kept with state 8, and its picture is still pending
            // upload.
            assertEquals(did, drafts().findFirstDraftByState(8).getDid());
            assertNotNull(drafts().findPendingImage(did));
        } finally {
            System.setProperty(StandInInterceptor.SETTING, standIn);
        }

        // the retry sends what it kept
        int did = drafts().findDraftIdByAuthId("reply-2");
        // Setting the failed draft back to state 1 and starting the service again is the retry.
        // That start is consumed by the runStartedService on the next line.
        drafts().updateDraftState(did, 1);
        app().startService(new Intent(app(), ServiceSubmitTopic.class));
        runStartedService();
        waitFor(() -> sent("forum.example", "/post/newpost") > posts);
        assertTrue(StandInServer.get().last("forum.example", "/post/newpost").param("img[0]").startsWith("upload/"));
        // Waited on apart from the post request, since the server may record the post before the
        // service deletes the draft.
        waitFor(() -> drafts().findDraftIdByAuthId("reply-2") == -1);
        assertNull(drafts().findFirstDraftByState(8));
    }

    @Test
    public void aReplyOfAUserWhoIsNotSignedInIsRefusedAndKept() throws Exception {
        // Blank tokens with a lifetime of 0 leave no signed-in user, so the service fails the
        // reply and keeps it with state 8.
        UserPrefs.saveTokens(app(), "", "", 0);
        List<Intent> failed = broadcasts("receiver_single_upload_fail");
        int did = queueReply("reply-3", "没登录", null);
        runStartedService();
        waitFor(() -> !failed.isEmpty());
        assertEquals(did, drafts().findFirstDraftByState(8).getDid());
    }

    @Test
    public void aCarCardDraftIsKeptAndTheRepliesQueuedBehindItAreStillSent() throws Exception {
        ForumDraftModel card = new ForumDraftModel();
        card.setAuthId("card-1");
        card.setTid("9101");
        card.setContent("车卡片留言");
        // Stype 6, which the test names a car card, inserted directly with state 1 and without
        // starting the service. The reply queued next is what starts the service.
        card.setStype(6);
        card.setState(1);
        drafts().insertDraft(card);
        List<Intent> replies = broadcasts("action_send_reply_end");
        queueReply("reply-4", "排在车卡片后面", null);
        runStartedService();
        // Waits both for the reply's broadcast and for the service to stop submitting, so the card
        // draft has been handled before it is checked to still exist.
        waitFor(() -> !replies.isEmpty() && !ServiceSubmitTopic.isSubmitting);
        assertNotEquals(-1, drafts().findDraftIdByAuthId("card-1"));
    }

    @Test
    public void aTopicWithAShortAndALongVideoUploadsBothBeforeItIsPosted() throws Exception {
        List<String> videos = new ArrayList<>();
        for (String name : new String[]{"short.mp4", "long.mp4"}) {
            File video = new File(app().getFilesDir(), name);
            try (FileOutputStream out = new FileOutputStream(video)) {
                // The last byte is the length of the file name (9 or 8), so the two videos have
                // different contents.
                out.write(new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p', (byte) name.length()});
            }
            videos.add(video.getAbsolutePath());
        }
        int uploads = sent("file.example", "/api/upload_video");
        List<Intent> topics = broadcasts("action_send_topic_end");
        ForumDraftModel draft = new ForumDraftModel();
        draft.setAuthId("topic-videos");
        draft.setFid("31");
        draft.setContent("提车视频，短的长的都有");
        draft.setUid("1001");
        draft.setStype(1);
        draft.setState(1);
        draft.setDraftExtra(new ForumDraftModel.DraftExtra());
        // The first file is set as the short video and the second as the long video, one each.
        draft.getDraftExtra().setVideoPath(videos.subList(0, 1));
        draft.getDraftExtra().setLongVideoPath(videos.subList(1, 2));
        drafts().insertDraft(draft);
        app().startService(new Intent(app(), ServiceSubmitTopic.class));
        runStartedService();
        waitFor(() -> !topics.isEmpty());

        // Both videos are uploaded to the file host, and each resulting URL comes back in its own
        // field of the new topic.
        assertEquals("video uploads", uploads + 2, sent("file.example", "/api/upload_video"));
        Exchange topic = StandInServer.get().last("forum.example", "/topic/newtopic");
        assertTrue(topic.param("short_video"), topic.param("short_video").startsWith("http://file.example/files/"));
        assertTrue(topic.param("long_video"), topic.param("long_video").startsWith("http://file.example/files/"));
    }

    /** The crop screen that an activity started (through CropIntentBuilder), drawn as a device shows it. */
    static CropImageActivity cropScreen(Activity host) {
        // CropIntentBuilder.start launches CropImageActivity through the host. The recorded intent
        // is replayed into a real activity set up to the resumed state.
        Intent crop = shadowOf(host).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        CropImageActivity screen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        View box = screen.findViewById(R.id.crop_highlight);
        // Robolectric does not draw views on its own. Drawing the highlight once into an offscreen
        // bitmap of its laid-out size runs its draw pass before Done is clicked.
        box.draw(new Canvas(Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888)));
        return screen;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theCropKeepsTheAskedRatioWithinTheOutputSizeAndCancelWritesNothing() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Uri wide = Uri.fromFile(new File(picture("wide.jpg", 2000, 1000)));
        File out = new File(app().getFilesDir(), "wide-cropped.jpg");
        // A 2000 by 1000 image cropped at 16:9 within 320 by 320 comes out 320 wide and 320 × 9 /
        // 16 = 180 high. The ratio is kept and the width fills the bound.
        new CropIntentBuilder(wide).setOutput(Uri.fromFile(out)).setAspectRatio(16, 9).setOutputSize(320, 320).start(host);
        CropImageActivity screen = cropScreen(host);
        screen.findViewById(R.id.crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        BufferedImage cropped = ImageIO.read(out);
        assertEquals(320, cropped.getWidth());
        assertEquals(180, cropped.getHeight());

        File untouched = new File(app().getFilesDir(), "cancelled.jpg");
        // The second crop asks for 1:1 and sets no output size. Cancel must finish with
        // RESULT_CANCELED and must not create the output file.
        new CropIntentBuilder(wide).setOutput(Uri.fromFile(untouched)).setAspectRatio(1, 1).start(host);
        screen = cropScreen(host);
        screen.findViewById(R.id.crop_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing() && !untouched.exists());
    }

    /** The topic screen's reply, as it asks the app's courier: the composer it opens, shown. */
    static SendTopicDialogActivity replyComposer(String topicJson) {
        FragmentActivity topicScreen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // A retained Fragment attached with commitNow, so the courier can start the composer for a
        // result from a fragment, as the topic screen does.
        topicScreen.getSupportFragmentManager().beginTransaction().add(fragment, "topic").commitNow();
        Courier.getInstance().createClient(AppCourierClient.class).enterForumSendTopicActivity(fragment, topicJson, 9);
        ShadowActivity.IntentForResult opened = shadowOf(topicScreen).getNextStartedActivityForResult();
        // The support library packs the fragment's index into the upper 16 bits of a request code
        // started from a fragment. The low 16 bits hold the fragment's own code,
        // REQUEST_INPUT_TEXT.
        assertEquals(ForumConstants.REQUEST_INPUT_TEXT, opened.requestCode & 0xffff);
        return Robolectric.buildActivity(SendTopicDialogActivity.class, opened.intent).setup().get();
    }

    /** The composer's album button, then the picker: the pictures checked, "完成". */
    static void pickFromAlbum(SendTopicDialogActivity composer, String... pictures) {
        // The picker reads the album through MediaStore. It needs mounted external storage and the
        // test provider from FeedbackScreensTest registered under MediaStore.AUTHORITY.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(FeedbackScreensTest.Album.class, MediaStore.AUTHORITY);
        FeedbackScreensTest.Album.photos.clear();
        FeedbackScreensTest.Album.photos.addAll(Arrays.asList(pictures));
        // An extra album entry that is never checked, so the result holds only the pictures that
        // were clicked, not the whole album.
        FeedbackScreensTest.Album.photos.add("/sdcard/DCIM/other.jpg");
        TakePhotoView strip = (TakePhotoView) composer.findViewById(R.id.photo_view);
        ((ViewGroup) strip.getChildAt(0)).findViewById(R.id.photo_view).performClick();
        ShadowActivity.IntentForResult album = shadowOf(composer).getNextStartedActivityForResult();
        assertEquals(103, album.requestCode);
        MutilPhotoSelectActivity picker = Robolectric.buildActivity(MutilPhotoSelectActivity.class, album.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.photo_grid);
        for (int i = 0; i < pictures.length; i++) {
            // Grid item i is clicked for each requested picture, in order, which makes the album
            // order the attached order.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        // Menu item id 0 is the finish action; the picker must then be finishing with its result
        // set.
        picker.getToolbar().getMenu().performIdentifierAction(0, 0);
        assertTrue(picker.isFinishing());
        // The picker's result is handed back by hand, then the main looper is idled so the
        // composer runs any work it posted after receiving it.
        shadowOf(composer).receiveResult(album.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AtRichEditText editor(SendTopicDialogActivity composer) {
        return (AtRichEditText) composer.findViewById(R.id.reply_content_tv);
    }

    @Test
    public void leavingTheComposerKeepsADraftThatComesBackNextTime() throws Exception {
        SendTopicDialogActivity composer = replyComposer("{\"tid\":\"9102\",\"fid\":\"7\"}");
        // Header label shown when replying to the topic itself.
        assertEquals("回复楼主", ((TextView) composer.findViewById(R.id.lc_tv)).getText().toString());
        editor(composer).setText("还没想好怎么说");
        String picture = picture("kept.jpg", 100, 100);
        pickFromAlbum(composer, picture);
        // Leaving returns the typed text and the picture count, 1, in the result intent.
        composer.findViewById(R.id.cance_btn).performClick();
        assertEquals("还没想好怎么说", shadowOf(composer).getResultIntent().getStringExtra("result_tag_content"));
        assertEquals(1, shadowOf(composer).getResultIntent().getIntExtra("result_tag_camera_num", 0));

        // A second composer for the same tid restores the text and the picked picture. No service
        // start was recorded, so leaving saved a draft without sending it.
        composer = replyComposer("{\"tid\":\"9102\",\"fid\":\"7\"}");
        assertEquals("还没想好怎么说", editor(composer).getText().toString());
        assertEquals(Arrays.asList(picture), ((TakePhotoView) composer.findViewById(R.id.photo_view)).getImgUris());
        assertNull("nothing is sent", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aPostWithNoTextAndNoPhotoIsRefusedAsTheCodeDoes() throws Exception {
        SendTopicDialogActivity composer = replyComposer("{\"tid\":\"9103\",\"fid\":\"7\"}");
        // With nothing entered the first refusal toast appears; with only spaces a different toast
        // appears. The composer stays open and nothing starts the service.
        composer.findViewById(R.id.sure_btn).performClick();
        assertEquals("回复内容为（文字、图片、语音)中至少一种", ShadowToast.getTextOfLatestToast());
        editor(composer).setText("   ");
        composer.findViewById(R.id.sure_btn).performClick();
        assertEquals("回复内容不能全为空字符", ShadowToast.getTextOfLatestToast());
        assertFalse(composer.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // what is typed after a refused send is still kept on leaving
        editor(composer).setText("还要再想想");
        composer.findViewById(R.id.cance_btn).performClick();
        assertEquals("还要再想想", shadowOf(composer).getResultIntent().getStringExtra("result_tag_content"));
    }

    @Test
    public void aNewTopicFromTheWelfareShareOrderPostsThroughNewTopic() throws Exception {
        ShareOrderDetailActivity shareOrders = Robolectric.buildActivity(ShareOrderDetailActivity.class).setup().get();
        // The share order screen's post button opens the composer directly, with the 福利晒单 header,
        // instead of going through the courier.
        shareOrders.findViewById(com.dratetia.libraries.clwelfare.R.id.clwelfare_shareorder_detail_button_post).performClick();
        Intent opened = shadowOf(shareOrders).getNextStartedActivity();
        assertEquals(SendTopicDialogActivity.class.getName(), opened.getComponent().getClassName());
        SendTopicDialogActivity composer = Robolectric.buildActivity(SendTopicDialogActivity.class, opened).setup().get();
        assertEquals("福利晒单", ((TextView) composer.findViewById(R.id.lc_tv)).getText().toString());
        List<Intent> topics = broadcasts("action_send_topic_end");
        editor(composer).setText("手机支架到了，晒一下");
        composer.findViewById(R.id.sure_btn).performClick();
        runStartedService();
        waitFor(() -> !topics.isEmpty());

        Exchange topic = StandInServer.get().last("forum.example", "/topic/newtopic");
        // The new topic goes to forum 8632 with classifty 1. Once it is sent, reply_draft has no
        // rows left.
        assertEquals("8632", topic.param("fid"));
        assertEquals("1", topic.param("classifty"));
        assertEquals("手机支架到了，晒一下", topic.param("content"));
        assertEquals("sent, its draft goes", 0, DatabaseUtils.queryNumEntries(ReplyDatabaseHelper.getInstance(app()).getReadableDatabase(), "reply_draft"));
    }

    @Test
    public void photosPickedAndTakenAreAttachedAndPreviewedAndTheOneDeletedInThePreviewGoes() throws Exception {
        SendTopicDialogActivity composer = replyComposer("{\"tid\":\"9104\",\"fid\":\"7\"}");
        String first = picture("first.jpg", 80, 60);
        String second = picture("second.jpg", 80, 60);
        pickFromAlbum(composer, first, second);
        TakePhotoView strip = (TakePhotoView) composer.findViewById(R.id.photo_view);
        assertEquals(Arrays.asList(first, second), strip.getImgUris());
        // and one from the camera, which writes its photo where it was asked to
        ((ViewGroup) strip.getChildAt(0)).findViewById(R.id.camara_view).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(composer).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        String shot = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", new File(shot));
        shadowOf(composer).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(first, second, shot), strip.getImgUris());
        // The picture counter follows the strip: two picked photos plus the camera shot give 3.
        assertEquals("3", ((TextView) composer.findViewById(R.id.picture_num)).getText().toString());

        RecyclerView row = (RecyclerView) strip.findViewById(R.id.recyclerImgs);
        // RecyclerView creates view holders only during layout. Without an exact 1080 width and a
        // height of at most 400, findViewHolderForAdapterPosition would find nothing to click.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        row.layout(0, 0, 1080, 400);
        row.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult preview = shadowOf(composer).getNextStartedActivityForResult();
        // Request code 104 opens the preview. The pager starts on the clicked photo, position 1.
        assertEquals(104, preview.requestCode);
        PhotoReViewActivity review = Robolectric.buildActivity(PhotoReViewActivity.class, preview.intent).setup().get();
        ViewPager pages = (ViewPager) review.findViewById(R.id.photo_pager);
        assertEquals(1, pages.getCurrentItem());
        pages.setCurrentItem(0);
        // After moving to page 0, menu item 0 deletes the current page. The first photo is
        // dropped, leaving the second photo and the shot, and the counter falls to 2.
        review.getToolbar().getMenu().performIdentifierAction(0, 0);
        review.finish();
        shadowOf(composer).receiveResult(preview.intent, shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
        assertEquals(Arrays.asList(second, shot), strip.getImgUris());
        assertEquals("2", ((TextView) composer.findViewById(R.id.picture_num)).getText().toString());
    }
}
