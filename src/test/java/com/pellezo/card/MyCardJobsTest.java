/*
 * Drives the my-card screens under Robolectric against BackendServer and checks what reaches the
 * server and the local card store. The jobs covered are resumes, a mobile change with the server's
 * code, the QR code, sharing a held card, creating, claiming and editing an own card, photos and
 * status lines. setUp registers a user with a time-based mobile and logs it in through
 * AppPreferences; myCard then stores that user's own card locally and on JwApplication. Background
 * work runs by hand: finished and runMessageService drain the started services and run
 * WorkHttpService or MessageService, and SyncThread.run is called on the test thread. Screens that
 * another screen starts are taken from its started-activity queue and built with that Intent.
 */
package com.pellezo.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pellezo.card.LooperIdle.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.activity.own.MyQRCodeActivity;
import com.pellezo.card.config.AccountType;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.Resume;
import com.pellezo.card.host.BackendServer;
import com.pellezo.card.http.service.WorkHttpService;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.sync.SyncThread;
import com.pellezo.card.tool.GenerateQRcode;
import com.pellezo.card.view.WithClearerEditText;
import com.yn.framework.data.UserSharePreferences;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** The jobs of the my-card area, from their screens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class MyCardJobsTest {

    private BackendServer server;
    private Application app;
    /**
     * Server id of the user each test acts as.
     */
    private String userId;
    /**
     * The user's mobile without country code; userWithoutCard changes its prefix, and heldCard
     * puts it in card ids.
     */
    private String mobile;

    @Before
    public void setUp() {
        server = BackendServer.shared();
        app = RuntimeEnvironment.getApplication();
        // Prefix 139 and eight time digits in 10000000..99999998: 1234567890 % 89999999 =
        // 64567903, plus 10000000 gives 13974567903.
        mobile = "139" + String.valueOf(10000000 + (System.nanoTime() / 1000) % 89999999);
        userId = server.addUser("86+" + mobile, "secret", "张", "甲公司");
        AppPreferences.putString("userID", userId);
        AppPreferences.putString("username", mobile);
        AppPreferences.putString("countryCode", "86");
        AppPreferences.commit();
        JwApplication.getInstance().setAccountType(AccountType.MOBILE);
    }

    @Test
    public void resumeIsAddedUpdatedAndDeletedOnTheServer() throws Exception {
        // createResume true opens an empty form; the filled fields are sent when finish is tapped.
        Activity add = Robolectric.buildActivity(EditResumeActivity.class,
                new Intent(app, EditResumeActivity.class).putExtra("createResume", true)).setup().get();
        ((EditText) add.findViewById(R.id.et_company)).setText("甲公司");
        ((EditText) add.findViewById(R.id.et_title)).setText("经理");
        ((TextView) add.findViewById(R.id.et_work_begin)).setText("2015-3");
        ((CheckBox) add.findViewById(R.id.resume_check)).setChecked(true);
        add.findViewById(R.id.btn_finish).performClick();
        // finished runs the save request and returns the result Intent; the resume's work id keys
        // the server's resume map.
        Resume saved = (Resume) finished(add).getSerializableExtra("resume");
        JsonObject stored = server.resumes.get(saved.getWorkId());
        assertEquals("甲公司", stored.get("company").getAsString());
        assertEquals(userId, stored.get("userId").getAsString());

        // Passing the saved resume opens it for editing; only the title changes.
        Activity update = Robolectric.buildActivity(EditResumeActivity.class,
                new Intent(app, EditResumeActivity.class).putExtra("resume", saved)).setup().get();
        ((EditText) update.findViewById(R.id.et_title)).setText("总监");
        update.findViewById(R.id.btn_finish).performClick();
        finished(update);
        assertEquals("总监", server.resumes.get(saved.getWorkId()).get("title").getAsString());

        Activity delete = Robolectric.buildActivity(EditResumeActivity.class,
                new Intent(app, EditResumeActivity.class).putExtra("resume", saved)).setup().get();
        // Delete asks for confirmation first; the sure button in the latest dialog carries it out.
        delete.findViewById(R.id.btn_delete).performClick();
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.sure));
        assertTrue(finished(delete).getBooleanExtra("delete", false));
        assertTrue(!server.resumes.containsKey(saved.getWorkId()));
    }

    @Test
    public void accountChangesWithTheCodeTheServerSent() throws Exception {
        // The same number with 138 in place of 139, e.g. 13974567903 becomes 13874567903.
        String newMobile = "138" + mobile.substring(3);
        Activity first = Robolectric.buildActivity(ModifyMobileActivity.class).setup().get();
        ((WithClearerEditText) first.findViewById(R.id.modifymobile_ET)).setInputText(newMobile);
        Thread.sleep(1000); // not a double tap after another test's last tap
        first.findViewById(R.id.modify_next).performClick();
        idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(ModifyMobileFinishActivity.class.getName(), next.getComponent().getClassName());

        Activity second = Robolectric.buildActivity(ModifyMobileFinishActivity.class, next).setup().get();
        // The code the server generated for the new number, read from its map as a user would read
        // the SMS.
        String code = server.verifyCodes.get(newMobile);
        assertNotNull(code);
        ((EditText) second.findViewById(R.id.modify_ET)).setText(code);
        Thread.sleep(1000); // a user's second tap, not a double tap
        second.findViewById(R.id.modifyfinishButton).performClick();
        idleUntil(second::isFinishing);
        // Both the local username and the server's user name, with its 86+ prefix, must change.
        assertEquals(newMobile, AppPreferences.getString("username", ""));
        assertEquals("86+" + newMobile, server.users.get(userId).userName);
    }

    @Test
    public void myQrCodeShowsMyCard() throws Exception {
        CardInfo mine = myCard();
        MyQRCodeActivity screen = Robolectric.buildActivity(MyQRCodeActivity.class).setup().get();
        ImageView qr = (ImageView) screen.findViewById(R.id.qrcode);
        // The QR image arrives later, so the test waits for a drawable.
        idleUntil(() -> qr.getDrawable() != null);
        // The name shown joins last name 张 and first name 三.
        assertEquals("张三", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        assertNotNull(GenerateQRcode.getQRImagePath(mine.cardID));
    }

    @Test
    public void handingMyCardSendsMyShortLinkAndAnExchangeRequest() throws Exception {
        myCard();
        String other = server.addUser("li" + mobile + "@example.com", "secret", "李", "乙公司");
        // A card of the other user, stored locally under me with that user as targetId and the
        // mobile the SMS goes to.
        Card held = new Card();
        held.cardID = "held" + mobile;
        held.setUserID(userId);
        held.targetId = other;
        held.lastName = "李";
        held.mobile = "13700000000";
        held.phoneCompany = "010-88886666";
        Cards.insertCard(app, held);

        CardDetailNewActivity screen = Robolectric.buildActivity(CardDetailNewActivity.class,
                new Intent(app, CardDetailNewActivity.class).putExtra("id", held.cardID)).setup().get();
        screen.findViewById(R.id.detail_share).performClick();
        // The SMS option must start an SMS to the card's mobile whose body has my link under the
        // server's /s/ path, and send the other user a request from me.
        click(ShadowDialog.getLatestDialog(), "发短信");
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13700000000", sms.getData().toString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.contains(server.getUrl() + "/s/"));
        idleUntil(() -> !server.messagesTo(other).isEmpty());
        assertEquals(userId, server.messagesTo(other).get(0).senderId);
    }

    @Test
    public void userWithNoCardTypesOneAndSeesItOnTheMyCardScreen() throws Exception {
        // A user with no own card starts on MyCardInitActivity, whose edit button opens the form.
        ActivityController<MyCardInitActivity> init = Robolectric.buildActivity(MyCardInitActivity.class).setup();
        init.get().findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(init.get()).getNextStartedActivity();
        MycardEditDetailActivity form = Robolectric.buildActivity(MycardEditDetailActivity.class, edit).setup().get();
        type(form, "lastName", "王");
        type(form, "firstName", "五");
        type(form, "company", "丙公司");
        form.findViewById(R.id.btnFinish).performClick();
        assertTrue(form.isFinishing());

        // Restarting the init screen after the form finished makes it start the card screen for
        // the new card.
        init.pause().stop().restart().start();
        Intent mine = shadowOf(init.get()).getNextStartedActivity();
        assertEquals(MyContactDetailActivityNew.class.getName(), mine.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(MyContactDetailActivityNew.class, mine).setup().get();
        assertEquals("王五", ((TextView) screen.findViewById(R.id.card_name)).getText().toString());
        assertEquals("丙公司", ((TextView) screen.findViewById(R.id.card_company)).getText().toString());
    }

    @Test
    public void cardsOthersHoldWithMyMobileAreOfferedAndTheChosenOneBecomesMine() throws Exception {
        // A phone user with no card and three cards typed in by others: two carry my mobile and
        // one another number.
        String me = userWithoutCard();
        String b = heldCard("甲公司", mobile);
        String c = heldCard("乙公司", mobile);
        String other = heldCard("丙公司", "13000000000");
        // b's server copy gets a remark, a group and sync 2, fields of its holder that must not
        // pass into my own card.
        JsonObject bHolds = server.cards.get(b);
        bHolds.addProperty("remark", "B的私人备注");
        bHolds.addProperty("groupName", "同事");
        bHolds.addProperty("sync", 2);
        NavigatTabActivity tabs = tabsWithClaimsLoaded();
        // Only the two cards with my mobile are offered.
        assertEquals(2, MainActivity.claimCards.size());
        tabs.findViewById(R.id.radio_me).performClick();
        ActivityController<ClaimCardActivity> shown = Robolectric.buildActivity(ClaimCardActivity.class, started(tabs, ClaimCardActivity.class)).setup();
        // recreate rebuilds the claim screen, which must still show the offered card's name
        // afterwards.
        shown.recreate(); // the phone is turned while the cards are offered
        ClaimCardActivity claim = shown.get();
        assertEquals("张三", ((TextView) claim.findViewById(R.id.claim_imagetoptv)).getText().toString());
        Button mine = (Button) claim.findViewById(R.id.mynewcard);
        assertEquals("这是我的最新名片", mine.getText().toString());
        // Claiming the first offered card finishes the screen and opens my card screen.
        mine.performClick();
        idleUntil(claim::isFinishing);
        started(claim, MyContactDetailActivityNew.class);

        // The claimed card becomes my own card under my server own-card id, with b's company; both
        // claimed copies now point at me, the third keeps targetId -1.
        CardInfo own = CardDao.getCard(app, me);
        assertEquals("甲公司", own.company);
        assertEquals(server.users.get(me).ownCardId, own.cardID);
        assertEquals("甲公司", server.cards.get(own.cardID).get("company").getAsString());
        assertEquals(me, server.cards.get(b).get("targetId").getAsString());
        assertEquals(me, server.cards.get(c).get("targetId").getAsString());
        assertEquals("-1", server.cards.get(other).get("targetId").getAsString());
        // the claimed card has none of the holder's own fields, and my first sync tells the holders nothing
        assertEquals("", own.remark + own.groupName);
        assertTrue(!server.cards.get(own.cardID).has("remark") && !server.cards.get(own.cardID).has("groupName"));
        // A sync right after the claim must send no message to either holder.
        new SyncThread(app).run();
        assertTrue(server.messagesTo(bHolds.get("userID").getAsString()).isEmpty());
        assertTrue(server.messagesTo(server.cards.get(c).get("userID").getAsString()).isEmpty());
    }

    @Test
    public void skippingTheClaimStopsTheAsking() throws Exception {
        userWithoutCard();
        heldCard("甲公司", mobile);
        NavigatTabActivity tabs = tabsWithClaimsLoaded();
        tabs.findViewById(R.id.radio_me).performClick();
        ClaimCardActivity claim = Robolectric.buildActivity(ClaimCardActivity.class, started(tabs, ClaimCardActivity.class)).setup().get();
        claim.findViewById(R.id.claimskip).performClick();
        started(claim, MyContactDetailActivityNew.class);

        // A new tab host loads claims again, yet the me tab now opens MyCardInitActivity instead
        // of the claim screen.
        NavigatTabActivity again = tabsWithClaimsLoaded();
        again.findViewById(R.id.radio_me).performClick();
        started(again, MyCardInitActivity.class);
    }

    /**
     * NATIVE graphics make Bitmap.compress write real JPEG bytes for the upload.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPhotoIsUploadedAndMyCardOnTheServerShowsIt() throws Exception {
        loggedIn();
        String cardId = myCard().cardID;
        changePhoto();
        // The server card must point at an image under /image/, and the local card must hold the
        // same path.
        String url = server.cards.get(cardId).get("photoRemotePath").getAsString();
        assertTrue(url, url.startsWith(server.getUrl() + "/image/"));
        assertEquals(url, CardDao.getCard(app, userId).photoRemotePath);
        // Uploads are keyed by the url's last path segment; its first two bytes must be the marker
        // every JPEG file starts with.
        byte[] stored = server.uploads.get(url.substring(url.lastIndexOf('/') + 1)).data;
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewStatusLineReachesMyCardOnTheServerAndStaysWhenThePhotoChanges() throws Exception {
        loggedIn();
        String cardId = myCard().cardID;
        ActivityController<MyContactDetailActivity> page = Robolectric.buildActivity(MyContactDetailActivity.class).setup();
        Activity detail = page.get();
        detail.findViewById(R.id.down_part).performClick();
        // down_part starts the status screen for a result; the same Intent hands the result back
        // below.
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity status = Robolectric.buildActivity(AddMyStatusActivity.class, edit).setup().get();
        ((EditText) status.findViewById(R.id.et_status)).setText("今天在北京");
        status.findViewById(R.id.btn_finish).performClick();
        // The status screen's result is delivered to the detail screen by hand, then a sync sends
        // the signature to the server.
        shadowOf(detail).receiveResult(edit, shadowOf(status).getResultCode(), shadowOf(status).getResultIntent());
        new SyncThread(app).run();
        assertEquals("今天在北京", server.cards.get(cardId).get("signature").getAsString());

        // A later photo change must keep the signature on the server, locally, and on the screen
        // after resume.
        changePhoto();
        assertEquals("今天在北京", server.cards.get(cardId).get("signature").getAsString());
        assertEquals("今天在北京", CardDao.getCard(app, userId).signature);
        page.pause().resume();
        assertEquals("今天在北京", ((TextView) detail.findViewById(R.id.card_sign)).getText().toString());
    }

    @Test
    public void editingMyCardStoresItAndOffersToTellMyContacts() throws Exception {
        loggedIn();
        CardInfo mine = myCard();
        mine.isupload = "1";
        mine.issuccess = "1";
        CardDao.saveMyCard(app, mine);
        String[] holders = {server.addUser("h1" + mobile + "@example.com", "secret", "李", "乙方"),
                server.addUser("h2" + mobile + "@example.com", "secret", "王", "丙方")};
        String[] copies = {"c1" + mobile, "c2" + mobile, "c3" + mobile}; // the first holder keeps two
        for (int i = 0; i < copies.length; i++) {
            JsonObject copy = new JsonObject();
            copy.addProperty("cardID", copies[i]);
            // i / 2 maps copies 0 and 1 to the first holder and copy 2 to the second.
            copy.addProperty("userID", holders[i / 2]);
            copy.addProperty("targetId", userId);
            copy.addProperty("company", "甲公司");
            // Written under the server's lock, as heldCard does.
            synchronized (server) {
                server.cards.put(copies[i], copy);
            }
        }
        ActivityController<MyCardDetailActivity> detail = Robolectric.buildActivity(MyCardDetailActivity.class).setup();
        // The local card changes at once; the message service then carries the new company to
        // every server copy.
        edit(detail.get(), "乙公司");
        assertEquals("乙公司", CardDao.getCard(app, userId).company);
        runMessageService();
        // The second holder's copy changes before the notify dialog is answered.
        idleUntil(() -> "乙公司".equals(server.cards.get(copies[2]).get("company").getAsString()));
        detail.pause().resume();
        assertEquals("乙公司", ((TextView) detail.get().findViewById(R.id.condt_mcompany)).getText().toString());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.updatenotifydesc)));
        // Cancel leaves both holders without messages, though the first holder's copy was still
        // updated.
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.cancel));
        runMessageService();
        assertEquals("乙公司", server.cards.get(copies[0]).get("company").getAsString());
        assertTrue(server.messagesTo(holders[0]).isEmpty() && server.messagesTo(holders[1]).isEmpty());

        edit(detail.get(), "丙公司");
        runMessageService();
        detail.pause().resume();
        // This time the notice is agreed to; each holder gets exactly one, though the first holds
        // two copies.
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.agreenotify));
        runMessageService();
        idleUntil(() -> !server.messagesTo(holders[0]).isEmpty() && !server.messagesTo(holders[1]).isEmpty());
        for (String holder : holders) {
            assertEquals(1, server.messagesTo(holder).size());
            assertEquals("张三更新了名片", server.messagesTo(holder).get(0).title);
        }
        assertEquals("丙公司", server.cards.get(copies[1]).get("company").getAsString());
    }

    // ---- helpers ----

    /** Picks a photo for my card from my card's screen and lets the message service send it. */
    private void changePhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity detail = Robolectric.buildActivity(MyCardDetailActivity.class).setup().get();
        Activity upload = Robolectric.buildActivity(UploadPhotoActivity.class, started(detail, UploadPhotoActivity.class)).setup().get();
        upload.findViewById(R.id.btnUploadImage).performClick();
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        File jpeg = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(jpeg));
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(upload.isFinishing());

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MessageService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
        idleUntil(() -> CardDao.getCard(app, userId).sync == 0);
    }

    /** A user registered with a new mobile and no card of his own, logged in on the phone. */
    private String userWithoutCard() {
        // Swaps the prefix to 136 so the number is new, and registers with no name or company.
        mobile = "136" + mobile.substring(3);
        String me = server.addUser("86+" + mobile, "secret", null, null);
        AppPreferences.putString("userID", me);
        AppPreferences.putString("username", mobile);
        loggedIn();
        // claimCandidates is static on MainActivity, so it is cleared of earlier tests'
        // candidates.
        MainActivity.claimCandidates.clear();
        return me;
    }

    private void loggedIn() {
        AppPreferences.putString("login", "1");
        AppPreferences.putString("loginMode", "1");
        AppPreferences.putString("token", "t");
        AppPreferences.commit();
    }

    /** A card of 张三 with the mobile, typed in by another user. */
    private String heldCard(String company, String cardMobile) {
        JsonObject card = new JsonObject();
        // The id joins held, the company's hash code and my mobile.
        String id = "held" + company.hashCode() + mobile;
        card.addProperty("cardID", id);
        // Each card gets its own new holder, registered with an e-mail address.
        card.addProperty("userID", server.addUser("b" + id + "@example.com", "secret", "李", "乙方"));
        // -1 is the targetId that the claim test expects unclaimed cards to keep.
        card.addProperty("targetId", "-1");
        card.addProperty("lastName", "张");
        card.addProperty("firstName", "三");
        card.addProperty("company", company);
        card.addProperty("mobile", cardMobile);
        synchronized (server) {
            server.cards.put(id, card);
        }
        return id;
    }

    /** The tab host with its home tab (the card holder) started, once the claimable cards came. */
    private NavigatTabActivity tabsWithClaimsLoaded() throws Exception {
        NavigatTabActivity tabs = Robolectric.buildActivity(NavigatTabActivity.class).setup().get();
        // The Intent of the tab host's current tab, the home tab, is built into MainActivity
        // directly.
        Intent home = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        Robolectric.buildActivity(MainActivity.class, home).setup();
        // The static claimCards list fills once the claimable cards arrive.
        idleUntil(() -> !MainActivity.claimCards.isEmpty());
        return tabs;
    }

    /** The activity of the class that the screen started (other starts are passed over). */
    private static Intent started(Activity screen, Class<?> cls) {
        // Consumes the started queue until a match; starts of other classes are dropped, and an
        // empty queue fails.
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(cls.getName() + " not started");
    }

    /** My own card (the server's), stored as the app stores it. */
    private CardInfo myCard() {
        // The user id is also written to the framework's UserSharePreferences.
        UserSharePreferences.set("userID", userId);
        CardInfo card = new CardInfo();
        card.cardID = server.users.get(userId).ownCardId;
        card.userID = userId;
        card.lastName = "张";
        card.firstName = "三";
        card.company = "甲公司";
        card.mobile = mobile;
        // Saved to the local store and set on JwApplication.
        CardDao.saveMyCard(app, card);
        JwApplication.setMyCard(card);
        return card;
    }

    /** Edits the company of my card from the detail screen's edit button. */
    private void edit(MyCardDetailActivity detail, String company) {
        // btn_option opens the edit form, read from the started queue and built with its Intent.
        detail.findViewById(R.id.btn_option).performClick();
        MycardEditDetailActivity form = Robolectric.buildActivity(MycardEditDetailActivity.class,
                started(detail, MycardEditDetailActivity.class)).setup().get();
        type(form, "company", company);
        form.findViewById(R.id.btnFinish).performClick();
    }

    /** Runs the rounds of the background service that the screens started, one after another. */
    private void runMessageService() throws Exception {
        // The queue is read again after each run, so services started during a run also run; each
        // MessageService is awaited until it stops itself, and other services are dropped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (MessageService.class.getName().equals(i.getComponent().getClassName())) {
                MessageService service = Robolectric.buildService(MessageService.class, i).create().startCommand(0, 1).get();
                idleUntil(() -> shadowOf(service).isStoppedBySelf());
            }
        }
    }

    /** Types into the form's input of the card field. */
    private static void type(EditDetailActivity form, String field, String text) {
        // Each form entry binds a card field name to its input; an unknown field fails.
        for (EditDetailActivity.FormEntry entry : form.entries) {
            if (entry.cardMember.equals(field)) {
                entry.input.setText(text);
                return;
            }
        }
        throw new AssertionError("no input for " + field);
    }

    /** Runs the requests the screen handed to WorkHttpService, then waits for it to close. */
    private Intent finished(Activity activity) throws Exception {
        Intent service;
        // Runs each queued WorkHttpService intent in a new instance and drops the rest, then waits
        // for the screen to finish with RESULT_OK.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (WorkHttpService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(WorkHttpService.class, service).create().startCommand(0, 1);
            }
        }
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    private static void click(Dialog dialog, String text) {
        // Searches the dialog's view tree for the text, failing with that text if it is absent.
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
    }

    /**
     * Depth-first search over children in index order; returns the first TextView showing exactly
     * the text, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
