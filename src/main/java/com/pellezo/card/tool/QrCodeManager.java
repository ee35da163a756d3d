package com.pellezo.card.tool;

import com.pellezo.card.entity.CardInfo;

/** The QR code of my card (old-generation card), drawn by {@link GenerateQRcode}. */
public class QrCodeManager {

    private final CardInfo card;

    public QrCodeManager(CardInfo card) {
        this.card = card;
    }

    public String generate() {
        return GenerateQRcode.writeQrImage(card.cardID, card.userID);
    }

    public static String getQrCodePath(String cardId) {
        return GenerateQRcode.getQRImagePath(cardId);
    }
}
