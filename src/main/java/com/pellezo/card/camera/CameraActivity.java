/*
 * Shows the screen that takes one picture and either sends it for card recognition or reads a
 * card's QR code from it. The mode comes from the "onlyQR" extra. In recognition mode the picture
 * is saved as a JPEG, wrapped in a one-item CloudCardModel list and handed to CameraController. A
 * receiver, registered only in this mode, then shows each status broadcast under
 * MessageService.ACTION_RECOGNIZE. In QR mode the decoded text goes to the controller's
 * scanQrCode, and the controller calls startQRCode back after a failed scan. A picture comes from
 * the system property if one is set, and otherwise from the camera app's result.
 */
package com.pellezo.card.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.config.Constants;
import com.pellezo.card.controller.camera.CameraController;
import com.pellezo.card.model.camera.CloudCardModel;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.Common;
import com.pellezo.card.util.QRCodeDecoder;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.remind.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera screen. Shooting a card: the picture goes to CameraController, which queues it for
 * cloud recognition (MessageService uploads it); the screen then shows the recognition status the
 * service broadcasts. QR mode ({@link #openOnlyQR}): the picture's QR code, a card's share link,
 * goes to CameraController, which fetches the card and opens it.
 * <p>
 * The shutter takes the picture from the phone's camera, or, when the system property
 * {@link #PICTURE_PROPERTY} names an image file, that picture.
 */
public class CameraActivity extends YNCommonActivity implements CameraController.OnScanOperationListener {

    /**
     * Read on every shutter press, not cached. Its value is a file path that BitmapFactory
     * decodes.
     */
    public static final String PICTURE_PROPERTY = "pellezo.camera.picture";
    static final int REQUEST_CAPTURE = 1;

    private CameraController mCameraController;
    private boolean mOnlyQR;
    private ImageView mPreview;
    private TextView mStatusView;

    /**
     * Maps the broadcast "status" extra through showStatus. A broadcast without the extra shows
     * status 0.
     */
    private final BroadcastReceiver mRecognizeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showStatus(intent.getIntExtra("status", 0));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is picked from the same "onlyQR" extra that initData reads into mOnlyQR.
        super.onCreate(savedInstanceState, R.layout.activity_camera,
                getIntent().getBooleanExtra("onlyQR", false) ? R.string.camera_qr_title : R.string.camera_title);
    }

    @Override
    protected void initData() {
        super.initData();
        mOnlyQR = getIntent().getBooleanExtra("onlyQR", false);
        mCameraController = new CameraController(this);
        mCameraController.setOnScanOperationListener(this);
        // The receiver is registered only outside QR mode. onDestroy checks the same flag, so
        // unregisterReceiver is only called on a registered receiver.
        if (!mOnlyQR) {
            IntentFilter filter = new IntentFilter(MessageService.ACTION_RECOGNIZE);
            // From API 33, runtime receivers must declare their export state. Not exported limits
            // it to broadcasts sent from within the app.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(mRecognizeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mRecognizeReceiver, filter);
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mPreview = (ImageView) findViewById(R.id.camera_preview);
        mStatusView = (TextView) findViewById(R.id.camera_status);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mStatusView.setText(mOnlyQR ? R.string.camera_qr_tip : R.string.camera_tip);
        ((Button) findViewById(R.id.btn_shoot)).setText(mOnlyQR ? R.string.camera_qr_title : R.string.camera_shoot);
        setOnClickListenerIds(R.id.btn_shoot);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_shoot) {
            shoot();
        }
    }

    /** The shutter: the handed picture when the setting names one, else the phone's camera. */
    private void shoot() {
        // When the property is set, the camera app is never launched. A path that does not decode
        // gives null, which onPicture reports with a toast.
        String handed = System.getProperty(PICTURE_PROPERTY);
        if (!TextUtils.isEmpty(handed)) {
            onPicture(BitmapFactory.decodeFile(handed));
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app able to take the capture intent, startActivityForResult would throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtil.showNormalMessage(getString(R.string.no_camera));
            return;
        }
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without EXTRA_OUTPUT, the capture app returns a small thumbnail bitmap in the "data"
        // extra. A cancelled shot, or a result with no extras, is ignored.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            onPicture((Bitmap) data.getExtras().get("data"));
        }
    }

    private void onPicture(Bitmap bitmap) {
        // A null bitmap here means the handed file did not decode or the result carried no "data".
        if (bitmap == null) {
            ToastUtil.showNormalMessage(getString(R.string.image_save_failed));
            return;
        }
        mPreview.setImageBitmap(bitmap);
        if (mOnlyQR) {
            String text = QRCodeDecoder.syncDecodeQRCode(bitmap);
            // Only text containing "scode=" is passed on as a share link. Empty or other text gets
            // a toast, and startQRCode(true) resets the tip for the next picture.
            if (TextUtils.isEmpty(text) || !text.contains("scode=")) {
                ToastUtil.showNormalMessage(getString(R.string.camera_qr_none));
                startQRCode(true);
            } else {
                mCameraController.scanQrCode(text);
            }
            return;
        }
        // Recognition mode starts here. The local path of the saved JPEG becomes the card's
        // frontUrl.
        String path = save(bitmap);
        if (path == null) {
            ToastUtil.showNormalMessage(getString(R.string.image_save_failed));
            return;
        }
        CloudCardModel model = new CloudCardModel();
        model.frontUrl = path;
        List<CloudCardModel> models = new ArrayList<CloudCardModel>();
        models.add(model);
        // No group is chosen on this screen.
        mCameraController.startUpLoadCloudCard(models, "");
        // Status 0 is the first entry of camera_recognize_states. It is shown until the service
        // broadcasts a newer status.
        showStatus(0);
    }

    /** The shot as a JPEG in the image folder, scaled like the gallery's pictures; null on failure. */
    private String save(Bitmap bitmap) {
        File dir = new File(Constants.tempDir);
        // The result of mkdirs is not checked. If the folder is missing, FileOutputStream throws,
        // and the method returns null.
        dir.mkdirs();
        File shot = new File(dir, "shot_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(shot);
            // The inner finally closes the stream even when compress throws. A failed close also
            // ends in the catch below.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // A prepared copy within 1600 by 1600 is made from the full-quality shot. The shot is
        // deleted either way, so only the prepared file's path is returned, or null when none was
        // made.
        File image = Common.prepareDICM_Image(this, shot, 1600, 1600);
        shot.delete();
        return image == null ? null : image.getAbsolutePath();
    }

    private void showStatus(int status) {
        String[] states = getResources().getStringArray(R.array.camera_recognize_states);
        // A status with no entry in the array, such as a negative one, leaves the previous text
        // showing.
        if (status >= 0 && status < states.length) {
            mStatusView.setText(states[status]);
        }
    }

    /** After a failed scan: ready for the next picture. */
    @Override
    public void startQRCode(boolean continueScan) {
        // With continueScan false the status text is left as it is.
        if (continueScan) {
            mStatusView.setText(R.string.camera_qr_tip);
        }
    }

    @Override
    protected void onDestroy() {
        if (!mOnlyQR) {
            unregisterReceiver(mRecognizeReceiver);
        }
        super.onDestroy();
    }

    /** Opens the camera to shoot a card. */
    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, CameraActivity.class));
    }

    /** Opens the camera to scan a card's QR code. */
    public static void openOnlyQR(Activity activity) {
        // The "onlyQR" extra set here is read in both onCreate and initData, and decides the
        // title, button text, tip and whether the recognition receiver is registered.
        activity.startActivity(new Intent(activity, CameraActivity.class).putExtra("onlyQR", true));
    }
}
