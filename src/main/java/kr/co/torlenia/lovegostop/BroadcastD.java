/*
 * Posts a notification whose title is chosen by the integer "type" extra. Tapping it opens
 * MainActivity with a "gold" extra, which MainActivity.onCreate forwards to native code.
 */
package kr.co.torlenia.lovegostop;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import kr.co.torlenia.util.Logger2;

public class BroadcastD extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.logDebug("BradcastD", "onReceive");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A missing extra reads as 0 and picks the first title. Codes other than 0 and 1 leave the
        // title empty.
        int nCode = intent.getIntExtra("type", 0);
        String strMsg = "";

        switch (nCode) {
            case 0:
                strMsg = "오늘은 안하시네요?";
                break;

            case 1:
                strMsg = "아직까지 접속 안하셨나요?";
                break;
        }

        Intent launchIntent = new Intent(context, MainActivity.class);
        // MainActivity.onCreate passes any non-null "gold" value to OpenGLView.nativeRecvString
        // with code 8192.
        launchIntent.putExtra("gold", "1000000|");
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this pending intent fire only once. FLAG_IMMUTABLE keeps the launch
        // intent and its extras fixed.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                2131492864);

        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.notif)
                .setContentTitle(strMsg)
                .setContentText("이 메세지를 누르시면 100만냥을 드립니다!")
                .setLargeIcon(bitmap)                           /*Bitmap*/
                .setContentIntent(pendingIntent) /*Intent*/
                .setAutoCancel(true)
                .setSound(sound);


        Notification notification = builder.build();

        // Fixed id 1, so each new notification replaces the previous one instead of stacking.
        notificationManager.notify(1,notification);
    }
}
