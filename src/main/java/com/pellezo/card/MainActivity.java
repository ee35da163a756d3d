package com.pellezo.card;

import com.pellezo.card.entity.CardInfo;
import com.yn.framework.activity.YNCommonActivity;

import java.util.ArrayList;

/** The home tab (interim: its statics; the screen comes in with the card holder, step 14). */
public class MainActivity extends YNCommonActivity {

    /** The live home tab, if any. */
    public static MainActivity MAIN_ACTIVITY;

    /** Cards the server found that may be the user's own (shown by ClaimCardActivity). */
    public static ArrayList<CardInfo> claimCandidates = new ArrayList<CardInfo>();
    /** The same list as {@link #claimCandidates}, under the name the tab host reads. */
    public static ArrayList<CardInfo> claimCards = claimCandidates;
    /** The names shown with the claim candidates. */
    public static String[] claimCardNames = new String[3];

    /** Whether the message request was sent in this session. */
    public static boolean messageReqSended = false;
    /** The groups must be read again (set on logout). */
    public static boolean IS_RE_SET_GROUP = false;

    /** The card just added (flashed once in the list) and its sort keys. */
    public static String newCardId = "";
    public static String newCardDateLine = "";
    public static String newCardCompanyIndex = "";
    public static String newCardNameIndex = "";


    /** Posted on EventBus when the card list must be shown again. */
    public static class MainUpdateEvent {
        public static final int ACTION_UPDATE_GUI = 1;

        private final int action;

        public MainUpdateEvent(int action) {
            this.action = action;
        }

        public int getAction() {
            return action;
        }
    }


    public void setClickFoundSameCardRedView(boolean clicked) {
    }
}
