/*
 * A debug screen that ties stored score data, contacts, the socket, launcher badges and QR
 * decoding to buttons. Typing a month loads that month's JSON from ScoreUtil into the cards and
 * show fields, and OK writes the three fields back. Other buttons reset a per-user flag, delete
 * contacts on a worker thread, restart the socket, post a badge notification or open a thread
 * list. A picture picked from the album comes back through onActivityResult, which tries to decode
 * it as a QR code and keeps it in mBitmap on success.
 */
package com.pellezo.card.activity.sql;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.activity.own.PerfectInformationActivity;
import com.pellezo.card.activity.util.ChoosePictureActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.controller.socket.SocketController;
import com.pellezo.card.tool.MD5Util;
import com.pellezo.card.util.QRCodeDecoder;
import com.pellezo.card.util.ScoreUtil;
import com.pellezo.card.util.manager.LauncherUtil;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.YNTextWatcher;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TextActivity extends ChoosePictureActivity {
    private Bitmap mBitmap;
    /**
     * Static, so the value carries across instances: each onCreate reads it and then adds one,
     * giving 3 on the first launch and 4 on the next.
     */
    private static int sampleSize = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text);

        final EditText monthEditText=findViewById(R.id.month);
        final EditText cardEditText=findViewById(R.id.cards);
        final EditText showEditText = findViewById(R.id.show);

        monthEditText.addTextChangedListener(new YNTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                // Runs on every edit of the month field. ScoreUtil.getData returns a JSON string,
                // and its "num" and "show" keys fill the two other fields.
                String text=ScoreUtil.getData(s.toString());
                JSON json=new JSON(text);

                cardEditText.setText(json.getString("num"));
                showEditText.setText(json.getString("show"));
            }
        });


        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arguments go in the order month, show text, cards, which is not the order of
                // the fields on screen.
                ScoreUtil.addShow(monthEditText.getText().toString(),showEditText.getText().toString(),cardEditText.getText().toString());
            }
        });

        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is the user id followed by "_isFirst". Setting it to an empty string
                // clears this user's stored first-run value.
                UserSharePreferences.set(UserSharePreferences.getId()+"_isFirst","");
            }
        });

        findViewById(R.id.deleteAllCursor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The work goes to a new thread because it queries and deletes across the whole
                // contacts provider.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        dealAllContact();
                    }
                }).start();

            }
        });

        // Date.getMonth counts from zero, so January gives 0 and is shown as "1". The watcher was
        // added above, so this setText also loads the current month's data at startup.
        monthEditText.setText(String.valueOf(new Date().getMonth()+1));

        // This assigns the field that onActivityResult draws into. The local declared just below
        // shadows it for the rest of onCreate.
        imageView=findViewById(R.id.imageView);

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inSampleSize = sampleSize++;

        ImageView imageView=findViewById(R.id.imageView);

        imageView.setImageBitmap(mBitmap);

        final TextView textView =findViewById(R.id.userId);

        try {
            // The socket id is the MD5 of the user id with the fixed suffix "RANDOM-JW-1". The
            // click handler below recomputes the same expression, so the two must change together.
            String test= MD5Util.md5(UserSharePreferences.getId()+"RANDOM-JW-1");
            textView.setText("用户的Socket Id:"+test+"\n用户Id:"+UserSharePreferences.getId());

        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.socket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored socket data is cleared first so the new SocketController starts without
                // it.
                UserSharePreferences.clearSocket();
                new SocketController(TextActivity.this).startSocket();
            }
        });

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtil.copy(MD5Util.md5(UserSharePreferences.getId()+"RANDOM-JW-1"));
            }
        });

        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the plain click handler does not also
                // copy the hashed id.
                SystemUtil.copy(UserSharePreferences.getId());
                return true;
            }
        });

        findViewById(R.id.addNum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNotification(ContextManager.getContext());
            }
        });

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // SIZE is static and shared with addNotification, so this cancels the badge notification
        // that was posted last.
        mNotificationManager.cancel(SIZE);

        findViewById(R.id.thread).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TextActivity.this,ThreadActivity.class));
            }
        });
    }

    /**
     * Suspends the application's local contact handling and walks every data row in raw-contact
     * order. For each row it looks up the first row with the same display name, deletes the raw
     * contacts with that name, then deletes the data rows of that raw_contact_id. Handling resumes
     * at the end. Later rows whose name is already gone find no match and are skipped.
     */
    public void dealAllContact(){
        ((JwApplication)ContextManager.getContext()).endDealLocalContact();

        ContentResolver resolver=getContentResolver();

        Cursor cursor = getContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, null, null, ContactsContract.Contacts.Data.RAW_CONTACT_ID);

        List<String> list = new ArrayList<>();
        assert cursor != null;
        while (cursor.moveToNext()) {

            final String name = cursor.getString(cursor.getColumnIndex("display_name"));

            Cursor cursor1 = resolver.query(ContactsContract.Data.CONTENT_URI, null, "display_name=?", new String[]{name}, null);

            // The uri is parsed again on each pass because it is pointed at the data table further
            // down.
            Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");

            if (cursor1.moveToNext()) {

                String id = cursor1.getString(cursor1.getColumnIndex("raw_contact_id"));

                int result = resolver.delete(uri, "display_name=?", new String[]{name});
                uri = Uri.parse("content://com.android.contacts/data");
                // 咋们再根据raw_contact_id删除比对应的数据库data表中的相应数据
                int result2 = resolver.delete(uri, "raw_contact_id=?", new String[]{id});

                // Logs both delete counts with the name and id so each removal can be traced.
                SystemUtil.printlnInfo1("%s , %s , %s , %s",result,result2,name,id);
            }

            cursor1.close();
        }

        cursor.close();
        ((JwApplication)ContextManager.getContext()).startDealLocalContact();
    }

    /**
     * Notification id. It starts at 10 and each addNotification moves it up by one.
     */
    private static int SIZE=10;
    /**
     * Cancels the current id, increments it, and then posts an empty notification under the new id
     * through LauncherUtil with a random badge count between 1 and 40. For example, the first call
     * cancels id 10 and posts id 11.
     */
    public static void addNotification(Context context){

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancel(SIZE);

        SIZE++;

        Notification.Builder builder=new Notification.Builder(context);

        builder.setContentTitle("")
                .setContentText("")
                .setSmallIcon(R.drawable.jvicon);
        Notification notification=builder.build();

        int size= SystemUtil.getRandom(1,40);
        SystemUtil.printlnInfo("notify = "+size);

        LauncherUtil.addNum(notification,SIZE,size,LauncherUtil.KEY_SEE);
    }

    /**
     * Takes a View so it can serve as a click handler.
     */
    public void onIntent(View view){
        startActivity(new Intent(this,PerfectInformationActivity.class));
    }

    public void onSee(View view){

        // mBitmap is set only after an album picture decodes, so before that it holds no image.
        String result = QRCodeDecoder.getStringFromQRCode(mBitmap);

        if(!StringUtil.isEmpty(result)){
            ToastUtil.showNormalMessage(result);
        }
        else{
            ToastUtil.showNormalMessage("失败");
        }
    }
    public void onChoice(View view){
        // The picked picture returns through onActivityResult, which handles request code 21.
        startImageFromAlbum();
    }

    @Override
    public void onGetPictureEnd(int code, Object data) {

    }

    public static void open(Context context){
        context.startActivity(new Intent(context, TextActivity.class));
    }

    @Override
    protected void selectImagePath(String path) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 21 is handled. The image is read from the file at mOutPhotoPath, and
        // data only has to be non-null.
        if (requestCode == 21) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(mOutPhotoPath);
                    imageView.setImageBitmap(bitmap);

                    // This uses syncDecodeQRCode, while onSee decodes the kept bitmap with
                    // getStringFromQRCode.
                    String result = QRCodeDecoder.syncDecodeQRCode(bitmap);
                    if(!StringUtil.isEmpty(result)){

                        ToastUtil.showNormalMessage(result);
                        // Only a picture that decodes replaces mBitmap. A failed picture is still
                        // shown, but the previous mBitmap stays.
                        mBitmap=bitmap;
                        imageView.setImageBitmap(bitmap);
                    }
                    else{
                        ToastUtil.showNormalMessage("失败");
                    }
                }
            }
        }

    }

    /**
     * Assigned in onCreate and drawn into when a picture comes back.
     */
    ImageView imageView;

    /** Debug screen: the threads of the process, with their state. */
    public static class ThreadActivity extends android.app.Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView text = new TextView(this);
            StringBuilder sb = new StringBuilder();
            // getAllStackTraces returns a snapshot map keyed by every live thread. Only the keys
            // are used here, one line per thread.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                sb.append(t.getName()).append("  ").append(t.getState()).append('\n');
            }
            text.setText(sb.toString());
            // The list is put in a ScrollView because it can be longer than the screen.
            android.widget.ScrollView scroll = new android.widget.ScrollView(this);
            scroll.addView(text);
            setContentView(scroll);
        }
    }

}
