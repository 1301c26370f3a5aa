/*
 * Resolves a location label for a phone number from text tables shipped as app assets, with an
 * external gzip file as fallback for mobile numbers, and turns contacts, call-log rows and message
 * threads into NumberInfo lists. getLocation does the work: it strips a country prefix, then picks
 * a mobile, landline or special-number branch, each finding a prefix in a table and reading the
 * label after it. getNumberLocation puts a per-number store in MySpData in front of it, and the
 * three list builders call that for every entry they keep. The builders skip entries already in
 * the list, non-digit numbers and numbers under MINLENGTH, then sort by name with Chinese
 * collation or by time, newest first.
 */
package com.selvatro.fullscreencall.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.selvatro.fullscreencall.entity.ContactInfo;
import com.selvatro.fullscreencall.entity.NumberInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public class LocalUtil {

    /**
     * Returns "" when nothing matches; appendNumber selects a longer form that also carries the
     * number and a category word. number must be non-null, and values under three characters
     * return early because the checks below read the first three characters.
     */
    public static String getLocation(Context context, String number,
            boolean appendNumber) {
        if (number.length() < 3) {
            return "";
        }
        // This one number gets a fixed label without reading any table.
        if (number.equals("13800138000")) {
            String phoneData = "中国移动充值";
            String result = "";
            if (appendNumber)
                result = number + " " + phoneData + " 常用号码";
            else
                result = phoneData;

            return result;
        }

        String phoneNumber = number;
        String prefix = phoneNumber.substring(0, 3);
        // Country prefix removal: "+86" is cut off, a 13-character value starting "86" loses two
        // characters, and any value of 16 or more loses five, e.g. "+8613912345678" and
        // "8613912345678" both become "13912345678".
        if (prefix.equals("+86")) {
            phoneNumber = number.substring(3);
        } else if (phoneNumber.subSequence(0, 2).equals("86")
                && phoneNumber.length() == 13) {
            phoneNumber = number.substring(2);
        } else if (phoneNumber.length() >= 16) {
            phoneNumber = number.substring(5);
        }

        String location = "";
        // In the long form, a number starting with 1 that has 7 to 10 characters is padded with
        // '*' to eleven, e.g. "1391234" becomes "1391234****", so it still takes the mobile
        // branch.
        if (appendNumber && phoneNumber.substring(0, 1).equals("1")
                && phoneNumber.length() >= 7) {
            while (phoneNumber.length() < 11) {
                phoneNumber += "*";
            }
        }

        int begin = 0;
        // Mobile branch: the 3-digit head picks the asset file and the getBrand label, and the
        // 7-digit head is the key searched in that file.
        if (phoneNumber.substring(0, 1).equals("1")
                && phoneNumber.length() == 11) {
            String headNumber = phoneNumber.substring(0, 3);
            String headNumber_L = phoneNumber.substring(0, 7);
            String result = "";
            GZIPInputStream gzin = null;
            InputStream in = null;
            AssetManager am = null;
            BufferedReader br = null;
            char[] buffer = null;
            try {
                // The asset is the head plus ".txt.ini", e.g. "139.txt.ini", read as gzip text;
                // any failure, including a missing asset, is printed and leaves result empty so no
                // match is found.
                am = context.getAssets();
                in = am.open(headNumber + ".txt.ini");
                gzin = new GZIPInputStream(in);
                br = new BufferedReader(new InputStreamReader(gzin));
                // The buffer holds five times the compressed byte count from available(); trim()
                // then strips the '\0' chars left in its unused tail.
                buffer = new char[in.available() * 5];
                br.read(buffer);
                result = new String(buffer).trim();
                br.close();

                gzin.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The label starts 8 chars after the match (7-digit key plus one separator) and runs
            // to the next CRLF, e.g. "1391234 AB\r\n" yields "AB"; with no CRLF after it, the rest
            // of the text is taken.
            begin = result.indexOf(headNumber_L);
            if (begin >= 0) {
                result = result.substring(begin + 8);
                begin = result.indexOf("\r\n");
                if (begin > 0) {
                    location = result.substring(0, begin);
                } else {
                    location = result;
                }
            }

            // A label holding UNKNOWN is discarded and "" is returned; the external file is read
            // only when the asset gave no label at all and storage is mounted.
            if (location.length() > 0) {
                if (!location.contains(UNKNOWN)) {
                    // Long form: number, label, a country word and getBrand's label. Short form:
                    // getBrand's label, two spaces, label, e.g. "B  L", which getFinalLocation
                    // reduces to "L".
                    if (appendNumber)
                        return phoneNumber + " "
                                + location + " " + "中国" + getBrand(headNumber);
                    return getBrand(headNumber) + "  " + location;
                } else {
                    location = "";
                }
            } else if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // 从外部数据库去读
                String smsdbver = Utils.getFilePath(MyConstants.DB_PATH)
                        + getCurrentDbVer() + ".txt";
                // The fallback file is the DB_PATH directory from Utils.getFilePath, the version
                // from getCurrentDbVer and ".txt", read as gzip text like the asset; failures
                // leave result_d empty.
                File file = null;
                FileInputStream is = null;
                GZIPInputStream gzipIn = null;
                BufferedReader br_d = null;
                String result_d = "";
                char[] buffer_d = null;
                try {
                    file = new File(smsdbver);
                    is = new FileInputStream(file);
                    gzipIn = new GZIPInputStream(is);
                    br_d = new BufferedReader(new InputStreamReader(gzipIn));
                    buffer_d = new char[is.available() * 5];
                    br_d.read(buffer_d);
                    result_d = new String(buffer_d).trim();
                    br_d.close();
                    gzipIn.close();
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                begin = result_d.indexOf(headNumber_L);
                if (begin >= 0) {
                    result_d = result_d.substring(begin + 8);
                    begin = result_d.indexOf("\r\n");
                    // A label found before a CRLF is returned as is, without number or brand,
                    // unless it holds the unknown marker.
                    if (begin > 0) {
                        location = result_d.substring(0, begin);
                        if (location.contains("未知")) {
                            location = "";
                        }
                    } else {
                        // No CRLF after the match: the remainder is returned at once. The long
                        // form splits it at its first space, so "A B" gives the number, "B", then
                        // a country word joined directly to "A"; the short form returns it
                        // unchanged.
                        if (appendNumber) {
                            begin = result_d.indexOf(" ");
                            result_d = phoneNumber + " "
                                    + result_d.substring(begin + 1).trim()
                                    + " 中国"
                                    + result_d.substring(0, begin);
                        }
                        return result_d;
                    }
                }
            }
        }
        // 固话，以0开头
        else if (phoneNumber.substring(0, 1).equals("0")) {
            // The short form gives up on landline numbers under nine characters; the long form
            // still tries a prefix match.
            if (phoneNumber.length() < 9 && !appendNumber) {
                return "";
            }
            String headNumber = "";
            // Area codes are tried at four characters first, e.g. "07551234567" gives "0755"; a
            // value under four characters uses three.
            if (phoneNumber.length() >= 4) {
                headNumber = phoneNumber.substring(0, 4);
            } else {
                headNumber = phoneNumber.substring(0, 3);
            }
            location = "";

            String result = "";
            BufferedReader br = null;
            AssetManager am = null;
            InputStream is = null;
            char[] buffer = null;
            try {
                // China.txt is read whole as GBK into one buffer sized by available(); read errors
                // are ignored and leave result empty.
                am = context.getAssets();
                is = am.open("China.txt");
                br = new BufferedReader(new InputStreamReader(is, "gbk"));
                buffer = new char[is.available()];
                br.read(buffer);
                result = new String(buffer);
                br.close();
                is.close();
            } catch (IOException e) {
            }
            begin = result.indexOf(headNumber);

            // A 4-character code is read as code, one separator char, then the name up to CRLF,
            // e.g. "0755 N\r\n" gives "N". If that code is not found, or only three characters
            // were taken, the first three characters are searched the same way.
            if (begin >= 0 && headNumber.length() == 4) {
                result = result
                        .substring(begin + headNumber.length() + 1);
                begin = result.indexOf("\r\n");
                if (begin > 0) {
                    location = result.substring(0, begin);
                } else {
                    location = result;
                }
                // The long form puts the code before the name and a fixed landline word after it.
                if (appendNumber) {
                    location = headNumber + " " + location + " "
                            + "固定电话";
                }
            } else {
                headNumber = phoneNumber.substring(0, 3);
                begin = result.indexOf(headNumber);
                if (begin >= 0) {
                    result = result.substring(begin
                            + headNumber.length() + 1);
                    begin = result.indexOf("\r\n");
                    if (begin > 0) {
                        location = result.substring(0, begin);
                    } else {
                        location = result;
                    }
                    if (appendNumber) {
                        location = headNumber + " " + location + " "
                                + "固定电话";
                    }
                }
            }
        }
        else {
            // Reached by numbers not starting with 0 and not an 11-character mobile; only
            // originals under eleven characters are looked up, by exact match of the unstripped
            // number, in the "special" asset.
            if (number.length() < 11) {
                location = "";
                HashMap<String, String> list = new HashMap<String, String>();
                BufferedReader br = null;
                AssetManager am = null;
                InputStream is = null;
                String line = null;
                try {
                    am = context.getAssets();
                    is = am.open("special");
                    br = new BufferedReader(new InputStreamReader(is, "gbk"));
                    while ((line = br.readLine()) != null) {
                        // Each GBK line is split on runs of spaces into number and label; a later
                        // line with the same number replaces an earlier one.
                        String[] separatedLine = line.split(" +");
                        list.put(separatedLine[0], separatedLine[1]);
                    }
                    br.close();
                } catch (IOException e) {
                }
                String temp = list.get(number);
                if (temp != null) {
                    location = temp;
                    if (appendNumber) {
                        location = number + " " + location + " "
                                + "常用号码";
                    }
                }
            }
        }
        return location;
    }


    /**
     * Returns one of three labels by checking the prefix against three fixed lists in order, e.g.
     * "139" is in the first; null, a length other than 3, a first digit other than 1, or an
     * unlisted prefix give "".
     */
    private static String getBrand(String headNumber) {
        if (headNumber == null || headNumber.length() != 3
                || !headNumber.substring(0, 1).equals("1")) {
            return "";
        }
        String[] YiDong = new String[] { "134", "135", "136", "137", "138",
                "139", "150", "151", "152", "157", "158", "159", "182", "187",
                "188", "147", "183" };
        String[] DianXin = new String[] { "133", "153", "189", "180" };
        String[] LianTong = new String[] { "130", "131", "132", "145", "155",
                "156", "186" };
        for (String yiDong : YiDong) {
            if (headNumber.equals(yiDong))
                return "移动";
        }

        for (String dianXin : DianXin) {
            if (headNumber.equals(dianXin))
                return "电信";
        }

        for (String lianTong : LianTong) {
            if (headNumber.equals(lianTong))
                return "联通";
        }

        return "";
    }

    /**
     * Marker text: getLocation treats asset labels containing it as no match.
     */
    static final String UNKNOWN = "未知";

    /**
     * 取得当前手机内置smsdb的版本
     */
    public static String getCurrentDbVer() {
        // Returned when storage is not mounted or no file name qualifies.
        String currentVer = "20120502";
        String smsdb = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Creates the directory if absent, then takes the first regular file whose name has 12
            // characters, starts with "20" and ends with ".txt"; its first 8 characters are the
            // version. File.listFiles gives no order, so with several candidates any of them may
            // be chosen.
            File files = new File(Utils.getFilePath(MyConstants.DB_PATH));
            if (!files.exists()) {
                files.mkdirs();
            }
            File[] flist = files.listFiles();
            for (int i = 0; flist != null && i < flist.length; i++) {
                File file = flist[i];
                if (file.isFile()) {
                    smsdb = file.getName();
                    if (smsdb != null && smsdb.length() == 12
                            && smsdb.startsWith("20") && smsdb.endsWith(".txt")) {
                        currentVer = smsdb.substring(0, 8);
                        break;
                    }
                }
            }
        }
        return currentVer;
    }

    /**
     * Reverse lookup in China.txt: finds the first "." + cityname and returns its line from the
     * start through the name, e.g. text "X\r\n0123.C\r\n" with cityname "C" gives "0123.C".
     * Returns "" when the name is absent or the asset cannot be read; a name that begins a longer
     * one also matches.
     */
    public static String getAreano(Context context, String cityname) {
        String result = "";
        String smstxt = "";
        InputStream is = null;
        BufferedReader br = null;
        int length = 0;
        try {
            is = context.getAssets().open("China.txt");
            br = new BufferedReader(new InputStreamReader(is, "gbk"));
            length = is.available();
            char[] b = new char[length];
            br.read(b);
            smstxt = new String(b);
            br.close();
            is.close();
        } catch (IOException e) {
        }
        String tempname = "." + cityname;
        int wherein = smstxt.indexOf(tempname);
        if (wherein >= 0) {
            smstxt = smstxt.substring(0, wherein + tempname.length());
            int wherein2 = smstxt.lastIndexOf("\r\n");
            if (wherein2 > 0) {
                result = smstxt.substring(wherein2 + 2);
            } else {
                result = smstxt;
            }
        }
        return result;
    }

    /**
     * Keeps only the ASCII digits in their order, e.g. "+86 139-1234" gives "861391234"; null
     * gives "".
     */
    public static String getRealCallNumber(String number) {

        String result = "";
        for (int i = 0; number != null && i < number.length(); i++) {
            String digit = number.substring(i, i + 1);
            if (digit.compareTo("0") >= 0 && digit.compareTo("9") <= 0) {
                result += digit;
            }
        }
        return result;
    }

    /**
     * 取得当前手机使用的数据库
     */
    public static String getCurrentDbFile() {
        // Joins the DB_PATH constant itself, not the Utils.getFilePath result that getLocation
        // reads, with the current version and ".txt".
        String current = getCurrentDbVer();
        return MyConstants.DB_PATH + current + ".txt";
    }

    /**
     * Returns null if the contacts query yields no cursor; otherwise one ContactInfo per contact
     * id, in id order, named and numbered from that contact's data rows.
     */
    public static List<ContactInfo> getAllContactInfos(Context cxt) {
        List<ContactInfo> contactInfos = null;
        // 得到ContentResolver对象
        ContentResolver cr = cxt.getContentResolver();
        // 取得电话本中开始一项的光标
        Uri uri = Uri.parse("content://com.android.contacts/contacts");
        // 参数分别是 uri，check，selection,selectionArgs,sotrOrder
        Cursor cursor = cr.query(
                uri,
                new String[] {
                        android.provider.ContactsContract.Contacts._ID },
                null, null, android.provider.ContactsContract.Contacts._ID);
        if (cursor != null) {
            contactInfos = new ArrayList<ContactInfo>();
            while (cursor.moveToNext()) {
                ContactInfo contactInfo = new ContactInfo();
                // 取得联系人ID
                int c = cursor.getInt(0);
                contactInfo.setId(c);
                // Data rows of this contact, DATA1 in descending order, with each row's MIME type
                // telling a name from a phone.
                uri = Uri.parse("content://com.android.contacts/contacts/" + c
                        + "/data");

                Cursor cursor2 = cr.query(
                        uri,
                        new String[] { ContactsContract.Data.DATA1,
                                ContactsContract.Data.MIMETYPE },
                        null, null, ContactsContract.Data.DATA1 + " desc");
                // If this query fails the contact is still added with only its id set.
                if (cursor2 != null) {
                    String phone = "";
                    String name = "";
                    while (cursor2.moveToNext()) {
                        String data1 = cursor2.getString(0);
                        if (data1 == null || data1.length() == 0)
                            continue;
                        String type = cursor2.getString(1);
                        if (type.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {// 是名字
                            // The first non-empty name row is kept, while each phone row replaces
                            // phone, so the number kept is the last phone row read before the loop
                            // ends.
                            if (name == null || name.length() <= 0) {
                                name = data1;
                            }
                        } else if (type.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {// 是否電話
                            phone = data1;
                        }
                        String location = null;
                        if (phone != null && !phone.equals("")) {
                            location = getFinalLocation(cxt, phone);
                        }
                        // getFinalLocation turns an empty lookup into a fixed text, so the scan
                        // usually stops as soon as both a name and a phone are known.
                        if (name.length() > 0 && location != null
                                && !location.equals("")) {
                            break;
                        }
                    }
                    cursor2.close();
                    contactInfo.setName(name);
                    contactInfo.setNumber(phone);
                }
                contactInfos.add(contactInfo);
            }
            cursor.close();
        }
        return contactInfos;
    }

    /**
     * Short-form lookup with a fixed fallback text for no match; a result with a space keeps only
     * the trimmed text after the first space, e.g. "B  L" becomes "L".
     */
    public static String getFinalLocation(Context cxt, String phone) {
        String phoneData = LocalUtil.getLocation(cxt, phone, false);
        if (phoneData.length() == 0) {
            phoneData = "归属地未知";
        } else if (phoneData.contains(" ")) {
            int position = phoneData.indexOf(" ");
            phoneData = phoneData.substring(position + 1).trim();
        }
        return phoneData;
    }

    /**
     * Shortest number the list builders keep and getNumberLocation looks up.
     */
    private static final int MINLENGTH = 7;

    /**
     * Compares names with the Locale.CHINA Collator; the builders replace a missing name with the
     * number, so getName() is not null here.
     */
    public static Comparator<NumberInfo> sortForName = new Comparator<NumberInfo>() {

        public int compare(NumberInfo object1, NumberInfo object2) {
            Collator myCollator = Collator.getInstance(Locale.CHINA);
            if (myCollator.compare(object1.getName().toString(), object2
                    .getName().toString()) < 0)
                return -1;
            else if (myCollator.compare(object1.getName(), object2.getName()) > 0)
                return 1;
            else
                return 0;
        }
    };

    /**
     * Newest first: a larger getLastTime() sorts earlier; among the builders, only
     * getNumbersFromCalllog sets the time.
     */
    public static Comparator<NumberInfo> sortForTime = new Comparator<NumberInfo>() {

        public int compare(NumberInfo object1, NumberInfo object2) {
            if (object1.getLastTime() > object2.getLastTime())
                return -1;
            else if (object1.getLastTime() < object2.getLastTime())
                return 1;
            else
                return 0;
        }
    };

    /**
     * One entry per phone row of the contacts provider, queried in display-name order, with the
     * kept list re-sorted by sortForName.
     */
    public static List<NumberInfo> getNumbersFromContactor(Context cxt) {
        List<NumberInfo> numberlist = new ArrayList<NumberInfo>();
        // 得到ContentResolver对象
        ContentResolver cr = cxt.getContentResolver();
        // 取得电话本中开始一项的光标
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER };
        // 参数分别是 uri，check，selection,selectionArgs,sotrOrder
        Cursor cursor = cr.query(uri, projection, null, null, projection[0]);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(projection[0]));// #0就是联系人名字
                String number = cursor.getString(cursor.getColumnIndex(projection[1]));// #1就是电话属性
                if (number == null || number.length() < 0) {
                    continue;
                }
                // Spaces are removed before the digit and length checks, so "139 1234 5678" is
                // kept while "139-1234-5678" fails isAllNumber.
                number = number.replaceAll(" ", "");
                if (name == null || name.length() <= 0) {
                    name = number;
                }

                // The entry is built before the filter because contains checks it against the
                // entries already kept; the location is looked up only for entries that pass.
                NumberInfo numberInfo = new NumberInfo();
                numberInfo.setName(name);
                numberInfo.setNumber(number);
                numberInfo.setType(6);
                numberInfo.setContent("" + number);
                // 添加数据
                if (numberlist.contains(numberInfo)
                        || !isAllNumber(number)
                        || number.length() < MINLENGTH) {
                    continue;
                }
                // 取得电话对应的地址
                String phoneData = LocalUtil.getNumberLocation(cxt,
                        number);
                numberInfo.setLocation(phoneData);
                numberlist.add(numberInfo);
            }
            cursor.close();
        }
        if (numberlist != null && numberlist.size() > 1) {
            Collections.sort(numberlist, sortForName);
        }
        return numberlist;
    }

    /**
     * Call-log rows become entries whose content is a direction word and the call time; the cursor
     * is ordered by cached name, but the list is re-sorted newest first.
     */
    public static List<NumberInfo> getNumbersFromCalllog(Context cxt) {
        List<NumberInfo> numberlist = new ArrayList<NumberInfo>();
        // 得到ContentResolver对象
        ContentResolver cr = cxt.getContentResolver();
        // 取得电话本中开始一项的光标
        Uri uri = CallLog.Calls.CONTENT_URI;
        String[] projection = { CallLog.Calls.CACHED_NAME,
                CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE };
        // 参数分别是 uri，check，selection,selectionArgs,sotrOrder
        Cursor cursor = cr.query(uri, projection, null, null, projection[0]);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(projection[0]));// #0就是联系人名字
                String number = cursor.getString(cursor.getColumnIndex(projection[1]));// #1就是电话属性
                long time = cursor.getLong(cursor.getColumnIndex(projection[2]));
                int type = cursor.getInt(cursor.getColumnIndex(projection[3]));

                if (number == null || number.length() < 0) {
                    continue;
                }
                // A number with an inner space is cut from its first space, dropping what came
                // before, e.g. "AB 1391234" becomes "1391234" once the spaces are removed below.
                if (number.contains(" ") && !number.startsWith(" ")) {
                    int space = number.indexOf(" ");
                    number = number.substring(space);
                }
                number = number.replaceAll(" ", "");
                if (name == null || name.length() <= 0) {
                    name = number;
                }

                NumberInfo numberInfo = new NumberInfo();
                numberInfo.setName(name);
                numberInfo.setNumber(number);
                numberInfo.setType(5);
                numberInfo.setLastTime(time);
                numberInfo.setType(type);
                String result = "";
                // Date here is java.sql.Date, which keeps the full millisecond value, so the
                // pattern shows both the date and time of the call.
                SimpleDateFormat sf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                result += sf.format(new Date(time));
                // Values 1 and 3 match CallLog.Calls.INCOMING_TYPE and MISSED_TYPE; every other
                // value gets the outgoing label.
                if (type == 1) {
                    result = "来电：  " + result;
                } else if (type == 3) {
                    result = "未接：  " + result;
                } else {
                    result = "拨出：  " + result;
                }
                numberInfo.setContent(result);
                // 添加数据
                if (numberlist.contains(numberInfo)
                        || !isAllNumber(number)
                        || number.length() < MINLENGTH) {
                    continue;
                }
                // 取得电话对应的地址
                String phoneData = LocalUtil.getNumberLocation(cxt,
                        number);
                numberInfo.setLocation(phoneData);
                numberlist.add(numberInfo);
            }
            cursor.close();
        }
        if (numberlist != null && numberlist.size() > 1) {
            Collections.sort(numberlist, sortForTime);
        }
        return numberlist;
    }

    /**
     * One entry per message thread, named from contacts when an exact number match exists, with
     * the thread snippet as content, sorted by name.
     */
    public static List<NumberInfo> getNumbersFromMessage(Context cxt) {
        List<NumberInfo> numberlist = new ArrayList<NumberInfo>();
        // 得到ContentResolver对象
        ContentResolver cr = cxt.getContentResolver();
        // 取得电话本中开始一项的光标
        Uri uri = Uri.parse("content://mms-sms/conversations");
        Uri uri1 = uri.buildUpon().appendQueryParameter("simple", "true")
                .build();
        // The single projection element carries a whole select list with its FROM clause and
        // joins; the trailing "--" comments out the rest of the SQL the provider appends. Columns
        // are read by position: 1 is the address, 4 the snippet, 8 snippet_cs.
        String[] projection = { "a._id,b.address,a.date,a.message_count,a.snippet,a.read,c.type,a.has_attachment,a.snippet_cs from threads a JOIN canonical_addresses b ON (a.recipient_ids = b._id) left JOIN sms c ON (a._id = c.thread_id and c.type=3) --" };

        // 参数分别是 uri，check，selection,selectionArgs,sotrOrder
        Cursor cursor = cr.query(uri1, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = cursor.getString(1);// #1就是联系人号码
                String body = cursor.getString(4);//#4就是短信内容
                int mess = cursor.getShort(8);//snippet_cs为106时按彩信处理
                if (mess == 106) {
                    body = "彩信内容";
                }
                String name = LocalUtil.getContactName(
                        cxt, number);
                if (number == null || number.length() < 0) {
                    continue;
                }
                number = number.replaceAll(" ", "");
                if (name == null || name.length() <= 0) {
                    name = number;
                }

                NumberInfo numberInfo = new NumberInfo();
                numberInfo.setName(name);
                numberInfo.setNumber(number);
                numberInfo.setType(7);
                numberInfo.setContent(body);
                // 添加数据
                if (numberlist.contains(numberInfo)
                        || !isAllNumber(number)
                        || number.length() < MINLENGTH) {
                    continue;
                }
                // 取得电话对应的地址
                String phoneData = LocalUtil.getNumberLocation(cxt,
                        number);
                numberInfo.setLocation(phoneData);
                numberlist.add(numberInfo);
            }
            cursor.close();
        }
        if (numberlist != null && numberlist.size() > 1) {
            Collections.sort(numberlist, sortForName);
        }
        return numberlist;
    }

    /**
     * True only for a non-empty string of ASCII digits, e.g. "+8613912345678" is false because of
     * the '+'.
     */
    public static boolean isAllNumber(String num) {
        if (num == null || num.equals(""))
            return false;
        for (int i = 0; num != null && i < num.length(); i++) {
            if (!num.substring(i, i + 1).matches("[0-9]")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Under MINLENGTH gives "". A stored value other than "DefaultDataStr" is returned as is;
     * otherwise the short-form lookup runs, its text from the first space on (space included) is
     * kept, and only a non-empty result is stored, so unmatched numbers are looked up again on
     * each call.
     */
    public static String getNumberLocation(Context cxt, String number) {
        String phoneData = "";
        if (number == null || number.length() < MINLENGTH) {
            return phoneData;
        }
        String data = MySpData.getMyData(cxt, number);
        if (data == null || data.equals("DefaultDataStr")) {
            // 取得电话对应的地址
            phoneData = LocalUtil.getLocation(
                    cxt, number, false);
            if (phoneData == null) {
                phoneData = "";
            } else if (phoneData.contains(" ")) {
                int position = phoneData.indexOf(" ");
                phoneData = phoneData.substring(position);
            }
            if (phoneData != null
                    && phoneData.length() > 0) {
                MySpData.saveMyData(cxt, number, phoneData);
            }
        } else {
            phoneData = data;
        }
        return phoneData;
    }

    /**
     * Returns display_name of the first phone row whose data1 equals addr exactly, else addr;
     * formatting counts, so "13912345678" does not find a stored "139 1234 5678". A null addr is
     * bound as the text "null" by String.valueOf.
     */
    public static String getContactName(Context context, String addr) {
        String result = addr;
        ContentResolver cr = context.getContentResolver();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String select = "data1 = ?";
        String[] selectArgs = { String.valueOf(addr) };
        Cursor c = cr.query(uri, null, select, selectArgs, null);
        if (c != null) {
            if (c.moveToFirst()) {
                String name = c.getString(c.getColumnIndex("display_name"));
                result = name;
            }
            c.close();
        }
        return result;
    }

}
