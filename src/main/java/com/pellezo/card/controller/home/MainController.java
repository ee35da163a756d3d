/*
 * Each batch action starts from a menu or window and acts on the item the user picks. E-mail
 * export turns cards into vCard 3.0 text with exportText and passes it to SystemUtil.startEmail;
 * the count goes into the subject. Export to contacts goes through SaveToContactsHelper, sharing
 * builds one "name: link" line per card, and deleting goes through a CardDeleteController whose
 * success listener is set through this class. exportCards builds the text on a new thread and
 * posts back to the main looper, while cardExportChooseShow builds it on the calling thread.
 */
package com.pellezo.card.controller.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pellezo.card.R;
import com.pellezo.card.controller.card.CardDeleteController;
import com.pellezo.card.dialog.ListMenuFloatWindow;
import com.pellezo.card.dialog.ShareFloatWindow;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.ui.home.CardExportListView;
import com.pellezo.card.util.SaveToContactsHelper;
import com.pellezo.card.view.AlertDialogBuilder;
import com.pellezo.card.weixin.WeChat;
import com.pellezo.card.weixin.WeixinUtil;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.system.SystemUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The operations on the cards chosen in the batch screen: export (by e-mail, or into the phone's
 * contacts), share, delete.
 */
public class MainController {

    private final YNCommonActivity mActivity;
    /**
     * Made with the same activity, so a listener set through setOnDeleteCardSuccessListener hears
     * of deletes started from moreShow.
     */
    private final CardDeleteController mCardDeleteController;

    public MainController(YNCommonActivity activity) {
        mActivity = activity;
        mCardDeleteController = new CardDeleteController(activity);
    }

    public void setOnDeleteCardSuccessListener(CardDeleteController.OnDeleteCardSuccessListener listener) {
        mCardDeleteController.setOnDeleteCardSuccessListener(listener);
    }

    /** Exports many chosen cards: the e-mail text is built off the main thread. */
    public void exportCards(final CardExportListView listView) {
        // The selection is read on the calling thread before the worker starts; the worker touches
        // only this list of cards, not the list view.
        final List<Card> cards = listView.getListSelectCards();
        mActivity.showProgressDialog();
        // Bound to the main looper, so closing the dialog and starting the e-mail happen on the UI
        // thread whatever thread called exportCards.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = exportText(cards);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.closeProgressDialog();
                        // The subject counts the cards, not the vCard blocks, though the two are
                        // equal.
                        sendEmail(cards.size(), text);
                    }
                });
            }
        }).start();
    }

    /** Asks where the chosen cards (comma-separated ids) go: an e-mail or the phone's contacts. */
    public void cardExportChooseShow(final String ids) {
        final String email = mActivity.getString(R.string.export_by_email);
        final String contacts = mActivity.getString(R.string.export_to_contacts);
        new ListMenuFloatWindow(mActivity, new ListMenuFloatWindow.OnItemListener() {
            @Override
            public void onItemClick(String item) {
                // The menu reports the chosen label, so the two labels are told apart by their
                // text and must differ.
                if (email.equals(item)) {
                    // Unlike exportCards, this path loads the cards and builds the text on the UI
                    // thread.
                    List<Card> cards = Cards.returnAllCardByCardId(mActivity, splitIds(ids));
                    sendEmail(cards.size(), exportText(cards));
                } else if (contacts.equals(item)) {
                    new SaveToContactsHelper(mActivity).save(splitIds(ids), null);
                }
            }
        }).show(new String[]{email, contacts});
    }

    /** Shares the chosen cards' links: WeChat (0 chat, 2 moments), SMS (1), QQ (3), e-mail (4). */
    public void showShareCardFloatWindow(final List<Card> cards) {
        // Nothing opens for an empty list, which also keeps cards.get(0) below from failing.
        if (cards.isEmpty()) {
            return;
        }
        new ShareFloatWindow(mActivity).show(1, new ShareFloatWindow.OnShareListener() {
            @Override
            public void onShare(int position) {
                // Built at click time from every chosen card.
                String text = shareText(cards);
                switch (position) {
                    case 0:
                    // Both WeChat positions send the same text through the same call.
                    case 2:
                        WeChat.getInstance().share(text);
                        break;
                    case 1:
                        SystemUtil.startSms(mActivity, text, "");
                        break;
                    case 3:
                        // Only the first chosen card is shared this way; the others are left out.
                        WeChat.getInstance().shareQQMyCard(mActivity, cards.get(0));
                        break;
                    case 4:
                        // Any position other than 0 to 4 does nothing.
                        SystemUtil.startEmail(mActivity, mActivity.getString(R.string.share_cards_subject), text);
                        break;
                }
            }
        });
    }

    /** The more-operations menu of the chosen cards: delete them after a confirmation. */
    public void moreShow(final Activity activity, final List<String> ids, CardExportListView listView) {
        final String delete = activity.getString(R.string.delete_cards);
        new ListMenuFloatWindow(activity, new ListMenuFloatWindow.OnItemListener() {
            @Override
            public void onItemClick(String item) {
                if (delete.equals(item)) {
                    new AlertDialogBuilder(activity)
                            .setMessage(activity.getString(R.string.delete_cards_confirm, ids.size()))
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The ids are copied, so later changes to the caller's list do
                                    // not reach the delete running on its own thread.
                                    mCardDeleteController.deleteCards(new ArrayList<String>(ids));
                                }
                            }).show();
                }
            }
        }).show(new String[]{delete});
    }

    private void sendEmail(int count, String text) {
        SystemUtil.startEmail(mActivity, mActivity.getString(R.string.export_email_subject, count), text);
    }

    /**
     * Blank pieces and surrounding spaces are dropped; order and duplicates are kept: " a, ,b,"
     * gives [a, b].
     */
    private static List<String> splitIds(String ids) {
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(ids)) {
            for (String id : Arrays.asList(ids.split(","))) {
                if (id.trim().length() > 0) {
                    list.add(id.trim());
                }
            }
        }
        return list;
    }

    /**
     * One line per card; the final trim removes the last newline, and an empty list gives "".
     */
    private static String shareText(List<Card> cards) {
        StringBuilder sb = new StringBuilder();
        for (Card c : cards) {
            sb.append(c.getAllName()).append(": ").append(WeixinUtil.formUrlNoS(c.getCardID(), c.getUserID())).append('\n');
        }
        return sb.toString().trim();
    }

    /** The cards as vCards (name, company, title, phones, e-mail, address), one after another. */
    static String exportText(List<Card> cards) {
        StringBuilder sb = new StringBuilder();
        for (Card c : cards) {
            // Each card becomes its own BEGIN/END block; an empty field writes no line, and a
            // field with several entries writes one line each.
            sb.append("BEGIN:VCARD\nVERSION:3.0\n");
            line(sb, "FN", c.getAllName());
            line(sb, "ORG", c.getCompany());
            line(sb, "TITLE", c.getPosition());
            line(sb, "TEL;TYPE=CELL", c.getMobile());
            line(sb, "TEL;TYPE=WORK", c.getPhoneCompany());
            line(sb, "EMAIL", c.getEmail());
            line(sb, "ADR;TYPE=WORK", c.getAddress());
            sb.append("END:VCARD\n");
        }
        return sb.toString();
    }

    /**
     * Splits a stored field on "@@@": key TEL;TYPE=CELL with value "138 @@@ 139" writes
     * "TEL;TYPE=CELL:138" and "TEL;TYPE=CELL:139"; blank pieces are skipped.
     */
    private static void line(StringBuilder sb, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            for (String v : value.split("@@@")) {
                if (v.trim().length() > 0) {
                    sb.append(key).append(':').append(v.trim()).append('\n');
                }
            }
        }
    }
}
