package com.pellezo.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.activity.own.MyQRCodeActivity;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.host.BackendServer;
import com.pellezo.card.util.manager.SocketInfoManager;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Someone scans my QR code: the SCAN_QR_CODE message over the IM channel opens his card. */
@RunWith(RobolectricTestRunner.class)
public class ScanQrMessageTest {

    @Test
    public void scanMessageOpensTheScannersCard() throws Exception {
        BackendServer server = BackendServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        // The suffix is the clock in microseconds modulo 10000, without padding, so 42 gives
        // 86+134000042; the two users use different prefixes (134 and 133), so they never share a
        // login.
        String scanner = server.addUser("86+1340000" + (System.nanoTime() / 1000) % 10000, "secret", "甲", "甲公司");
        String me = server.addUser("86+1330000" + (System.nanoTime() / 1000) % 10000, "secret", "乙", "乙公司");
        AppPreferences.putString("userID", me);
        AppPreferences.putString("loginMode", "1");
        AppPreferences.commit();
        Card mine = new Card();
        mine.cardID = server.users.get(me).ownCardId;
        mine.userID = me;
        mine.targetId = me;
        mine.name = "乙";
        mine.cardType = "1";
        // My own card, with cardType "1", is stored before the screen opens.
        Cards.insertCard(app, mine);

        Activity screen = Robolectric.buildActivity(MyQRCodeActivity.class).setup().get();
        // The message is sent only after the screen has logged in to IM as me, so it is delivered
        // while the screen is listening.
        idleUntil(() -> me.equals(TIMManager.getInstance().getLoginUser()));

        String scannerCard = server.users.get(scanner).ownCardId;
        TIMTextElem text = new TIMTextElem();
        // The JSON built by SocketInfoManager carries the type, "SYSTEM" as sender, me as
        // receiver, and a payload that holds only the scanner's card id.
        text.setText(new SocketInfoManager().toJson("SCAN_QR_CODE", "SYSTEM", me,
                "{\"cardId\":\"" + scannerCard + "\"}"));
        TIMMessage message = new TIMMessage();
        message.addElement(text);
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, me).sendMessage(message, null);

        // Peeking leaves the started intent in place for getNextStartedActivity below.
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(CardDetailNewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(scannerCard, opened.getStringExtra("id"));
        Card stored = Cards.returnCardByCardId(app, me, scannerCard);
        assertNotNull(stored);
        // The company exists only on the backend, so a stored card that carries it shows the card
        // was fetched from the server before it was saved.
        assertEquals("甲公司", stored.company);
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }
}
