/*
 * Turns pasted e-mail signature text into a new Card. parse splits the text into lines and files
 * each under the first test it passes: e-mail, mobile, web address, then company, title, phone,
 * address, and finally the name. onClick saves the parsed card through CardController, opens the
 * card editor on its card id and closes this screen. Nothing is saved when no name, mobile or
 * e-mail was found.
 */
package com.pellezo.card.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pellezo.card.R;
import com.pellezo.card.activity.card.EditCardActivity;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.entity.Card;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.remind.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Add a card from an e-mail signature: the pasted signature is read line by line (name, title,
 * company, mobile, phone, e-mail, web site, address), stored as a new card and opened in the
 * card editor to check.
 */
public class IdentifyEmailActivity extends YNCommonActivity {

    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    /**
     * Group 1 is the 11-digit number without the optional 86 prefix: "+86 138-1234-5678" gives
     * "138-1234-5678", which parse strips to "13812345678".
     */
    private static final Pattern MOBILE = Pattern.compile("(?:\\+?86[- ]?)?(1[3-9]\\d[- ]?\\d{4}[- ]?\\d{4})");
    /**
     * An optional area code (0 and two or three digits, maybe in brackets), then 7 or 8 digits, as
     * in "(010) 12345678".
     */
    private static final Pattern PHONE = Pattern.compile("(?:\\(?0\\d{2,3}\\)?[- ]?)?\\d{7,8}");
    private static final Pattern WEB = Pattern.compile("(?:https?://)?www\\.[\\w.-]+\\S*", Pattern.CASE_INSENSITIVE);
    private static final String[] COMPANY_WORDS = {"公司", "集团", "有限", "Co.", "Ltd", "Inc", "Corp", "银行", "大学", "研究院", "事务所"};
    private static final String[] TITLE_WORDS = {"经理", "总监", "主管", "总裁", "董事", "总经理", "工程师", "主任", "顾问", "助理", "专员", "设计师",
            "CEO", "CTO", "CFO", "Manager", "Director", "Engineer"};
    private static final String[] ADDRESS_WORDS = {"地址", "路", "街", "号", "区", "大厦"};

    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_identify_email, R.string.identify_email_title);
    }

    @Override
    protected void initView() {
        super.initView();
        mInput = (EditText) findViewById(R.id.signature);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        setOnClickListenerIds(R.id.btn_identify);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.btn_identify) {
            return;
        }
        Card card = parse(mInput.getText().toString());
        if (TextUtils.isEmpty(card.name) && TextUtils.isEmpty(card.mobile) && TextUtils.isEmpty(card.email)) {
            ToastUtil.showNormalMessage(getString(R.string.identify_email_nothing));
            return;
        }
        // The card is saved before the editor opens, and the editor is given its card id to load.
        new CardController(this).saveNewCard(card, "", "");
        EditCardActivity.open(this, card.getCardID());
        finish();
    }

    /** The fields of a signature. */
    static Card parse(String signature) {
        Card card = new Card();
        // Lines break on \n or \r\n. Each line is used at most once: the continue statements stop
        // a line holding an e-mail from also becoming the company.
        for (String raw : signature.split("\\r?\\n")) {
            String line = raw.trim();
            if (line.length() == 0) {
                continue;
            }
            Matcher m = EMAIL.matcher(line);
            if (m.find()) {
                card.email = add(card.email, m.group());
                continue;
            }
            m = MOBILE.matcher(line);
            if (m.find()) {
                card.mobile = add(card.mobile, m.group(1).replaceAll("[- ]", ""));
                continue;
            }
            m = WEB.matcher(line);
            if (m.find()) {
                card.webSite = add(card.webSite, m.group());
                continue;
            }
            // Company, title and address keep the first matching line; a later company line falls
            // through to the tests below and may become a title, phone, address or name.
            if (contains(line, COMPANY_WORDS) && card.company.length() == 0) {
                card.company = line;
            } else if (contains(line, TITLE_WORDS) && card.position.length() == 0) {
                card.position = line;
            } else if (PHONE.matcher(line).find() && line.replaceAll("[^0-9]", "").length() >= 7) {
                Matcher p = PHONE.matcher(line);
                p.find();
                card.phoneCompany = add(card.phoneCompany, p.group());
            } else if (contains(line, ADDRESS_WORDS) && card.address.length() == 0) {
                // Drops a leading address label, with an optional ASCII or full-width colon and
                // spaces after it.
                card.address = line.replaceFirst("^地址[:：]?\\s*", "");
            } else if (card.name.length() == 0) {
                card.name = line;
                card.lastName = line;
            }
        }
        return card;
    }

    private static boolean contains(String line, String[] words) {
        for (String w : words) {
            if (line.contains(w)) {
                return true;
            }
        }
        return false;
    }

    private static String add(String field, String value) {
        return TextUtils.isEmpty(field) ? value : field + "@@@" + value;
    }

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, IdentifyEmailActivity.class));
    }
}
