package com.pellezo.card.view;

import android.text.TextUtils;
import android.view.View;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.tool.CommonUtils;

class FenZuYindaoDialog$1
  implements View.OnClickListener
{
  final GuideDialog dialog;

  FenZuYindaoDialog$1(GuideDialog paramGuideDialog)
  {
    dialog = paramGuideDialog;
  }

  @Override
  public void onClick(View paramView)
  {
    // The dialog is dismissed first. The float view opens only if the activity is still valid, the
    // guide was shown, a URL is stored and the flag is on (it defaults to true).
    dialog.dismiss();
    // The URL is stored per user, keyed by the saved userID.
    String str = AppPreferences.getUserString(AppPreferences.getString("userID", ""), "licai_activity_url", "");
    if ((CommonUtils.isActivityValid(dialog.activity)) && (dialog.shown) && (!TextUtils.isEmpty(str)) && (AppPreferences.getBoolean("is_display_licai", true)))
      new FloatView(dialog.activity, str).show();
  }
}
