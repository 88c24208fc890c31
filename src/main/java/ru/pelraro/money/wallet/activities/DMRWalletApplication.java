/*
 * At process start this kicks off an InitTask with the application as its argument. It also keeps
 * a process-wide static user slot and a helper that tells whether another package's activity sits
 * on top of the task stack.
 */
package ru.pelraro.money.wallet.activities;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.List;

import ru.pelraro.money.wallet.asynctasks.InitTask;
import ru.pelraro.money.wallet.domain.user.User;

public class DMRWalletApplication extends Application {

    /** The user DBHelper.onUpgrade backed up before recreating the database. */
    private static User currentUser;

    @Override
    public void onCreate() {
        super.onCreate();
        // The task runs asynchronously, so onCreate returns before InitTask completes.
        new InitTask().execute(this);
    }

    public static boolean isApplicationSentToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is requested; an empty list makes the method return false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // True only when the top activity belongs to a package other than this one.
        return !tasks.isEmpty()
                && !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(User user) {
        currentUser = user;
    }
}
