package com.pellezo.card.tool;

import com.pellezo.card.entity.CardInfo;

/** The QR code of my card under the name the newer my-card screen uses: a {@link QrCodeHelper}. */
public class QrCodeManager extends QrCodeHelper {

    public QrCodeManager(CardInfo card) {
        super(card);
    }

    public static String getQrCodePath(String cardId) {
        return getQrPath(cardId);
    }
}
