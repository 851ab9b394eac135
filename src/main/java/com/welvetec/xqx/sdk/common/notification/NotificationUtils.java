package com.welvetec.xqx.sdk.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public class NotificationUtils {

  /**
   * 显示一个通知.
   *
   * <p>
   * 调用者应该先构造一个Intent, 当用户点击该通知的时候执行
   * 例如:
   * Intent intent = new Intent(context, MainActivity.class);
   * </p>
   *
   * @param context        应用上下文
   * @param intentToFire   点击该通知的时候执行的Intent
   * @param message        通知内容
   * @param notificationId 通知ID, 在取消该通知的时候使用
   */
  public static void showNotification(Context context, Intent intentToFire, String message,
                                      int notificationId) {
    // Passing 0 as the icon makes the application's own icon be used.
    showNotificationWithId(context, intentToFire, message, 0, notificationId);
  }

  /**
   * 显示一个通知.
   *
   * <p>
   * 调用者应该先构造一个Intent, 当用户点击该通知的时候执行
   * 例如:
   * Intent intent = new Intent(context, MainActivity.class);
   * </p>
   *
   * @param context        应用上下文
   * @param intentToFire   点击该通知的时候执行的Intent
   * @param message        通知内容
   * @param drawable       应用图标
   * @param notificationId 通知ID, 在取消该通知的时候使用
   */
  public static void showNotificationWithId(Context context, Intent intentToFire, String message,
                                            int drawable, int notificationId) {
    PendingIntent pendingIntent;
    // The notification id as request code gives each notification its own PendingIntent, so each
    // opens with its own intent's extras; showing the same id again updates them.
    pendingIntent = PendingIntent.getActivity(context, notificationId, intentToFire,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    PackageInfo packageInfo;
    String name = null;
    try {
      packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      name = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();

      // An explicit icon wins. 0 falls back to the application icon, and stays 0 if the package
      // lookup fails.
      if (drawable == 0) {
        drawable = packageInfo.applicationInfo.icon;
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // Without an app label, the message doubles as the title.
    if (TextUtils.isEmpty(name)) {
      name = message;
    }
    Notification.Builder builder;
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      // Creating an existing channel again is allowed on every call, but the importance given here
      // only takes effect when the channel is first created.
      NotificationChannel channel = new NotificationChannel("channel_1", "云对讲", NotificationManager.IMPORTANCE_HIGH);
      notificationManager.createNotificationChannel(channel);
      builder = new Notification.Builder(context, "channel_1");
    } else {
      builder = new Notification.Builder(context);
    }
    if (drawable != 0) {
      builder.setSmallIcon(drawable);
    }
    String contentTitle = name;
    // This is a reference comparison. It is true only when name was replaced by message above, so
    // the text is left empty instead of repeating the title.
    String contentText = contentTitle == message ? "" : message;
    builder.setTicker(message).setContentTitle(contentTitle).setContentText(contentText)
            .setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_ALL)
            .getNotification();
    Notification notification = builder.build();
    // The notification is removed when tapped.
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    notificationManager.notify(notificationId, notification);
  }

  /**
   * 取消通知
   *
   * @param context        应用上下文
   * @param notificationId 通知ID
   */
  public static void cancelNotification(Context context, int notificationId) {
    NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // The id must match the one passed when the notification was shown.
    notificationManager.cancel(notificationId);
  }
}
