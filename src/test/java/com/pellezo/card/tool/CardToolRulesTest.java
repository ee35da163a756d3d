/*
 * Checks card helpers in the tool package. A QR code generated for a card must decode back to
 * formUrlNoS's share URL, and the code after "scode=" must give back the same user and card ids.
 * NATIVE graphics mode makes Robolectric draw real bitmap pixels, so the saved PNG can be decoded.
 * A second test covers the card-id syncing test, card completeness and mobile validation.
 */
package com.pellezo.card.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.util.QRCodeDecoder;
import com.pellezo.card.weixin.WechatCardInfo;
import com.pellezo.card.weixin.WeixinUtil;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardToolRulesTest {

    @Test
    public void myCardsQrCodeCarriesTheShareCodeTheScannerReadsBack() throws Exception {
        CardInfo card = new CardInfo();
        card.cardID = "42";
        card.userID = "1001";
        // Before generate() no file is recorded for card 42, so the path found afterwards must
        // come from this generation.
        assertNull(QrCodeManager.getQrCodePath("42"));

        new QrCodeManager(card).generate();
        String path = QrCodeManager.getQrCodePath("42");
        byte[] png = Files.readAllBytes(Paths.get(path));
        String text = QRCodeDecoder.syncDecodeQRCode(BitmapFactory.decodeByteArray(png, 0, png.length));

        // The decoded text must equal formUrlNoS for card 42 and user 1001.
        assertEquals(WeixinUtil.formUrlNoS("42", "1001"), text);
        // The scanner (CameraController.scanQrCode) takes the code after "scode=".
        WechatCardInfo info = WeixinUtil.isSameAccount(text.substring(text.indexOf("scode=") + 6), "");
        assertEquals("1001", info.userId);
        assertEquals("42", info.cardId);
        // GenerateQRcode's lookup must point at the same file that QrCodeManager wrote.
        assertEquals(path, GenerateQRcode.getQRImagePath("42"));
    }

    @Test
    public void cardTextRules() {
        // Server card ids are digits; cards made on the phone carry a UUID until synced.
        assertTrue(StringUtils.isSyncCardId("83605599"));
        assertFalse(StringUtils.isSyncCardId(Tool.getUUID()));

        CardInfo card = new CardInfo();
        card.name = "张三";
        card.company = "甲公司@@@乙公司";
        card.email = "z@example.com";
        // Name, company and email alone are not enough, and adding a position makes the card
        // complete.
        assertFalse(CommonUtils.isComplete(card));
        card.position = "经理";
        assertTrue(CommonUtils.isComplete(card));
        assertTrue(CommonUtils.isValidMobile("13800138000", "+86"));
        // Same length and country code, but a number whose second digit is 2 is rejected.
        assertFalse(CommonUtils.isValidMobile("12800138000", "+86"));
    }
}
