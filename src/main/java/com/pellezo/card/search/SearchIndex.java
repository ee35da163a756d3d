package com.pellezo.card.search;

import android.icu.text.Transliterator;
import android.os.Build;

import com.pellezo.card.entity.Card;

import java.util.Locale;

/**
 * The sort and search keys of a card: its name and company written in Latin letters (Chinese as
 * pinyin), upper case, without blanks, e.g. "张三" gives "ZHANGSAN".
 */
public class SearchIndex {

    private static Transliterator sToLatin;

    /** Sets the card's name and company keys from its current name and company. */
    public static void indexCardSingle(Card card) {
        card.nameindex = key(card.getAllName());
        card.companyIndex = key(card.company);
    }

    public static String key(String text) {
        if (text == null) {
            return "";
        }
        String latin = text;
        if (Build.VERSION.SDK_INT >= 29) {
            latin = toLatin().transliterate(text);
        }
        return latin.replaceAll("\\s+", "").toUpperCase(Locale.ROOT);
    }

    private static synchronized Transliterator toLatin() {
        if (sToLatin == null) {
            sToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return sToLatin;
    }
}
