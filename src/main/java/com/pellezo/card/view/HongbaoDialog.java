/*
 * Presents a full-screen, non-cancelable red-packet dialog whose message text is set in the
 * constructor. The confirm button opens the coupon page in FinancingSecondaryActivity and
 * dismisses; the close button instead shows a notice with two choices, each handled by a small
 * listener that either dismisses this dialog or reroutes through its own onClick as the confirm
 * button.
 */
package com.pellezo.card.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pellezo.card.FinancingSecondaryActivity;
import com.pellezo.card.R;

public class HongbaoDialog extends AlertDialogView
  implements View.OnClickListener
{
  Activity activity;
  private Button confirmButton;
  private ImageButton closeButton;
  private String message;
  private TextView numText;

  public HongbaoDialog(Activity paramActivity, String paramString)
  {
    super(paramActivity, R.style.Dialog_No_Board_Full_Screen);
    this.activity = paramActivity;
    this.message = paramString;
    // The layout is inflated and the buttons wired only when the activity is live; for a null or
    // finishing activity the dialog gets no content view and the button fields stay null.
    if ((this.activity != null) && (!this.activity.isFinishing()))
    {
      View localView = LayoutInflater.from(this.activity).inflate(R.layout.layout_hongbao, null);
      this.closeButton = ((ImageButton)localView.findViewById(R.id.close));
      this.confirmButton = ((Button)localView.findViewById(R.id.btn));
      this.closeButton.setOnClickListener(this);
      this.confirmButton.setOnClickListener(this);
      this.numText = ((TextView)localView.findViewById(R.id.tvNum));
      this.numText.setText(this.message);
      setContentView(localView);
      // Not cancelable, so back or an outside touch cannot dismiss it; only the buttons can.
      setCancelable(false);
    }
  }

  @Override
  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    default:
      return;
    case R.id.close:
      // The notice is built on the parent of the host activity, and this dialog stays shown until
      // one of the notice's buttons is pressed.
      new AlertDialogBuilder(this.activity.getParent()).setMessage(R.string.hongbao_has_saved).setPositiveButton(R.string.i_know, new HongbaoKnowListener(this)).setNegativeButton(R.string.go_and_see, new HongbaoSeeListener(this)).show();
      return;
    // The confirm case is empty and falls out of the switch into the code below, which is the only
    // path that opens the coupon page.
    case R.id.btn:
    }
    FinancingSecondaryActivity.start(this.activity, "https://finance.example/account/wap/viewcoupons");
    dismiss();
  }

  /** "I know" on the saved-red-packet notice: closes the red-packet dialog too. */
  static class HongbaoKnowListener implements DialogInterface.OnClickListener
  {
    private final HongbaoDialog dialog;

    HongbaoKnowListener(HongbaoDialog dialog)
    {
      this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface notice, int which)
    {
      this.dialog.dismiss();
    }
  }

  /** "Go and see" on the saved-red-packet notice: opens the coupon page as the confirm button does. */
  static class HongbaoSeeListener implements DialogInterface.OnClickListener
  {
    private final HongbaoDialog dialog;

    HongbaoSeeListener(HongbaoDialog dialog)
    {
      this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface notice, int which)
    {
      // Passing the confirm button sends this through the btn case, so this dialog is also
      // dismissed after the page opens.
      this.dialog.onClick(this.dialog.confirmButton);
    }
  }
}
