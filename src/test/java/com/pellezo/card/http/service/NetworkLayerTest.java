/*
 * Drives the app's request layer end to end under Robolectric against the BackendServer returned
 * by shared(), which supplies users, verify codes and contact state. The first test calls
 * MessageRequest, ApiRequest and JsonRequest directly and checks their return values for a card
 * exchange and for count queries. The second test sends its requests with an HttpRequestCallBack
 * and checks which callback method runs. For that it uses Recorder, whose await() runs the main
 * looper until a callback has fired.
 */
package com.pellezo.card.http.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.pellezo.card.MessageRequest;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.JwMessage;
import com.pellezo.card.entity.ResponseDataBean;
import com.pellezo.card.host.BackendServer;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.network.ApiRequest;
import com.pellezo.card.network.JsonRequest;
import com.pellezo.card.network.NetworkCenter;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The network layer against the backend replacement: the server setting, parameters, statuses. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    private BackendServer server;
    private Context context;

    @Before
    public void setUp() {
        server = BackendServer.shared();
        context = RuntimeEnvironment.getApplication();
    }

    /** Records what reached a callback. */
    static class Recorder extends HttpRequestCallBack {
        /**
         * Stays null until one of the three callbacks runs, and await() polls it to know when to
         * stop.
         */
        String outcome;
        BaseResponse response;

        Recorder(Context ctx) {
            super(ctx, false, false);
        }

        @Override
        public void onSuccessReceive(BaseResponse r) {
            outcome = "success";
            response = r;
        }

        @Override
        public void onFailureReceive(BaseResponse r) {
            outcome = "failure";
            response = r;
        }

        @Override
        public void onServerError(Exception e) {
            // No response is passed here, so response keeps whatever it held before, which is null
            // for a fresh Recorder.
            outcome = "server error";
        }

        /**
         * Polls at most 1000 times with a 10 ms sleep each, about ten seconds. It then returns
         * even if outcome is still null, so a callback that never fired fails the caller's
         * assertion rather than hanging.
         */
        Recorder await() throws InterruptedException {
            for (int i = 0; i < 1000 && outcome == null; i++) {
                // Runs the tasks queued on Robolectric's main looper, which would otherwise stay
                // queued while the test thread waits.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Test
    public void exchangeRequestReachesTheOtherUserAndLiteralUrlsReachTheServer() {
        String a = server.addUser("86+13800000001", "secret1", "张", "甲公司");
        String b = server.addUser("86+13800000002", "secret2", "李", "乙公司");
        // The first exchange request from a to b is expected to give status 0, and the same
        // request repeated after b accepts gives 21.
        assertEquals(0, MessageRequest.swapCard(a, b, "1", "1", "").getStatus());
        PreferenceWrapper.put("loginMode", "1"); // b signed in with an account
        // b's message list is expected to start with a's exchange request, and its msg_id is what
        // the acceptance below refers to.
        JwMessage msg = MessageRequest.getMsgArray(b, "0", true).get(0);
        assertEquals(a, msg.sourceId);
        assertEquals(JwMessage.TYPE_SWAP_CARD, msg.type);

        ResponseDataBean answer = MessageRequest.ResponseSwapCard(context, b, msg.msg_id, "1", "1", "1");
        assertEquals(a, answer.card.targetId);
        assertTrue(server.areContacts(a, b));
        assertEquals(21, MessageRequest.swapCard(a, b, "1", "1", "").getStatus());

        HashMap<String, String> p = new HashMap<>();
        p.put("userId", a);
        p.put("targetId", a);
        // The URL is a full literal one rather than a path. For userId a and targetId a, one card
        // and one contact are expected.
        ApiRequest counts = new ApiRequest("http://mobile.cards.example/fcardscount", p, "POST", "JSON");
        // A null from execute() is the expected result here, and the counts are read from the
        // request object afterwards.
        assertNull(counts.execute());
        assertEquals("1", counts.getCardCount());
        assertEquals("1", counts.getContactCount());
        p.put("targetId", b);
        // A different host in the literal URL also reaches the server, and asking about b gives
        // the body "1".
        assertEquals("1", new JsonRequest("http://mobile.api.example/fcardscount", p, "POST", "JSON").getResultBody());
    }

    @Test
    public void callbacksTellSuccessFailureStatusAndServerError() throws Exception {
        HashMap<String, String> p = new HashMap<>();
        p.put("userName", "86+13900000003");
        new NetworkCenter("/user/sendcode", p, "POST", "JSON");
        // The code the server issued for the sendcode request above is read back so that the next
        // calls can use a right and a wrong one.
        String code = server.lastVerifyCode("86+13900000003");

        Recorder wrong = new Recorder(context);
        // Prefixing "x" makes a code that cannot equal the issued one, so a failure callback with
        // status "15" is expected.
        HttpServiceHelper.setpassWord(context, "86+13900000003", "secret3", "secret3", "x" + code, "-1", wrong);
        assertEquals("failure", wrong.await().outcome);
        assertEquals("15", wrong.response.getStatus());

        Recorder right = new Recorder(context);
        HttpServiceHelper.setpassWord(context, "86+13900000003", "secret3", "secret3", code, "-1", right);
        assertEquals("success", right.await().outcome);
        // The user is looked up by the number without its "86+" prefix, and that id must match the
        // one in the success response's data.
        assertEquals(server.userByName("13900000003").id, ((PellezoResponse) right.response).getData().getUserId());

        Recorder login = new Recorder(context);
        CardService.login(context, "13900000003", "wrong", login);
        // Only the status is checked here, not which callback reported it.
        assertEquals("12", login.await().response.getStatus());

        Recorder missing = new Recorder(context);
        CardService.request(context, "http://mobile.cards.example/no/such/call", "1", "2", true, true, "1", "", "add", missing);
        // An unknown path is expected to reach onServerError rather than onFailureReceive, which
        // leaves response null.
        assertEquals("server error", missing.await().outcome);
    }
}
