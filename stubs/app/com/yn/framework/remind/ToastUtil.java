// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.remind;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.yn.framework.system.ContextManager;

/**
 * Short toasts from any thread: a plain notice, a failure and a success.
 */
public class ToastUtil {

    public static void showNormalMessage(String msg) {
        show(msg);
    }

    public static void showFailMessage(String msg) {
        show(msg);
    }

    public static void showFailMessage(int msgRes) {
        show(ContextManager.getContext().getString(msgRes));
    }

    public static void showSuccess(String msg) {
        show(msg);
    }

    private static void show(final String msg) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ContextManager.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
