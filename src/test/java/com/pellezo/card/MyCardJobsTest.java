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
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;

/** The jobs of the my-card area, from their screens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class MyCardJobsTest {

    private BackendServer server;
    private Application app;
    private String userId;
    private String mobile;

    @Before
    public void setUp() {
        server = BackendServer.shared();
        app = RuntimeEnvironment.getApplication();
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
        Activity add = Robolectric.buildActivity(EditResumeActivity.class,
                new Intent(app, EditResumeActivity.class).putExtra("createResume", true)).setup().get();
        ((EditText) add.findViewById(R.id.et_company)).setText("甲公司");
        ((EditText) add.findViewById(R.id.et_title)).setText("经理");
        ((TextView) add.findViewById(R.id.et_work_begin)).setText("2015-3");
        ((CheckBox) add.findViewById(R.id.resume_check)).setChecked(true);
        add.findViewById(R.id.btn_finish).performClick();
        Resume saved = (Resume) finished(add).getSerializableExtra("resume");
        JsonObject stored = server.resumes.get(saved.getWorkId());
        assertEquals("甲公司", stored.get("company").getAsString());
        assertEquals(userId, stored.get("userId").getAsString());

        Activity update = Robolectric.buildActivity(EditResumeActivity.class,
                new Intent(app, EditResumeActivity.class).putExtra("resume", saved)).setup().get();
        ((EditText) update.findViewById(R.id.et_title)).setText("总监");
        update.findViewById(R.id.btn_finish).performClick();
        finished(update);
        assertEquals("总监", server.resumes.get(saved.getWorkId()).get("title").getAsString());

        Activity delete = Robolectric.buildActivity(EditResumeActivity.class,
                new Intent(app, EditResumeActivity.class).putExtra("resume", saved)).setup().get();
        delete.findViewById(R.id.btn_delete).performClick();
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.sure));
        assertTrue(finished(delete).getBooleanExtra("delete", false));
        assertTrue(!server.resumes.containsKey(saved.getWorkId()));
    }

    @Test
    public void accountChangesWithTheCodeTheServerSent() throws Exception {
        String newMobile = "138" + mobile.substring(3);
        Activity first = Robolectric.buildActivity(ModifyMobileActivity.class).setup().get();
        ((WithClearerEditText) first.findViewById(R.id.modifymobile_ET)).setInputText(newMobile);
        first.findViewById(R.id.modify_next).performClick();
        idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(ModifyMobileFinishActivity.class.getName(), next.getComponent().getClassName());

        Activity second = Robolectric.buildActivity(ModifyMobileFinishActivity.class, next).setup().get();
        String code = server.verifyCodes.get(newMobile);
        assertNotNull(code);
        ((EditText) second.findViewById(R.id.modify_ET)).setText(code);
        Thread.sleep(1000); // a user's second tap, not a double tap
        second.findViewById(R.id.modifyfinishButton).performClick();
        idleUntil(second::isFinishing);
        assertEquals(newMobile, AppPreferences.getString("username", ""));
        assertEquals("86+" + newMobile, server.users.get(userId).userName);
    }

    @Test
    public void myQrCodeShowsMyCard() throws Exception {
        CardInfo mine = myCard();
        MyQRCodeActivity screen = Robolectric.buildActivity(MyQRCodeActivity.class).setup().get();
        ImageView qr = (ImageView) screen.findViewById(R.id.qrcode);
        idleUntil(() -> qr.getDrawable() != null);
        assertEquals("张三", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        assertNotNull(GenerateQRcode.getQRImagePath(mine.cardID));
    }

    @Test
    public void handingMyCardSendsMyShortLinkAndAnExchangeRequest() throws Exception {
        myCard();
        String other = server.addUser("li" + mobile + "@example.com", "secret", "李", "乙公司");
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
        ActivityController<MyCardInitActivity> init = Robolectric.buildActivity(MyCardInitActivity.class).setup();
        init.get().findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(init.get()).getNextStartedActivity();
        MycardEditDetailActivity form = Robolectric.buildActivity(MycardEditDetailActivity.class, edit).setup().get();
        type(form, "lastName", "王");
        type(form, "firstName", "五");
        type(form, "company", "丙公司");
        form.findViewById(R.id.btnFinish).performClick();
        assertTrue(form.isFinishing());

        init.pause().stop().restart().start();
        Intent mine = shadowOf(init.get()).getNextStartedActivity();
        assertEquals(MyContactDetailActivityNew.class.getName(), mine.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(MyContactDetailActivityNew.class, mine).setup().get();
        assertEquals("王五", ((TextView) screen.findViewById(R.id.card_name)).getText().toString());
        assertEquals("丙公司", ((TextView) screen.findViewById(R.id.card_company)).getText().toString());
    }

    @Test
    public void claimingACardTheServerFoundMakesItMyCard() throws Exception {
        String holder = server.addUser("holder" + mobile + "@example.com", "secret", "赵", "丁公司");
        String owner = "unregistered" + mobile;
        JsonObject found = new JsonObject();
        found.addProperty("cardID", "found" + mobile);
        found.addProperty("userID", holder);
        found.addProperty("targetId", owner);
        server.cards.put("found" + mobile, found);
        CardInfo candidate = new CardInfo();
        candidate.cardID = "found" + mobile;
        candidate.targetId = owner;
        candidate.lastName = "张";
        candidate.firstName = "三";
        MainActivity.claimCandidates.clear();
        MainActivity.claimCandidates.add(candidate);

        ClaimCardActivity screen = Robolectric.buildActivity(ClaimCardActivity.class).setup().get();
        screen.findViewById(R.id.mynewcard).performClick();
        idleUntil(screen::isFinishing);
        assertEquals(userId, server.cards.get("found" + mobile).get("targetId").getAsString());
        assertEquals("张三", CardDao.getCard(app, userId).lastName + CardDao.getCard(app, userId).firstName);
        assertEquals(MyContactDetailActivityNew.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editingMyCardStoresItAndOffersToTellMyContacts() throws Exception {
        CardInfo mine = myCard();
        mine.isupload = "1";
        mine.issuccess = "1";
        CardDao.saveMyCard(app, mine);
        ActivityController<MyCardDetailActivity> detail = Robolectric.buildActivity(MyCardDetailActivity.class).setup();
        detail.get().findViewById(R.id.btn_option).performClick();
        Intent edit = null;
        for (Intent i; (i = shadowOf(detail.get()).getNextStartedActivity()) != null; ) {
            if (MycardEditDetailActivity.class.getName().equals(i.getComponent().getClassName())) {
                edit = i;
            }
        }
        assertNotNull(edit);
        MycardEditDetailActivity form = Robolectric.buildActivity(MycardEditDetailActivity.class, edit).setup().get();
        type(form, "company", "乙公司");
        form.findViewById(R.id.btnFinish).performClick();
        assertEquals("乙公司", CardDao.getCard(app, userId).company);

        detail.pause().resume();
        assertEquals("乙公司", ((TextView) detail.get().findViewById(R.id.condt_mcompany)).getText().toString());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.updatenotifydesc)));
    }

    // ---- helpers ----

    /** My own card, stored as the app stores it. */
    private CardInfo myCard() {
        UserSharePreferences.set("userID", userId);
        CardInfo card = new CardInfo();
        card.cardID = "mine" + mobile;
        card.userID = userId;
        card.lastName = "张";
        card.firstName = "三";
        card.company = "甲公司";
        card.mobile = mobile;
        CardDao.saveMyCard(app, card);
        JwApplication.setMyCard(card);
        return card;
    }

    /** Types into the form's input of the card field. */
    private static void type(EditDetailActivity form, String field, String text) {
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
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
    }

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
