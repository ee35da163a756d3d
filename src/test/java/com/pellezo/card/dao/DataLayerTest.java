/*
 * Tests the app's content provider through the ContentResolver and the DAO classes built on it.
 * The card helper inserts through CardDao, and the group helper inserts directly through the group
 * URI. count reads a cursor's size and always closes it. Each test seeds rows for a few user ids
 * and checks URIs, counts, lookups, updates and deletes. The two screen tests first store userID
 * in AppPreferences so the screen loads that user's rows.
 */
package com.pellezo.card.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pellezo.card.ContactAddFromCardListActivity;
import com.pellezo.card.CursorMainActivity;
import com.pellezo.card.R;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.CardImageTask;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.Contact;
import com.pellezo.card.entity.GroupInfo;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.entity.dao.CardHistory;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.ContactTable;
import com.pellezo.card.entity.dao.GroupDao;
import com.pellezo.card.entity.dao.ImageTaskDao;
import com.pellezo.card.entity.dao.JwMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The provider (reached through the content resolver, as declared in the manifest) and the DAOs. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = ctx.getContentResolver();

    /**
     * The card's name is "name" plus its id. groupId may list several group ids joined by commas,
     * as in "1,2".
     */
    private CardInfo card(String userId, String cardId, String targetId, String cardType, String groupId) {
        CardInfo c = new CardInfo();
        c.userID = userId;
        c.cardID = cardId;
        c.targetId = targetId;
        c.cardType = cardType;
        c.groupID = groupId;
        c.name = "name" + cardId;
        CardDao.insert(ctx, c);
        return c;
    }

    private Uri group(String userId, String groupId, String name) {
        ContentValues v = new ContentValues();
        v.put("userid", userId);
        v.put("groupid", groupId);
        v.put("groupname", name);
        return cr.insert(JwProvider.GROUP_CONTENT_URI, v);
    }

    /**
     * The cursor is closed in finally, so it is released even if getCount throws.
     */
    private static int count(Cursor c) {
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void urisMatchTheirTablesAndAnUnknownOneIsRefused() {
        card("1001", "10", "-1", "0", "");
        // CONTENT_URI and CARD_URI are the card table's URI
        assertEquals(JwProvider.CARD_CONTENT_URI, JwProvider.CONTENT_URI);
        assertEquals(1, count(cr.query(JwProvider.CARD_URI, null, "userid=?", new String[]{"1001"}, null)));
        // card/# selects by card id
        assertEquals(1, count(cr.query(Uri.withAppendedPath(JwProvider.CARD_CONTENT_URI, "10"), null, null, null, null)));
        assertEquals(0, count(cr.query(Uri.withAppendedPath(JwProvider.CARD_CONTENT_URI, "11"), null, null, null, null)));

        group("1001", "5", "friends");
        ContentValues v = new ContentValues();
        v.put("groupname", "clients");
        // The id appended to the group URI selects group 5, so the update changes one row and the
        // DAO then reads the new name.
        assertEquals(1, cr.update(Uri.withAppendedPath(JwProvider.GROUP_CONTENT_URI, "5"), v, null, null));
        assertEquals("clients", GroupDao.getGroups(ctx, "1001").get(0).getName());
        // A path the provider does not match must throw IllegalArgumentException; reaching fail()
        // means it was accepted.
        try {
            cr.query(Uri.parse("content://" + JwProvider.AUTHORITY + "/nothing"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Worked counts for user 1001: card 10 is in groups 1 and 2, card 11 only in group 2, so group
     * 1 counts 1 and group 2 counts 2. Card 12 (type "1") and user 1002's card 13 add nothing.
     * Group "c" belongs to 1002, so findGroupId returns 0 for 1001.
     */
    @Test
    public void groupsCountTheUsersCardsOfOthersInThem() {
        group("1001", "1", "a");
        group("1001", "2", "b");
        group("1002", "3", "c");
        card("1001", "10", "-1", "0", "1,2");
        card("1001", "11", "-1", "0", "2");
        card("1001", "12", "-1", "1", "1"); // my own card is not counted
        card("1002", "13", "-1", "0", "1"); // another user's card is not counted

        List<GroupInfo> groups = GroupDao.getGroups(ctx, "1001");
        assertEquals(2, groups.size());
        for (GroupInfo g : groups) {
            assertEquals("1".equals(g.getId()) ? 1 : 2, g.getCount());
        }
        assertEquals(2, GroupDao.findGroupId(ctx, "1001", "b"));
        assertEquals(0, GroupDao.findGroupId(ctx, "1001", "c"));
    }

    /**
     * User 1001 has three cards: card 1 of type "1", card 2 with targetId 900, and card 3. getCard
     * and queryMyCardId give card 1, getCardCount counts all three, queryByTarget finds card 2,
     * and returnAllCard returns two.
     */
    @Test
    public void cardsAreFoundByUserAndOwner() {
        card("1001", "1", "-1", "1", "");
        card("1001", "2", "900", "0", "");
        card("1001", "3", "-1", "0", "");
        card("1002", "4", "-1", "1", "");

        assertEquals("1", CardDao.getCard(ctx, "1001").cardID);
        assertEquals(1, CardDao.countCards(ctx, "1001"));
        assertEquals(3, CardDao.getCardCount(ctx, "1001"));
        assertEquals(1, CardDao.getContactCount(ctx, "1001", "-1"));
        assertEquals("2", CardDao.queryByTarget(ctx, "1001", "900").cardID);
        assertEquals("4", Cards.returnMyCard(ctx, "1002").getCardID());
        assertEquals(2, Cards.returnAllCard(ctx, "1001").size());
        assertEquals("1", Contact.queryMyCardId("1001"));

    }

    @Test
    public void typingInTheAddFromMyCardsSearchBarListsTheMatchingCards() {
        AppPreferences.putString("userID", "1005");
        AppPreferences.commit();
        // Each card also gets an index row whose content is its lower-cased name, so typing "zha"
        // matches only "zhao".
        for (String name : new String[]{"Zhao", "An"}) {
            CardInfo c = new CardInfo();
            c.userID = "1005";
            c.cardID = name;
            c.name = name;
            c.issuccess = "1";
            CardDao.insert(ctx, c);
            ContentValues v = new ContentValues();
            v.put("userid", "1005");
            v.put("cardid", name);
            v.put("content", name.toLowerCase());
            cr.insert(JwProvider.CARD_INDEX_URI, v);
        }
        Activity screen = Robolectric.buildActivity(ContactAddFromCardListActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        ((EditText) ((ViewGroup) screen.findViewById(R.id.search_bar)).getChildAt(0)).setText("zha");
        // the tip header and one card
        assertEquals(2, list.getCount());
        // Position 0 is the tip header, so the single matching card is at position 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Zhao", ((TextView) row.findViewById(R.id.name)).getText().toString());
    }

    /**
     * Each record call counts one visit, so two calls for card 7 leave access_count at 2 in the
     * favourites view.
     */
    @Test
    public void everyVisitOfACardCountsAmongTheFavourites() {
        card("1001", "7", "-1", "0", "");
        CardHistory.record(ctx, "1001", "7");
        CardHistory.record(ctx, "1001", "7");
        Cursor c = cr.query(JwProvider.CARD_FAVORATE_URI, null, "userid=?", new String[]{"1001"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("7", c.getString(c.getColumnIndex("cardid")));
        assertEquals(2, c.getInt(c.getColumnIndex("access_count")));
        c.close();
    }

    /**
     * m1 is an unread update, m2 an unread recommendation and m3 a read update. The type query
     * returns the two update rows. Unread counts are "2" overall and "1" without recommendations,
     * and deleting m1 drops the overall count to "1".
     */
    @Test
    public void noticesAreReadByTypeAndCountedUnread() {
        String[][] rows = {{"m1", Contact.TYPE_CARD_UPDATE, "0"}, {"m2", Contact.TYPE_RECOMMEND, "0"},
                {"m3", Contact.TYPE_CARD_UPDATE, "1"}};
        for (String[] r : rows) {
            ContentValues v = new ContentValues();
            v.put("userid", "1001");
            v.put("messageid", r[0]);
            v.put("type", r[1]);
            v.put("isread", r[2]);
            v.put("sourceid", "900");
            v.put("dateline", "1000");
            cr.insert(JwProvider.MESSAGE_CONTENT_URI, v);
        }
        // the selection MessageDetailActivity builds
        List<Contact> updates = ContactTable.query(ctx, null,
                "userid=1001 and (type=" + Contact.TYPE_CARD_UPDATE + ")", null);
        assertEquals(2, updates.size());
        assertEquals("900", updates.get(0).sourceId);
        assertEquals("2", MessageDao.getNoticeCount("1001"));
        assertEquals("1", MessageDao.getNoticeCountWithoutRecommend("1001"));

        JwMessages.deleteMessageById(ctx, "m1");
        assertEquals("1", MessageDao.getNoticeCount("1001"));
    }

    @Test
    public void cardsAreInsertedOnceUpdatedAndDeleted() {
        Card c = new Card();
        c.userID = "1001";
        c.cardID = "20";
        c.firstName = "San";
        // A second insert of the same user and card id is refused with -1 rather than adding a
        // row.
        assertTrue(Cards.insertCard(ctx, c) > 0);
        assertEquals(-1, Cards.insertCard(ctx, c));

        c.company = "Acme";
        // doUpdate marks the card before it is written, so the stored row's sync equals
        // Card.SYNC_UPDATE.
        c.doUpdate();
        Cards.updateCard(ctx, c);
        Card stored = Cards.returnCardByCardId(ctx, "1001", "20");
        assertEquals("Acme", stored.getCompany());
        assertEquals(Card.SYNC_UPDATE, stored.sync);

        CardInfo info = new CardInfo();
        info.userID = "1001";
        info.cardID = "20";
        // queryCard fills the passed CardInfo from the matching row and returns whether one was
        // found.
        assertTrue(CardDao.queryCard(ctx, info));
        assertEquals("San", info.firstName);
        CardDao.markViewed(ctx, "1001", "20", true);
        assertEquals("0", CardDao.queryCard(ctx, "userid=1001 AND cardid=20").isnew);

        // After deleteCard, both the Cards lookup and CardDao.queryCard miss the row.
        Cards.deleteCard(ctx, "20");
        assertNull(Cards.returnCardByCardId(ctx, "1001", "20"));
        assertFalse(CardDao.queryCard(ctx, info));
    }

    /**
     * The cards are inserted as Zhao then An; the list must show An first, ordered by name. The
     * ListView is the first child of the content view.
     */
    @Test
    public void theCardListScreenOpensWithItsCardsInNameOrder() {
        AppPreferences.putString("userID", "1004");
        AppPreferences.commit();
        for (String name : new String[]{"Zhao", "An"}) {
            CardInfo c = new CardInfo();
            c.userID = "1004";
            c.cardID = name;
            c.name = name;
            c.nameindex = name.toLowerCase();
            c.issuccess = "1";
            CardDao.insert(ctx, c);
        }
        Activity screen = Robolectric.buildActivity(CursorMainActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getCount());
        Cursor first = (Cursor) list.getItemAtPosition(0);
        assertEquals("An", first.getString(first.getColumnIndex("name")));
    }

    /**
     * A task in upload state "2" is not counted as uploading. resetUpload sets it to "0", which
     * makes the count 1, and delete removes it entirely.
     */
    @Test
    public void imageTasksAreQueuedRetriedAndCancelled() {
        CardImageTask t = new CardImageTask();
        t.setImageId("i1");
        t.setUserId("1001");
        t.setCardId("30");
        t.setUploadState("2");
        ImageTaskDao.insert(ctx, t);
        assertEquals(0, ImageTaskDao.getUploadingCount(ctx, "30"));

        ImageTaskDao.resetUpload(ctx, "i1");
        assertEquals("0", ImageTaskDao.queryByImageId(ctx, "1001", "i1").getUploadState());
        assertEquals(1, ImageTaskDao.getUploadingCount(ctx, "30"));

        ImageTaskDao.delete(ctx, "1001", "i1");
        assertNull(ImageTaskDao.queryByCardId(ctx, "1001", "30"));
    }
}
