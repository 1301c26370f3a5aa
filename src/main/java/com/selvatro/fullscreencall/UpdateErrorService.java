/*
 * Takes lists of phone numbers from the starting intent, adds them to a static queue and starts
 * one background SubmitTask thread, guarded by the static running flag. Later starts only queue
 * while a run is active. submitErrorNumbers walks a given list, normalizes each number, and
 * scrapes a lookup page for its carrier, card location and city. It records changed locations in
 * shared preferences and a dated text file, then sends the fields as a GET query, showing a
 * progress notification for each number. Static resumeIndex, resumeMode and stopRequested let a
 * later start resume or stop the loop, and onDestroy resets them.
 */
package com.selvatro.fullscreencall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.selvatro.fullscreencall.model.ErrorInfo;
import com.selvatro.fullscreencall.model.ErrorNumber;
import com.selvatro.fullscreencall.download.Tools;
import com.selvatro.fullscreencall.util.MySpData;
import com.selvatro.fullscreencall.util.PhoneNumberUtil;
import com.selvatro.fullscreencall.util.RegexUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class UpdateErrorService extends Service {
    Handler handler = new ErrorHandler(this);

    /**
     * Static, so it is shared by every instance; showNotification fills it lazily if onCreate has
     * not run yet.
     */
    private static NotificationManager notificationManager;

    private ErrorInfo errorInfo;
    /** Registered at the first start, unregistered at onDestroy. */
    private ConnectivityReceiver netReceiver;

    /** 要提交的错误号码的list */
    private List numbers;
    // 列表方式保存要提交的错误号码数据
    static List queue = new ArrayList();

    // 标识是否已有一个提交错误号码数据的任务在执行
    static boolean running = false;
    /**
     * Index of the number being processed; a resumed run restarts one before it, e.g. 5 restarts
     * at index 4.
     */
    static int resumeIndex = 0;
    private static boolean resumeMode = false;
    /** 是否停止提交数据 */
    static boolean stopRequested = false;

    /**
     * Returns null for a null or shorter than 7 character phone, when there is no response, or
     * when card or city can't be scraped; any exception is printed and also yields null.
     */
    private static ErrorNumber lookupNumber(Context context, String phone) {
        ErrorNumber number = null;
        if (null != phone && phone.length() >= 7) {
            HttpEntity httpEntity = Tools.connectToURL(
                    context,
                    "http://www.ip138.com:8080/search.asp?action=mobile&mobile="
                            + phone);
            String cityAndType = null;
            String city = null;
            String type = null;
            String card = null;
            String carrier = null;

            try {
                if (null != httpEntity) {
                    cityAndType = EntityUtils.toString(httpEntity, "GBK");
                    // Line breaks are removed so the non-greedy patterns below can match markup
                    // that spans lines.
                    if (null != cityAndType && cityAndType.contains("\r\n")) {
                        cityAndType = cityAndType.replaceAll("\r\n", "");
                    }
                    if (null != cityAndType && cityAndType.length() > 0) {
                        card = RegexUtil.findFirst("卡号归属地(.+?)&nbsp;.+?</TD>", cityAndType);
                        city = RegexUtil.findFirst("卡号归属地.+?&nbsp;(.+?)</TD>", cityAndType);
                        type = RegexUtil.findFirst("卡&nbsp;类&nbsp;型(.+?)</TD>", cityAndType);

                        // The captured text may still carry leading tags; only what follows the
                        // last '>' is kept.
                        if (card != null && card.contains(">")) {
                            card = card.substring(card.lastIndexOf(">") + 1);
                        }
                        if (type != null && type.contains(">")) {
                            type = type.substring(type.lastIndexOf(">") + 1);
                        }

                        // A missing type becomes a single space so the check below depends only on
                        // card and city.
                        if (type == null || type.length() <= 0) {
                            type = " ";
                        }

                        if (card != null && card.length() > 0 && city != null && city.length() > 0 &&
                                type != null && type.length() > 0) {
                            // Carrier is the first of these three names found in type, or the
                            // whole type if none matches.
                            String[] carriers = {"移动", "电信", "联通"};
                            for (int i = 0; i < carriers.length; i++) {
                                if (type.contains(carriers[i])) {
                                    carrier = carriers[i];
                                    break;
                                }
                            }
                            if (null == carrier) {
                                carrier = type;
                            }

                            ErrorNumber found = new ErrorNumber();
                            found.setNumber(phone);
                            // Stored as "carrier card.city", e.g. carrier X, card A, city B gives
                            // "X A.B"; trim drops the spaces left when carrier is the placeholder
                            // " ".
                            found.setLocation((carrier + " " + card + "." + city).trim());
                            found.setCardType(type);
                            number = found;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return number;
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** 返回当前完成进度的百分比 */
    static String formatProgress(int total, int done) {
        // Multiplies as a double before dividing so the share is not floored to 0; the cast
        // truncates, e.g. total 3, done 2 gives "66%".
        String per = String.valueOf((int) ((done * 100d) / total));
        per += "%";
        return per;
    }

    public final void submitErrorNumbers( Context context, List numbers) {
        if (null == numbers || numbers.size() <= 0) {
            return;
        }

        // A fresh run starts at 0; a resumed run steps back one index, clamped to 0.
        int skip = resumeMode ? resumeIndex - 1 : 0;
        if (skip < 0) {
            skip = 0;
        }
        for (int i = skip; i < numbers.size(); i++) {
            // Saved before any work so a stop or restart knows where this run was.
            resumeIndex = i;
            showNotification(
                "正在提交错误号码数据" + "  " + formatProgress(numbers.size(), i + 1),
                "当前号码：" + ((ErrorNumber)numbers.get(i)).getNumber()
                    + "(" + ((ErrorNumber)numbers.get(i)).getLocation() + ")",
                true);
            String phone = PhoneNumberUtil.cleanNumber(((ErrorNumber)numbers.get(i)).getNumber());
            // Numbers with fewer than 7 characters after cleaning are skipped, but a stop request
            // is still honored.
            if (null == phone || phone.length() < 7) {
                if (stopRequested) {
                    return;
                }
                continue;
            }
            // Pads with trailing zeros to at least 11 characters so the prefix checks below have
            // room, e.g. "1381234" becomes "13812340000".
            while (phone.length() < 11) {
                phone = phone + "0";
            }
            // Drops a "+86" prefix, an "86" prefix on a 13 character number, or the first five
            // characters of any number of 16 or more characters.
            if (phone.substring(0, 3).equals("+86")) {
                phone = phone.substring(3);
            } else if (phone.subSequence(0, 2).equals("86") &&
                    phone.length() == 13) {
                phone = phone.substring(2);
            } else if (phone.length() >= 16) {
                phone = phone.substring(5);
            }

            // A number starting with 1 is cut to 11 characters, except a 17 character one loses
            // five more leading characters.
            if (phone.startsWith("1")) {
                if (phone.length() == 17) {
                    phone = phone.substring(5);
                } else {
                    phone = phone.substring(0, 11);
                }
            }

            /* 向互联网查询号码所在地 */
            ErrorNumber number = lookupNumber(context, phone);
            if (null != number) {
                // The compared value is the location from its first space onward, keeping that
                // space, i.e. without the carrier; only a change from the saved value updates
                // preferences and appends a file line.
                String area2 = number.getLocation() + "";
                if (area2.contains(" ")) {
                    area2 = area2.substring(area2.indexOf(" "));
                }
                String local = MySpData.getMyData(context, phone);
                if (!local.equals(area2)) {
                    MySpData.saveMyData(context, phone, area2);

                    area2 = number.getLocation();
                    // Appends the first seven digits, a space and the full location to one file
                    // per date string under basePath.
                    String number2 = phone.substring(0, 7) + " " + area2 + "\r\n";
                    String day = PhoneNumberUtil.getDateString();
                    String fileName = PhoneNumberUtil.basePath + day + ".txt";
                    try {
                        File file = new File(fileName);
                        if (!file.exists()) {
                            file.createNewFile();
                        }

                        FileOutputStream outStream = new FileOutputStream(
                                file, true);
                        try {
                            outStream.write(number2.getBytes());
                        } finally {
                            outStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed file write skips this number's submission and the stop check
                        // that follows.
                        continue;
                    }
                }

                try {
                    // Each parameter is added only when non-empty; the location is split back so
                    // text before the first space is vender, between that space and the first '.'
                    // is province, and after it is city, e.g. "X A.B" gives vender X, province A,
                    // city B.
                    String url = "http://submit.example/xml/sms_manage/add_phone_num.jsp?";
                    if (number.getNumber() != null && number.getNumber().length() > 0) {
                        url += "number="
                                + URLEncoder.encode(number.getNumber(), "UTF-8") + "&";
                    }
                    if (number.getLocation() != null && number.getLocation().length() > 0) {
                        String vender = null;
                        String city = null;
                        String type = null;
                        if (number.getLocation().contains(" ")) {
                            vender = number.getLocation().substring(
                                    0, number.getLocation().indexOf(" "));
                        }

                        if (number.getLocation().contains(" ")
                                && number.getLocation().contains(".")) {
                            city = number.getLocation().substring(
                                    number.getLocation().indexOf(" ") + 1,
                                    number.getLocation().indexOf("."));
                            type = number.getLocation().substring(
                                    number.getLocation().indexOf(".") + 1,
                                    number.getLocation().length());
                        }

                        if (null != city && city.length() > 0) {
                            url += "province="
                                    + URLEncoder.encode(city, "UTF-8") + "&";
                        }
                        if (null != type && type.length() > 0) {
                            url += "city="
                                    + URLEncoder.encode(type, "UTF-8") + "&";
                        }
                        if (null != vender && vender.length() > 0) {
                            url += "vender="
                                    + URLEncoder.encode(vender, "UTF-8") + "&";
                        }
                    }

                    // Card type is added last, without a trailing '&'.
                    if (number.getCardType() != null && number.getCardType().length() > 0) {
                        url += "type="
                                + URLEncoder.encode(number.getCardType(), "UTF-8");
                    }
                    HttpEntity httpEntity = Tools.connectToURL(context, url);
                    if (null != httpEntity) {
                        // The response body is read to consume the entity; its content is not
                        // used.
                        EntityUtils.toString(httpEntity, "utf-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /* 用户请求停止提交 */
            if (stopRequested) {
                // Stop is checked only after a number is fully handled, so the current one always
                // finishes.
                return;
            }
        }
    }
    /**
     * With flag true, tapping opens Continue1Activity in a new task; otherwise an empty intent is
     * used. FLAG_UPDATE_CURRENT makes each call reuse one pending intent with the newest intent.
     */
    public final void showNotification(String title, String message,boolean flag) {
        int icon = R.drawable.notify_icon;
        String tickerText = String.valueOf(title);
        Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());

        Intent intent;
        if(flag) {
            intent = new Intent(this, Continue1Activity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent();
        }
        PendingIntent pendingintent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(this, tickerText, message, pendingintent);
        notification.contentIntent = pendingintent;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (notificationManager != null) {
            // A fixed id makes each progress update replace the previous notification instead of
            // adding another.
            int id = 0x7f020003;
            notificationManager.notify(id, notification);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
        }

        // Static state outlives the instance, so it is reset here; the next start begins at index
        // 0 with a new empty queue.
        resumeIndex = 0;
        running = false;
        resumeMode = false;
        numbers = null;
        queue = new ArrayList();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(1000);
        // Created and registered once per instance so repeated starts don't register it again.
        if (netReceiver == null) {
            netReceiver = new ConnectivityReceiver(this, (byte) 0);
            registerReceiver(netReceiver, filter);
        }

        super.onStart(intent, startId);
        // Only the numbers of this start join the queue; a resume brings none.
        numbers = null;
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // The intent carries an ErrorInfo under "UpdateErrorInfo" and a resume flag under
                // "continue".
                errorInfo = (ErrorInfo) bundle.getSerializable("UpdateErrorInfo");
                /* 是否从继续提交中进入 */
                resumeMode = bundle.getBoolean("continue", false);
                if (null != errorInfo) {
                    numbers = errorInfo.getNumbers();
                }
            }
        }
        // stopSelf only asks the system to stop; the rest of this method still runs.
        if (!resumeMode && (null == numbers || numbers.size() <= 0)) {
            stopSelf();
        }

        // The queue grows across starts until onDestroy replaces it.
        if (numbers != null) {
            queue.addAll(numbers);
        }

        // Without a network the numbers stay queued and no thread starts.
        if (!Tools.isConnect(this)) {
            showToast("请连接网络,再重试");
            return;
        } else if (running) {
            showToast("已成功添加到提交队列中");
        } else {
            // running is set before the thread starts so starts arriving meanwhile only queue;
            // stopRequested is cleared so an earlier stop doesn't end the new run.
            running = true;
            stopRequested = false;
            Thread bgThread = new Thread(new SubmitTask(this));
            bgThread.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default implementation forwards to onStart, where the work is done.
        return super.onStartCommand(intent, flags, startId);
    }

}
