/*
 * Shows a fixed help menu in a TextView when the incoming text contains the service greeting, and
 * makes each entry open a web page. setText parses the HTML constant, swaps every link span for a
 * MyURLSpan carrying its href, and returns whether it replaced the text. Clicking a MyURLSpan
 * opens WebActivity at the host's question page, with the href as the index.
 */
package com.pellezo.card.util;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.activity.web.WebActivity;
import com.yn.framework.system.BuildConfig;
import com.yn.framework.system.StringUtil;

/**
 * 问题与服务
 * <p>
 */
public class JWQuestionServer {

    /**
     * Each href is a question index, not a URL; the empty first href yields "index=" with no
     * value. The greeting must stay identical to the title checked in setText.
     */
    public static String HTML = "您好，很高兴为您服务，您可以选择在线客服或者以下服务：" +
            "<br><a href=\"\"><u>全部常见问题Q&A；</u></a>" +
            "<br><a href=\"8\"><font color=\"0xff3366cc\"><u>经纬名片通可以存储多少张名片信息？</u></font></a>" +
            "<br><a href=\"12\"><font color=\"3366cc\"><u>为什么识别不成功？</u></font></a>" +
            "<br><a href=\"15\"><font color=\"3366cc\"><u>名片信息丢了能不能找经纬名片通索取？</u></font></a>" +
            "<br><a href=\"13\"><font color=\"3366cc\"><u>如何将手机通讯录导入经纬名片通？</u></font></a>" +
            "<br><a href=\"14\"><font color=\"3366cc\"><u>为什么将名片保存到手机通讯录失败？</u></font></a>" +
            "<br><a href=\"20\"><font color=\"3366cc\"><u>如何修改联系人名片资料？</u></font></a>";

    /**
     * 设置带有超链接的文本
     *
     * @param mTextView 显示文本框
     */
    public static boolean setText(TextView mTextView, String str, Context context) {
        // Stays false for a null view, empty text or text without the greeting, and then the view
        // is left untouched.
        boolean isFault = false;
        if (mTextView == null)
            return isFault;
        if (StringUtil.isEmpty(str))
            return isFault;
        String title = "您好，很高兴为您服务，您可以选择在线客服或者以下服务：";
        // The incoming text is only tested here; the HTML constant is what gets displayed.
        if (str.contains(title)) {
            isFault = true;
            Spanned sp = Html.fromHtml(HTML);
            mTextView.setText(sp);

            // must add
            mTextView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = mTextView.getText();

            // If the displayed text is not Spannable, the default URLSpans from Html.fromHtml stay
            // in place.
            if (text instanceof Spannable) {
                int end = text.length();
                // Offsets taken from sp fit style because style copies the same characters.
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // must remove all span
                style.clearSpans();
                // remove and replace span
                for (URLSpan url : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), context);
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                mTextView.setText(style);
            }
        }
        return isFault;
    }

    private static class MyURLSpan extends ClickableSpan {
        private String mUrl;
        private Context mContext;

        MyURLSpan(String url, Context context) {
            mUrl = url;
            mContext = context;
        }

        // 跳转网页
        @Override
        public void onClick(View widget) {
            // For href "12" this opens host + "/qa/problemNew.html?index=12".
            WebActivity.open(mContext, BuildConfig.getHost(0) + "/qa/problemNew.html?index=" + mUrl);
        }
    }

}
