/*
 * Robolectric tests that drive the card app through its screens (card detail and its menu, chat,
 * group management, the contact-saving screen, a debug console, the photo chooser and the reshoot
 * screen). Each test then checks the outcome in the local card store, the phone's contacts
 * provider or the BackendServer. setUp registers a new user on the server and writes its id into
 * AppPreferences, so cards, groups and images a test stores belong to the same user the screens
 * read. Work the screens hand to services is run by the tests themselves through runRequests and
 * uploadPictures. Tests wait on asynchronous results with idleUntil, and find and findClass walk
 * view trees to reach what a user would tap.
 */
package com.pellezo.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pellezo.card.LooperIdle.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.activity.card.CardSavedSuccessActivity;
import com.pellezo.card.activity.card.SaveContactActivity;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.activity.newcard.GroupCardActivity;
import com.pellezo.card.activity.sql.TextActivity;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.GroupInfo;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.entity.dao.GroupDao;
import com.pellezo.card.host.BackendServer;
import com.pellezo.card.host.ContactsProviderStandIn;
import com.pellezo.card.host.MediaStoreStandIn;
import com.pellezo.card.http.service.WorkHttpService;
import com.pellezo.card.multipic.PicChooseActivity;
import com.pellezo.card.service.MessageService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import com.tencent.imsdk.TIMManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The card detail screen, groups and saving to the phone's contacts, from their screens. */
@RunWith(RobolectricTestRunner.class)
public class CardDetailJobsTest {

    /**
     * Fetched with shared() before every test; tests read its users, messages, groups and uploads
     * to check what the screens sent.
     */
    private BackendServer server;
    private Application app;
    /**
     * Id the server returned for this test's user; it is set as userID in AppPreferences, put on
     * every stored card and group, and bound as the single argument of rows' queries.
     */
    private String userId;

    @Before
    public void setUp() {
        server = BackendServer.shared();
        app = RuntimeEnvironment.getApplication();
        // For a non-negative nanoTime, nanoTime/1000 mod 89999999 lies in 0..89999998, so adding
        // 10000000 gives eight digits from 10000000 to 99999998; a remainder of 5 gives
        // 13810000005, an 11-digit mobile that changes from test to test.
        String mobile = "138" + String.valueOf(10000000 + (System.nanoTime() / 1000) % 89999999);
        userId = server.addUser("86+" + mobile, "secret", "李", "乙公司");
        // userID and loginMode are written and committed before any activity is built, so every
        // screen a test opens starts with this user's session.
        AppPreferences.putString("userID", userId);
        AppPreferences.putString("loginMode", "1");
        AppPreferences.commit();
    }

    private CardInfo storeCard(String cardId, String store, String targetId) {
        // Default person 王小明 with mobile 13912345678, the values most assertions look for.
        return storeCard(cardId, store, targetId, "王", "小明", "13912345678");
    }

    /**
     * Inserts a card for the current user through CardDao and returns it; tests pass store as
     * "true" or "false" and targetId as "-1" or a server user id when the card must lead to
     * another user for exchange or chat.
     */
    private CardInfo storeCard(String cardId, String store, String targetId, String last, String first, String mobile) {
        CardInfo c = new CardInfo();
        c.userID = userId;
        c.cardID = cardId;
        c.targetId = targetId;
        c.lastName = last;
        c.firstName = first;
        // Plain concatenation, so 王 and 小明 give the title 王小明, and empty parts give an empty name,
        // which the nameless-card cases rely on.
        c.name = last + first;
        c.mobile = mobile;
        // Every stored card gets this e-mail; nameOnlyCard clears it afterwards through the
        // provider.
        c.email = "xm@example.com";
        c.company = "丙公司";
        c.position = "经理";
        c.store = store;
        CardDao.insert(app, c);
        return c;
    }

    private Activity openDetail(String cardId) {
        // The detail screen finds the card by both cardId and userId extras, so a card stored for
        // another user would not be the one shown.
        Intent intent = new Intent(app, CardDetailActivity.class).putExtra("cardId", cardId).putExtra("userId", userId);
        ActivityController<CardDetailActivity> controller = Robolectric.buildActivity(CardDetailActivity.class, intent);
        // setup takes the activity through create, start, resume and visible, so its views and
        // popups exist when it is returned.
        return controller.setup().get();
    }

    @Test
    public void openingAStoredCardShowsItsFields() throws Exception {
        Activity detail = openDetail(storeCard("c1", "true", "-1").cardID);
        // Work the screen posted to the main looper during setup runs here, before the fields are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("王小明", ((TextView) detail.findViewById(R.id.title_bar_name)).getText().toString());
        // The fields sit in a ListView; find builds each adapter row itself, so rows not yet laid
        // out are still searched.
        View list = detail.findViewById(android.R.id.list);
        assertNotNull(find(list, "13912345678"));
        assertNotNull(find(list, "xm@example.com"));
        assertNotNull(find(list, "丙公司"));
    }

    @Test
    public void exchangeFromTheDetailScreenCreatesARequestForTheOtherUser() throws Exception {
        String other = server.addUser("86+13700000001", "secret", "赵", "丁公司");
        // store "false" and a real target user make the first bottom button offer the exchange.
        Activity detail = openDetail(storeCard("c2", "false", other).cardID);
        Thread.sleep(1000); // a user's tap, not a double tap after the previous test's
        detail.findViewById(R.id.btn_layout_bottom_first).performClick();
        // The dialog's exchange entry is found by its label string rather than by id.
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.card_exchange));
        // The exchange request is only recorded as a started WorkHttpService intent; runRequests
        // runs it against the server.
        runRequests();
        // peek leaves the intent queued, so getNextStartedActivity below still returns the same
        // one.
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(AddContactFinishActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The server holding a message for the other user shows the request reached them.
        assertFalse(server.messagesTo(other).isEmpty());
    }

    @Test
    public void chatTextsGoToTheOtherUserOverTheImChannelAndTheReplyComesBack() throws Exception {
        String other = server.addUser("86+13700000002", "secret", "乙", "丁公司");
        // With store "true" and a real target, the same first bottom button opens ChatActivity
        // instead of the exchange dialog.
        Activity detail = openDetail(storeCard("c10", "true", other).cardID);
        Thread.sleep(1000); // a user's tap, not a double tap after the previous test's
        detail.findViewById(R.id.btn_layout_bottom_first).performClick();
        // The chat screen is built from the exact intent the detail screen started, so it carries
        // whatever target extras that screen set.
        say(Robolectric.buildActivity(ChatActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get(),
                userId, "你好，乙", "周五见");

        // The user id is switched and committed before closeSocket and before the next chat screen
        // is built, so say's login check waits for other, not userId.
        AppPreferences.putString("userID", other);
        AppPreferences.commit();
        ((JwApplication) app).closeSocket();
        Activity chat = say(Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("targetid", userId)).setup().get(), other, "好的");
        // Each item prints as a speaker prefix and its text; seen by other, the two texts from
        // userId are 对方 and the reply is 我, in sending order.
        assertEquals(Arrays.asList("对方：你好，乙", "对方：周五见", "我：好的"), lines(chat));

        // Back as userId, a new chat screen shows the same three lines with the prefixes swapped,
        // so the history is kept per pair of users.
        AppPreferences.putString("userID", userId);
        AppPreferences.commit();
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("targetid", other)).setup().get();
        assertEquals(Arrays.asList("我：你好，乙", "我：周五见", "对方：好的"), lines(chat));
    }

    /** Once the IM channel is logged in as me, sends the texts from the chat screen and lets them arrive. */
    private static Activity say(Activity chat, String me, String... texts) throws Exception {
        // Texts typed before the IM login would be sent as the wrong user or not at all, so the
        // loop starts only once the login user equals me.
        idleUntil(() -> me.equals(TIMManager.getInstance().getLoginUser()));
        for (String text : texts) {
            ((EditText) chat.findViewById(R.id.et_chat_input)).setText(text);
            chat.findViewById(R.id.btn_chat_send).performClick();
            Thread.sleep(2);
        }
        // Idling after the last send lets delivered messages reach the list before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    private static List<String> lines(Activity chat) {
        // Lines are String.valueOf of each adapter item in adapter order, so the asserted forms
        // such as 我：好的 are the items' own toString.
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            lines.add(String.valueOf(adapter.getItem(i)));
        }
        return lines;
    }

    @Test
    public void savingACardPutsItsNameAndWaysIntoThePhonesContacts() throws Exception {
        // The provider class is registered under ContactsContract.AUTHORITY, so the screen's
        // writes and count's queries reach the same data.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        storeCard("c3", "true", "-1");
        ContentValues v = new ContentValues();
        // The im value carries a QQ: prefix; the assertion below expects just 12345678 stored with
        // protocol PROTOCOL_QQ.
        v.put("im", "QQ:12345678");
        // storeCard sets no im, so it is added with a provider update on the card row.
        app.getContentResolver().update(JwProvider.CARD_CONTENT_URI, v, "cardid=?", new String[]{"c3"});
        saveFromDetail("c3");
        // The IM row is waited for first; the name, phone and e-mail rows are counted only once it
        // exists.
        idleUntil(() -> count(ContactsContract.Data.MIMETYPE + "=?",
                ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE) > 0);
        assertEquals(1, count(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + " LIKE ?", "%小明%"));
        assertEquals(1, count(ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", "13912345678"));
        assertEquals(1, count(ContactsContract.CommonDataKinds.Email.ADDRESS + "=?", "xm@example.com"));
        // the QQ number is saved as a QQ account
        assertEquals(1, count(ContactsContract.CommonDataKinds.Im.DATA + "=? AND " + ContactsContract.CommonDataKinds.Im.PROTOCOL
                + "=?", "12345678", String.valueOf(ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ)));
    }

    @Test
    public void savingACardWhosePersonIsInThePhonesContactsUpdatesThatContact() throws Exception {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        // The existing contact has a spaced name and number, so matching it to the card needs more
        // than an exact string compare.
        phoneContact(app, "王 小明", "139 1234 5678");
        // Two mobiles in one field, split by @@@; each should become its own phone row.
        storeCard("c11", "true", "-1", "王", "小明", "13912345678@@@13700000001");
        ContentValues v = new ContentValues();
        // Addresses use the same @@@ split and are expected as two StructuredPostal rows.
        v.put("address", "深圳南山@@@北京朝阳");
        app.getContentResolver().update(JwProvider.CARD_CONTENT_URI, v, "cardid=?", new String[]{"c11"});
        saveFromDetail("c11");
        // each of the card's mobiles and addresses and its e-mail has a row of its own
        idleUntil(() -> count(ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", "13912345678") == 1
                && count(ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", "13700000001") == 1
                && count(ContactsContract.CommonDataKinds.Email.ADDRESS + "=?", "xm@example.com") == 1
                && count(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS + "=?", "深圳南山") == 1
                && count(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS + "=?", "北京朝阳") == 1);
        // Exactly one 王小明 name row means the save did not add a second name beside the existing
        // one.
        assertEquals(1, count(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + "=?", "王小明"));
        Cursor raw = app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
        // One raw contact in total: the card's data went into the contact already in the phone
        // instead of a new one.
        assertEquals(1, raw.getCount());
        raw.close();
    }

    @Test
    public void aCardWithNeitherPhoneNorEmailIsSavedAsANewContactLeavingTheOthers() throws Exception {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        // An unrelated contact that must stay untouched by both saves below.
        phoneContact(app, "张三", "13800000013");
        nameOnlyCard("c12");
        saveFromDetail("c12");
        // LIKE %十二% catches the new contact whatever the order or spacing of 冯 and 十二.
        idleUntil(() -> count(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + " LIKE ?", "%十二%") == 1);
        assertEquals(1, count(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + "=?", "张三"));
        assertEquals(1, count(ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", "13800000013"));

        // a card with no name is one more new contact too
        storeCard("c13", "true", "-1", "", "", "13666660000");
        saveFromDetail("c13");
        idleUntil(() -> count(ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", "13666660000") == 1);
        assertEquals(1, count(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + "=?", "张三"));
        assertEquals(1, count(ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", "13800000013"));
        // Three raw contacts: 张三, 冯十二 and the nameless card, each save adding one without merging
        // into 张三.
        Cursor raw = app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
        assertEquals(3, raw.getCount());
        raw.close();
    }

    /** 存入通讯录 from the card's detail menu. */
    private void saveFromDetail(String cardId) {
        CardDetailActivity detail = (CardDetailActivity) openDetail(cardId);
        // The menu items live in the popup's own content view, not in the activity's layout, so
        // they are reached through menuPopup.
        detail.findViewById(R.id.btn_option).performClick();
        detail.menuPopup.getContentView().findViewById(R.id.save_tolocal).performClick();
    }

    /** Card 冯十二 with a company and an address but neither phone nor e-mail. */
    private void nameOnlyCard(String cardId) {
        // storeCard always sets an e-mail, so it is cleared below with an empty string; the mobile
        // is passed empty here.
        storeCard(cardId, "true", "-1", "冯", "十二", "");
        ContentValues v = new ContentValues();
        v.put("email", "");
        v.put("address", "深圳南山");
        app.getContentResolver().update(JwProvider.CARD_CONTENT_URI, v, "cardid=?", new String[]{cardId});
    }

    @Test
    public void theSaveScreenListsTheUnsavedCardsAndSavesThemAll() throws Exception {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        // This screen is given both contacts permissions before it is built; the single-card saves
        // above are not.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS);
        // Matches card c10 by name and number, so c10 counts as already saved.
        phoneContact(app, "赵六", "13800000010");
        storeCard("c8", "true", "-1");
        storeCard("c9", "true", "-1", "张", "三", "13800000009");
        storeCard("c10", "true", "-1", "赵", "六", "13800000010");
        nameOnlyCard("c11");
        storeCard("c12", "true", "-1", "", "", "13666660000");
        Activity save = Robolectric.buildActivity(SaveContactActivity.class).setup().get();
        View list = save.findViewById(R.id.listView);
        // The nameless card has no name to look for, so three named rows are waited for.
        idleUntil(() -> find(list, "张三") != null && find(list, "王小明") != null && find(list, "冯十二") != null);
        View button = save.findViewById(R.id.save);
        // Five cards minus c10, which is already in the phone, leaves 4: c8, c9, c11 and c12 are
        // expected on the button.
        idleUntil(() -> button.isEnabled() && ((TextView) button).getText().toString().contains("4"));
        button.performClick();
        // Five name rows: the existing 赵六 plus one for each of the four saved cards; 张三 dropping
        // from the list shows saved cards leave it.
        idleUntil(() -> count(ContactsContract.Data.MIMETYPE + "=?",
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE) == 5 && find(list, "张三") == null);
        assertEquals(1, count(ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", "13666660000"));
        // 赵六 still appearing once confirms c10 was not written a second time.
        assertEquals(1, count(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + "=?", "赵六"));
        assertEquals(1, count(ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", "13800000010"));
        assertEquals(1, count(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + " LIKE ?", "%小明%"));
        assertEquals(1, count(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + " LIKE ?", "%张三%"));
        assertEquals(1, count(ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", "13800000009"));
        assertEquals(1, count(ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", "13912345678"));
    }

    @Test
    public void theDebugConsoleDeletesAllPhoneContacts() throws Exception {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        phoneContact(app, "张三", "13800000011");
        // A null name makes contact skip the name row, leaving a raw contact with only a phone
        // number.
        phoneContact(app, null, "13800000014");
        phoneContact(app, "李四", "13800000012");
        // Contacts with only an organization or only an e-mail, so deletion cannot rely on a name
        // or phone row.
        contact(app, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "无名科技公司");
        contact(app, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "only@example.com");
        Activity console = Robolectric.buildActivity(TextActivity.class).setup().get();
        console.findViewById(R.id.deleteAllCursor).performClick();
        // LIKE % matches every non-null mimetype, so a count of zero means every data row of every
        // kind is gone.
        idleUntil(() -> count(ContactsContract.Data.MIMETYPE + " LIKE ?", "%") == 0);
    }

    @Test
    public void theDebugConsoleHandsThePictureFromTheAlbumToTheCropper() throws Exception {
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Two bytes are registered as the content of the picked Uri, enough for anything that
        // opens it.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2}));
        StrictMode.enableDeathOnFileUriExposure(); // as Android does for an app of target SDK 24 and up
        // The StrictMode policy is process-wide, so finally turns it off even when an assertion
        // fails.
        try {
            Activity console = Robolectric.buildActivity(TextActivity.class).setup().get();
            // The album button is found by its label text anywhere in the window.
            find(console.getWindow().getDecorView(), app.getString(R.string.text_choice)).performClick();
            // The album result is delivered as the answer to the intent the console just started,
            // as the system would after a pick.
            shadowOf(console).receiveResult(shadowOf(console).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
            Intent crop = shadowOf(console).getNextStartedActivity();
            // The cropper receives the same content Uri with a read grant; with death on file Uri
            // exposure on, a file: Uri in this intent would fail the test.
            assertEquals(picked, crop.getData());
            assertTrue((crop.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
    }

    @Test
    public void editingFromTheMenuSavesTheChangedCard() throws Exception {
        CardDetailActivity detail = (CardDetailActivity) openDetail(storeCard("c6", "true", "-1").cardID);
        detail.findViewById(R.id.btn_option).performClick();
        // Like 存入通讯录, 编辑 is reached through the popup's content view.
        detail.menuPopup.getContentView().findViewById(R.id.edit_card).performClick();
        Activity edit = Robolectric.buildActivity(EditDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) find(edit.getWindow().getDecorView(), "丙公司")).setText("戊公司");
        edit.findViewById(R.id.btnFinish).performClick();
        assertTrue(edit.isFinishing());
        CardInfo card = new CardInfo();
        card.userID = userId;
        card.cardID = "c6";
        // queryCard fills card from the row matching its userID and cardID.
        CardDao.queryCard(app, card);
        assertEquals("戊公司", card.company);
    }

    @Test
    public void theRemarkWrittenFromTheDetailScreenIsStored() throws Exception {
        Activity detail = openDetail(storeCard("c7", "true", "-1").cardID);
        Thread.sleep(1000); // a user's tap, not a double tap after the previous test's
        // The second bottom button opens the remark screen; its intent builds AddRemarkActivity.
        detail.findViewById(R.id.btn_layout_bottom_second).performClick();
        Activity remark = Robolectric.buildActivity(AddRemarkActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) remark.findViewById(R.id.et_remark)).setText("展会认识");
        remark.findViewById(R.id.btn_save_remark).performClick();
        CardInfo card = new CardInfo();
        card.userID = userId;
        card.cardID = "c7";
        CardDao.queryCard(app, card);
        assertEquals("展会认识", card.remark);
    }

    @Test
    public void deletingFromTheMenuMarksTheCardDeletedAndCloses() throws Exception {
        CardDetailActivity detail = (CardDetailActivity) openDetail(storeCard("c4", "true", "-1").cardID);
        detail.findViewById(R.id.btn_option).performClick();
        detail.menuPopup.getContentView().findViewById(R.id.delete_card).performClick();
        // Deleting waits on a confirmation dialog whose sure button is found by text.
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.sure));
        assertTrue(detail.isFinishing());
        CardInfo card = new CardInfo();
        card.userID = userId;
        card.cardID = "c4";
        // queryCard still finding the row shows deletion only flags the card, which isDeleted then
        // reports.
        assertTrue(CardDao.queryCard(app, card));
        assertTrue(card.isDeleted());
    }

    private void group(String id, String name) {
        // Group rows are inserted straight through the provider with sync "0", giving tests a
        // known group id.
        ContentValues group = new ContentValues();
        group.put("groupid", id);
        group.put("userid", userId);
        group.put("groupname", name);
        group.put("sync", "0");
        app.getContentResolver().insert(JwProvider.GROUP_CONTENT_URI, group);
    }

    @Test
    public void theGroupRowPicksTheCardsGroups() throws Exception {
        group("77", "同事");
        Activity detail = openDetail(storeCard("c5", "true", "-1").cardID);
        detail.findViewById(R.id.layout_group).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivity();
        GroupManageActivity picker = Robolectric.buildActivity(GroupManageActivity.class, pick).setup().get();
        // The new group is the only row, so position 0 is it.
        shadowOf((ListView) picker.findViewById(R.id.group_LV)).performItemClick(0);
        picker.findViewById(R.id.btnConfirm).performClick();
        // The picker closes by itself after confirm; the wait covers that happening after the
        // looper runs.
        idleUntil(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        CardInfo card = new CardInfo();
        card.userID = userId;
        card.cardID = "c5";
        CardDao.queryCard(app, card);
        assertEquals("77", card.groupID);
        // A freshly opened detail screen shows the group's name, so the change is read back from
        // the store.
        assertNotNull(find(openDetail("c5").findViewById(android.R.id.list), "同事"));
    }

    @Test
    public void aGroupLookedAtTakesTheNewPhotosUntilHomeResetsIt() throws Exception {
        group("88", "客户");
        storeCard("k1", "true", "-1");
        storeCard("k2", "true", "-1", "张", "三", "13800000009");
        ContentValues in = new ContentValues();
        in.put("groupid", "88");
        // The where clause names k1 literally, so only k1 joins group 88 and k2 stays outside.
        app.getContentResolver().update(JwProvider.CARD_CONTENT_URI, in, "cardid='k1'", null);
        GroupManageActivity groups = Robolectric.buildActivity(GroupManageActivity.class).setup().get();
        shadowOf((ListView) groups.findViewById(R.id.group_LV)).performItemClick(0);
        clickItem(ShadowDialog.getLatestDialog(), 0); // 查看分组名片
        assertEquals(GroupCardActivity.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
        assertEquals("全部名片 (1张)", homeLabel()); // home shows the group looked at

        // two photos chosen from the album while the group is looked at
        File dir = java.nio.file.Files.createTempDirectory("album").toFile();
        // Two blank 320x200 JPEGs written to a temporary directory form the album the chooser will
        // list.
        for (int i = 0; i < 2; i++) {
            ImageIO.write(new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, i + ".jpg"));
        }
        // The directory is handed over through MediaStoreStandIn.DIR_PROPERTY before the media
        // provider is registered and is cleared once the images are stored.
        System.setProperty(MediaStoreStandIn.DIR_PROPERTY, dir.getAbsolutePath());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // The chooser is built with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Cloud choosing started as if from the home screen, which is where the group being looked
        // at applies.
        PicChooseActivity chooser = Robolectric.buildActivity(PicChooseActivity.class, new Intent(app, PicChooseActivity.class)
                .putExtra("type", PicChooseActivity.PIC_CHOOSE_CLOUD).putExtra("from", "mainActivity")).setup().get();
        GridView grid = (GridView) chooser.findViewById(R.id.id_gridView);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Each row view is built from the adapter and clicked, selecting both pictures.
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        chooser.findViewById(R.id.btn_confirm).performClick();
        // Both new image rows carry groupid 88, the group last looked at, though the chooser was
        // given no group.
        idleUntil(() -> rows(JwProvider.IMAGE_CONTENT_URI, "userid=? AND groupid='88'") == 2);
        System.clearProperty(MediaStoreStandIn.DIR_PROPERTY);

        // back from the saved-card screen leads to the group's cards; home shows all after its reset
        Activity saved = Robolectric.buildActivity(CardSavedSuccessActivity.class,
                new Intent(app, CardSavedSuccessActivity.class).putExtra("id", "k1")).setup().get();
        // Back from the saved screen starts GroupCardActivity for group 88 rather than plain home.
        saved.onBackPressed();
        Intent back = shadowOf(saved).getNextStartedActivity();
        assertEquals(GroupCardActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("88", back.getStringExtra("groupId"));
        // Setting IS_RE_SET_GROUP before home is built makes it count every card, k1 and k2,
        // instead of group 88's one.
        MainActivity.IS_RE_SET_GROUP = true;
        assertEquals("全部名片 (2张)", homeLabel());
    }

    private String homeLabel() throws Exception {
        // A new MainActivity is built on each call, so the label reflects the state at that
        // moment.
        TextView label = (TextView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.showCardNum);
        // The label is filled asynchronously; an empty label means the count has not arrived yet.
        idleUntil(() -> label.getText().length() > 0);
        return label.getText().toString();
    }

    private int rows(android.net.Uri uri, String where) {
        // where must hold exactly one ? placeholder, which is bound to userId.
        Cursor c = app.getContentResolver().query(uri, null, where, new String[]{userId}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void anUploadThatIsNoPictureFailsRecognitionAndOffersTheReshoot() throws Exception {
        // The upload path is run with login set to "1" in addition to the session from setUp.
        AppPreferences.putString("login", "1");
        CardDetailActivity detail = (CardDetailActivity) openDetail(storeCard("c7", "true", "-1").cardID);
        File notAPicture = File.createTempFile("card", ".jpg");
        // Text bytes under a .jpg name, so recognition of c7 must fail.
        Files.write(notAPicture.toPath(), "no picture here".getBytes("UTF-8"));
        detail.addCardImage(notAPicture.getPath());
        File picture = File.createTempFile("card", ".jpg");
        ImageIO.write(new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        ((CardDetailActivity) openDetail(storeCard("c8", "true", "-1", "张", "三", "13800000008").cardID)).addCardImage(picture.getPath());
        // Queued MessageService intents carry the uploads; they run only when drained here.
        uploadPictures();

        // contentEquals compares the string resource with the CharSequence on screen without
        // converting it.
        idleUntil(() -> app.getString(R.string.recognize_failed).contentEquals(detail.statusText.getText()));
        detail.recognizeFailedButton.performClick();
        assertEquals(ReShootFailCloudCardActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // after a restart the states are read from the image table
        JwApplication.getInstance().recognizeStates.clear();
        CardDetailActivity failed = (CardDetailActivity) openDetail("c7");
        assertEquals(app.getString(R.string.recognize_failed), failed.statusText.getText().toString());
        assertEquals(View.VISIBLE, failed.recognizeFailedButton.getVisibility());
        // c8's status after the same reload shows each card keeps its own state.
        assertEquals(app.getString(R.string.upload_success_and_cloud_recognizing),
                ((CardDetailActivity) openDetail("c8")).statusText.getText().toString());

        // 重拍 then takes a new picture of the card and uploads it
        failed.recognizeFailedButton.performClick();
        Intent reshoot = shadowOf(failed).getNextStartedActivity();
        assertEquals(ReShootFailCloudCardActivity.class.getName(), reshoot.getComponent().getClassName());
        Activity shoot = Robolectric.buildActivity(ReShootFailCloudCardActivity.class, reshoot).setup().get();
        shoot.findViewById(R.id.btn_pick_image).performClick();
        // The reshoot screen receives the real picture as a file Uri, as from an image picker.
        shadowOf(shoot).receiveResult(shadowOf(shoot).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        uploadPictures();
        // The server must hold an upload for c7 whose status is 3, the value the reshoot leads to.
        assertTrue(server.uploads.values().stream().anyMatch(up -> "c7".equals(up.params.get("cardId")) && up.status == 3));
    }

    private void uploadPictures() {
        Intent service;
        // Every started service intent is removed from the queue; only MessageService ones run,
        // and intents started while one runs are taken by the same loop.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (MessageService.class.getName().equals(service.getComponent().getClassName())) {
                // handleIntent runs the service's work on the test thread, so the uploads finish
                // before the loop moves on.
                Robolectric.buildIntentService(MessageService.class, service).create().handleIntent();
            }
        }
    }

    @Test
    public void groupsAreCreatedRenamedAndDeletedOnTheServerAndInTheStore() throws Exception {
        GroupManageActivity groups = Robolectric.buildActivity(GroupManageActivity.class).setup().get();
        // The add button opens a dialog whose only text field takes the new group's name.
        groups.findViewById(R.id.btn_add).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) findClass(edit.getWindow().getDecorView(), EditText.class)).setText("客户");
        click(edit, app.getString(R.string.group_edit_ok));
        ListView list = (ListView) groups.findViewById(R.id.group_LV);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        // The id is read back from the local store by name, then used to look the group up on the
        // server.
        String groupId = groupIdNamed("客户");
        assertEquals("客户", server.groups.get(groupId).get("groupName").getAsString());

        shadowOf(list).performItemClick(0);
        // In the group's item dialog, entry 1 renames the group and entry 2 deletes it.
        clickItem(ShadowDialog.getLatestDialog(), 1);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) findClass(rename.getWindow().getDecorView(), EditText.class)).setText("老客户");
        click(rename, app.getString(R.string.group_edit_ok));
        // Both the server name and the local row must show 老客户 before the rename counts as done.
        idleUntil(() -> "老客户".equals(server.groups.get(groupId).get("groupName").getAsString())
                && groupIdNamed("老客户") != null);

        shadowOf(list).performItemClick(0);
        clickItem(ShadowDialog.getLatestDialog(), 2);
        // Deletion is checked on both sides: the server no longer holds the id and the list is
        // empty.
        idleUntil(() -> !server.groups.containsKey(groupId) && list.getAdapter().getCount() == 0);
    }

    private String groupIdNamed(String name) {
        // First group of this user with the exact name, or null, which the rename wait uses as not
        // yet stored.
        for (GroupInfo group : GroupDao.getGroups(app, userId)) {
            if (name.equals(group.getName())) {
                return group.getId();
            }
        }
        return null;
    }

    /** A contact already in the phone's address book (name null: a number alone). */
    static void phoneContact(Application app, String name, String phone) {
        // A name row then a phone row, so a null name leaves a contact with only its number.
        contact(app, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone);
    }

    /** A contact with the given rows, each a mimetype then its data1 (a null value: no such row). */
    private static void contact(Application app, String... rows) {
        ContentValues raw = new ContentValues();
        raw.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
        // A raw contact with a null account is created first; its id is parsed from the returned
        // Uri and tied to every data row.
        long id = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        // rows must come in pairs, mimetype then value; an odd count reads past the end at rows[i
        // + 1].
        for (int i = 0; i < rows.length; i += 2) {
            if (rows[i + 1] == null) {
                continue;
            }
            ContentValues v = new ContentValues();
            v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            v.put(ContactsContract.Data.MIMETYPE, rows[i]);
            // DATA1 holds the main value of each kind used here: display name, number, e-mail
            // address or company.
            v.put(ContactsContract.Data.DATA1, rows[i + 1]);
            app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        }
    }

    private int count(String where, String... args) {
        // Queries the Data table with the caller's selection, so every count is of data rows, not
        // of contacts.
        Cursor c = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where,
                args, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private void runRequests() {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (WorkHttpService.class.getName().equals(service.getComponent().getClassName())) {
                // Unlike MessageService, WorkHttpService is started with startCommand using flags
                // 0 and start id 1; intents for other services are dropped from the queue.
                Robolectric.buildService(WorkHttpService.class, service).create().startCommand(0, 1);
            }
        }
    }

    public static void click(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        // The text is the failure message, so a missing label is named in the test's output.
        assertNotNull(text, view);
        view.performClick();
    }

    private static void clickItem(Dialog dialog, int position) {
        // The first ListView in the dialog is taken as its item list.
        ListView items = (ListView) findClass(dialog.getWindow().getDecorView(), ListView.class);
        shadowOf(items).performItemClick(position);
    }

    static View find(View view, String text) {
        // Matches only a TextView whose text equals the string exactly, not one that contains it.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // For a ListView, each adapter row is built with getView and searched; the whole row is
        // returned rather than the matching TextView inside it.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (find(row, text) != null) {
                    return row;
                }
            }
        }
        // Children are searched depth-first in order and the first hit wins; a ListView also
        // reaches here, so its attached children are searched after its adapter rows.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when nothing matches, which callers use as absent rather than an error.
        return null;
    }

    private static View findClass(View view, Class<?> type) {
        // Depth-first, parent before children; adapter rows are not built here, so only views
        // already in the tree are found.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findClass(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
