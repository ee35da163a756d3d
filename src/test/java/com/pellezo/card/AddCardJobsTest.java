/*
 * Robolectric tests that drive the card-adding screens against a shared BackendServer. Each test
 * signs in a fresh user by writing preferences, then clicks views, runs any started MessageService
 * intent by hand and waits with idleUntil. It then checks the JwProvider card table, the server's
 * uploads or messages, or the next started activity. Camera shots and gallery images are JPEG
 * files written by picture and named through system properties; each test clears the property in
 * finally so later tests don't pick it up. Native graphics mode makes the bitmaps carry real
 * pixels for these files.
 */
package com.pellezo.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pellezo.card.LooperIdle.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.activity.card.CardSavedSuccessActivity;
import com.pellezo.card.activity.home.AddCardTypeChooseActivity;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.camera.CameraActivity;
import com.pellezo.card.config.AccountType;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.host.BackendServer;
import com.pellezo.card.host.MediaStoreStandIn;
import com.pellezo.card.multipic.PicChooseActivity;
import com.pellezo.card.ocr.CardLocalOcrActivity;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.GenerateQRcode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Adding cards: typing one in, editing one, shooting one, choosing photos, scanning a card's QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddCardJobsTest {

    /**
     * The server is shared by every test, so counts over its uploads are filtered by this test's
     * userId.
     */
    private BackendServer server;
    private Application app;
    private String userId;

    @Before
    public void setUp() {
        server = BackendServer.shared();
        app = RuntimeEnvironment.getApplication();
        // Builds a new mobile number each run so every test gets its own account on the shared
        // server. With a non-negative nanoTime the suffix lies in 10000000..99999998, which makes
        // 11 digits in all.
        String mobile = "137" + String.valueOf(10000000 + (System.nanoTime() / 1000) % 89999999);
        userId = server.addUser("86+" + mobile, "secret", "孙", "戊公司");
        // These preferences mark the new user as logged in. commit writes them before any activity
        // starts and reads them.
        AppPreferences.putString("userID", userId);
        AppPreferences.putString("username", mobile);
        AppPreferences.putString("login", "1");
        AppPreferences.putString("loginMode", "1");
        AppPreferences.commit();
    }

    @Test
    public void aTypedCardIsSavedAndShownOnTheHomeTab() throws Exception {
        EditNewCardActivity form = Robolectric.buildActivity(EditNewCardActivity.class).setup().get();
        // Inputs are listed in layout order. Here 0 and 1 are the two name parts, 3 is the company
        // and 4 is the mobile.
        List<EditText> inputs = inputs(form.findViewById(R.id.edit_form));
        inputs.get(0).setText("钱");
        inputs.get(1).setText("多多");
        inputs.get(3).setText("己公司");
        inputs.get(4).setText("13598765432");
        form.findViewById(R.id.btnFinish).performClick();
        // The form finishes only after saving, so waiting for that comes before the database is
        // read.
        idleUntil(() -> form.isFinishing());

        Cursor c = app.getContentResolver().query(JwProvider.CARD_CONTENT_URI,
                new String[]{"name", "company", "mobile", "isnew", "groupid"}, "userid=? AND lastname=?",
                new String[]{userId, "钱"}, null);
        assertTrue(c.moveToFirst());
        // The name column holds the last and first name joined together.
        assertEquals("钱多多", c.getString(0));
        assertEquals("己公司", c.getString(1));
        assertEquals("13598765432", c.getString(2));
        // A freshly typed card is expected to be marked new and to sit in group 1.
        assertEquals("1", c.getString(3));
        assertEquals("1", c.getString(4));
        c.close();
        boolean announced = false;
        // Any broadcast with the new-card action counts as the announcement.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            announced |= "com.pellezo.card.action.newcard".equals(i.getAction());
        }
        assertTrue(announced);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.cardList);
        // The home list fills later, so the test polls until an item of type Card has the full
        // name.
        idleUntil(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof com.pellezo.card.entity.Card && "钱多多".equals(((com.pellezo.card.entity.Card) item).name)) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aCardShotFromTheAddMenuIsUploadedAndWaitsToBeEnteredByHand() throws Exception {
        File shot = picture(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888), Color.LTGRAY);
        // Points CameraActivity at the JPEG written above as the picture to take.
        System.setProperty(CameraActivity.PICTURE_PROPERTY, shot.getAbsolutePath());
        try {
            Activity menu = Robolectric.buildActivity(AddCardTypeChooseActivity.class).setup().get();
            ((ViewGroup) menu.findViewById(R.id.layout)).getChildAt(0).performClick();
            // The first entry of the add menu must open the camera.
            Intent open = shadowOf(menu).getNextStartedActivity();
            assertEquals(CameraActivity.class.getName(), open.getComponent().getClassName());
            CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
            camera.findViewById(R.id.btn_shoot).performClick();
            // Robolectric records started services without running them, so the test waits for the
            // MessageService intent and runs it itself.
            idleUntil(() -> {
                Intent started = shadowOf(app).peekNextStartedService();
                return started != null && MessageService.class.getName().equals(started.getComponent().getClassName());
            });
            Intent service = shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(MessageService.class, service).create().handleIntent();

            String[] states = app.getResources().getStringArray(R.array.camera_recognize_states);
            TextView status = (TextView) camera.findViewById(R.id.camera_status);
            // Waits until the camera status shows the fourth entry of its states array.
            idleUntil(() -> states[3].contentEquals(status.getText()));
            int mine = 0;
            for (BackendServer.Upload up : server.uploads.values()) {
                // Only this user's uploads with data count, and exactly one means the shot was
                // sent once.
                mine += userId.equals(up.userId) && up.data.length > 0 ? 1 : 0;
            }
            assertEquals(1, mine);
            // After resuming, the home screen must show its waiting-card line with the carding
            // title.
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().resume().get();
            TextView waiting = (TextView) home.findViewById(R.id.deal_card_item);
            idleUntil(() -> waiting.getVisibility() == View.VISIBLE);
            assertEquals(app.getString(R.string.carding_title), waiting.getText().toString());
        } finally {
            System.clearProperty(CameraActivity.PICTURE_PROPERTY);
        }
    }

    @Test
    public void theTabHostsPhotoButtonShootsTwoCardsAndTheEditorsCancelReturnsToShooting() throws Exception {
        // The tab's photo flow runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NavigatTabActivity tabs = Robolectric.buildActivity(NavigatTabActivity.class).setup().get();
        // Gives background work started by the tab host time to run before the photo button is
        // pressed.
        Thread.sleep(1000);
        tabs.findViewById(R.id.radio_photo).performClick();
        // The photo button leads to ImageActivity and from there to the camera; shotScreen checks
        // both hops and returns the camera intent.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shotScreen(shadowOf(tabs).getNextStartedActivity())).setup().get();
        try {
            for (int color : new int[]{Color.RED, Color.BLUE}) {
                File shot = picture(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888), color);
                System.setProperty(CameraActivity.PICTURE_PROPERTY, shot.getAbsolutePath());
                // getNextStartedService removes one intent per call, so this drains earlier
                // services and the next one seen belongs to this shot.
                while (shadowOf(app).getNextStartedService() != null) {
                    // services the tab host started before this shot
                }
                camera.findViewById(R.id.btn_shoot).performClick();
                idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
                // Runs the service for each shot. The two colours make two different pictures.
                Robolectric.buildIntentService(MessageService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
            }
        } finally {
            System.clearProperty(CameraActivity.PICTURE_PROPERTY);
        }
        String[] states = app.getResources().getStringArray(R.array.camera_recognize_states);
        idleUntil(() -> states[3].contentEquals(((TextView) camera.findViewById(R.id.camera_status)).getText()));
        int mine = 0;
        for (BackendServer.Upload up : server.uploads.values()) {
            mine += userId.equals(up.userId) ? 1 : 0;
        }
        // Two uploads for this user means one upload per shot.
        assertEquals(2, mine);

        Intent picked = new Intent(app, CardLocalOcrActivity.class).putExtra("cardType", "0").putExtra("from", "from_card_detail");
        // CardLocalOcrActivity is assigned to a CardEditActivity variable, so the local OCR form
        // is an edit form.
        CardEditActivity form = Robolectric.buildActivity(CardLocalOcrActivity.class, picked).setup().get();
        form.findViewById(R.id.btnCancel).performClick();
        // Cancel must lead back to shooting; shotScreen asserts ImageActivity and then
        // CameraActivity.
        shotScreen(shadowOf(form).getNextStartedActivity());
    }

    /** The shooting screen ImageActivity leads to, opened without a picture. */
    private Intent shotScreen(Intent image) {
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        Activity shooting = Robolectric.buildActivity(ImageActivity.class, image).setup().get();
        // ImageActivity started without a picture goes straight on to CameraActivity.
        Intent open = shadowOf(shooting).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    @Test
    public void aScannedCardQrCodeOpensThatCard() throws Exception {
        // A second user whose own card is the one the QR code points to.
        String other = server.addUser("86+13600000009", "secret", "周", "庚公司");
        String cardId = server.users.get(other).ownCardId;
        // Colour 0 keeps the generated QR pixels instead of filling the bitmap.
        File qr = picture(GenerateQRcode.encode(GenerateQRcode.qrText(cardId, other), 400), 0);
        System.setProperty(CameraActivity.PICTURE_PROPERTY, qr.getAbsolutePath());
        try {
            Intent intent = new Intent(app, CameraActivity.class).putExtra("onlyQR", true);
            Activity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
            camera.findViewById(R.id.btn_shoot).performClick();
            // Decoding is not finished when the click returns, so the test waits for the next
            // activity.
            idleUntil(() -> shadowOf(camera).peekNextStartedActivity() != null);
            Intent opened = shadowOf(camera).getNextStartedActivity();
            assertEquals(CardDetailNewActivity.class.getName(), opened.getComponent().getClassName());
            // The opened id must match a card saved locally under this user, with the other user's
            // last name.
            String openedId = opened.getStringExtra("id");
            Cursor c = app.getContentResolver().query(JwProvider.CARD_CONTENT_URI, new String[]{"lastname", "dateline"},
                    "userid=? AND cardid=?", new String[]{userId, openedId}, null);
            assertTrue(c.moveToFirst());
            assertEquals("周", c.getString(0));
            // the detail screen's 更新时间 of the server's card: today
            assertEquals(CommonUtils.formatTime(String.valueOf(System.currentTimeMillis())), CommonUtils.formatTime(c.getString(1)));
            c.close();
        } finally {
            System.clearProperty(CameraActivity.PICTURE_PROPERTY);
        }
    }

    @Test
    public void exchangingFromTheSavedCardScreenReachesTheOwnerAfterTheSync() throws Exception {
        CardInfo own = new CardInfo();
        own.userID = userId;
        own.cardID = "own" + userId;
        own.lastName = "孙";
        own.mobile = "13700000001";
        own.company = "戊公司";
        own.position = "经理";
        // The user's own card is saved first, as the card the exchange sends.
        CardDao.saveMyCard(app, own);
        String other = server.addUser("86+13600000008", "secret", "吴", "壬公司");
        CardInfo held = new CardInfo();
        held.userID = userId;
        held.cardID = "held" + userId;
        // targetId links the held card to the other server user, who must receive the exchange
        // message.
        held.targetId = other;
        held.lastName = "吴";
        CardDao.insert(app, held);

        Intent intent = new Intent(app, CardSavedSuccessActivity.class).putExtra("id", held.cardID);
        Activity saved = Robolectric.buildActivity(CardSavedSuccessActivity.class, intent).setup().get();
        // Waits until the saved screen has loaded the card by id and shows its saved title.
        idleUntil(() -> "吴的名片已保存".contentEquals(((TextView) saved.findViewById(R.id.tv_name)).getText()));
        saved.findViewById(R.id.swap_card).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildIntentService(MessageService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        // Waits for a message to the other user, then checks that the first one comes from this
        // user.
        idleUntil(() -> !server.messagesTo(other).isEmpty());
        assertEquals(userId, server.messagesTo(other).get(0).senderId);
    }

    @Test
    public void anEditedOwnCardKeepsItsChangesAndTheLoginMobile() throws Exception {
        CardInfo own = new CardInfo();
        own.userID = userId;
        own.cardID = "own" + userId;
        // cardType "1" marks the user's own card, which the later query selects.
        own.cardType = "1";
        own.lastName = "孙";
        own.firstName = "一";
        own.company = "戊公司";
        CardDao.insert(app, own);
        JwApplication.setMyCard(CardDao.getCard(app, userId));
        // The account type is set to mobile before editing, and the saved card's mobile is
        // expected to equal the login username.
        JwApplication.getInstance().setAccountType(AccountType.MOBILE);

        Intent intent = new Intent(app, CardEditActivity.class).putExtra("card", CardDao.getCard(app, userId))
                .putExtra("cardType", "1").putExtra("from", "nofromcamera");
        CardEditActivity form = Robolectric.buildActivity(CardEditActivity.class, intent).setup().get();
        // Index 2 is the position and 3 is the company.
        List<EditText> inputs = inputs(form.findViewById(R.id.edit_form));
        inputs.get(2).setText("总监");
        inputs.get(3).setText("辛公司");
        form.findViewById(R.id.btnFinish).performClick();
        idleUntil(() -> form.isFinishing());

        Cursor c = app.getContentResolver().query(JwProvider.CARD_CONTENT_URI,
                new String[]{"cardid", "position", "company", "mobile"}, "userid=? AND cardtype='1'",
                new String[]{userId}, null);
        // Exactly one own card means editing updated the existing row rather than adding a new
        // one.
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("own" + userId, c.getString(0));
        assertEquals("总监", c.getString(1));
        assertEquals("辛公司", c.getString(2));
        // The card had no mobile, so the saved value can only come from the username preference.
        assertEquals(AppPreferences.getString("username", ""), c.getString(3));
        c.close();
    }

    @Test
    public void choosingMoreThanFiftyPhotosIsRefused() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("gallery").toFile();
        // Writes 51 images, one more than the chooser accepts.
        for (int i = 0; i < 51; i++) {
            // Varying the red channel with i gives each image its own colour.
            File f = picture(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Color.rgb(i, 100, 200));
            f.renameTo(new File(dir, "card" + i + ".jpg"));
        }
        System.setProperty(MediaStoreStandIn.DIR_PROPERTY, dir.getAbsolutePath());
        // The content provider registered under MediaStore.AUTHORITY reads the folder named in the
        // property, so the chooser lists these 51 files.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            Intent intent = new Intent(app, PicChooseActivity.class).putExtra("type", PicChooseActivity.PIC_CHOOSE_CLOUD)
                    .putExtra("select", false).putExtra("from", "mainActivity");
            PicChooseActivity chooser = Robolectric.buildActivity(PicChooseActivity.class, intent).setup().get();
            GridView grid = (GridView) chooser.findViewById(R.id.id_gridView);
            idleUntil(() -> grid.getAdapter() != null);
            assertEquals(51, grid.getAdapter().getCount());
            for (int i = 0; i < 51; i++) {
                // getView with a null convertView builds a new cell each time, and clicking it
                // selects that photo.
                grid.getAdapter().getView(i, null, grid).performClick();
            }
            // The 51st click is refused with a toast, and the confirm button's count stays at 50.
            assertEquals("批量导入的照片数量不能超过50张", ShadowToast.getTextOfLatestToast());
            assertTrue(((TextView) chooser.findViewById(R.id.btn_confirm)).getText().toString().endsWith("(50)"));
        } finally {
            System.clearProperty(MediaStoreStandIn.DIR_PROPERTY);
        }
    }

    /** The bitmap (filled with the colour unless it is 0) as a JPEG file. */
    private File picture(Bitmap bitmap, int color) throws Exception {
        // Colour 0 keeps the bitmap's own pixels, which the QR test needs.
        if (color != 0) {
            bitmap.eraseColor(color);
        }
        File f = File.createTempFile("pic", ".jpg");
        FileOutputStream out = new FileOutputStream(f);
        // Saves the bitmap as a JPEG at quality 95.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return f;
    }

    /**
     * Collects EditTexts depth-first in child order, so the indexes the tests use follow the
     * layout order.
     */
    private static List<EditText> inputs(View view) {
        List<EditText> list = new ArrayList<EditText>();
        if (view instanceof EditText) {
            list.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list.addAll(inputs(((ViewGroup) view).getChildAt(i)));
            }
        }
        return list;
    }
}
