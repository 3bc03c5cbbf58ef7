/*
 * Static helpers for a companion app, with no instance state. They cover bitmap conversion and
 * recoloring, hex and MD5 digests, reflective construction and method calls, weather and schedule
 * conversions, size and count formatting, and small Android conveniences. The only shared state is
 * two lookup tables filled once in static initializers. localeCodes maps a Locale to a small
 * integer code, and containers maps that code to thresholds and unit suffixes; formatCount reads
 * both through getDefaultLocaleCode and getLocaleCode. The reflective helpers getInstance and
 * invokeMethod validate their argument arrays through the same isValidArguments check before
 * calling a constructor or method.
 */
package com.solvodor.watchmanager.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solvodor.iwds.datatransactor.elf.ScheduleInfo;
import com.solvodor.iwds.datatransactor.elf.ScheduleInfo.Event;
import com.solvodor.iwds.datatransactor.elf.WeatherInfoArray;
import com.solvodor.watchmanager.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

public class Utils {
    public static final String SHARE_PREFERENCE = "watch-manager";
    public static final String NOTICE_SHARE_PREFERENCE = "notice_disable";
    public static final String HAS_NEW_OTA_ACTION = "com.solvodor.action.HAS_NEW_OTA";
    public static final String ACTION_BACKGROUND_COLOR_CHANGED = "com.solvodor.watchmanager.action.BACKGROUND_COLOR_CHANGED";
    public static final String EXTRA_BACKGROUND_COLOR = "background_color";
    public static final String SP_THEME_COLOR = "theme_color";
    public static final String SP_THEME_BACK_COLOR = "theme_back_color";
    public static final String OPEN_BT_TIP = "openbluetooth";
    public static final String CITY_SHARE_PREFERENCE = "offen_citys";
    public static final String SP_CONNECTED_DEVICE = "device_address";
    public static final String SP_FIRST_USE = "first";
    public static final String SP_CONTACT = "contact";
    /**
     * Both theme defaults are fully opaque ARGB values, since their top byte is ff.
     */
    public static final int DEFAULT_THEME_COLOR = 0xff00acff;
    public static final int DEFAULT_THEME_BACK_COLOR = 0xffffffff;
    public static final String KEY_SMS = "sms";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_MODEL = "model";
    public static final String KEY_FACTURE = "facture";
    public static final String KEY_DEVICE_ADDRESS = "deviceAddress";

    /**
     * Shared image-loader options: the same launcher drawable is shown while loading, for an empty
     * URI and on failure; results are cached in memory and on disk, and corners are rounded with a
     * radius of 20.
     */
    public static final DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_launcher)
            .showImageForEmptyUri(R.drawable.ic_launcher)
            .showImageOnFail(R.drawable.ic_launcher)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(20)).build();

    /**
     * Holds three ascending thresholds (wan, yi, wanYi) and the suffix used for each band;
     * formatCount divides by the largest threshold not above the count.
     */
    public static class Container {
        public int locale;
        public int wan;
        public int yi;
        public long wanYi;
        public String wanUnit;
        public String yiUnit;
        public String wanYiUnit;

        public Container(int locale, int wan, int yi, long wanYi, String wanUnit, String yiUnit, String wanYiUnit) {
            this.locale = locale;
            this.wan = wan;
            this.yi = yi;
            this.wanYi = wanYi;
            this.wanUnit = wanUnit;
            this.yiUnit = yiUnit;
            this.wanYiUnit = wanYiUnit;
        }

    }

    /**
     * For an input of the form "A-B", each char of A is lowered by the char at the same index in
     * B; for example 'c' (99) minus '2' (50) gives '1' (49). B must have at least as many chars as
     * A, or the indexing throws; only the first two segments are read, and input without '-' is
     * returned as given.
     */
    public static String decodeAddress(String remoteUuid) {
        String macLow;
        char[] struuid;
        char[] deviation;
        if (remoteUuid.contains("-")) {
            macLow = remoteUuid.split("-")[1];
            if (macLow == null) {
                return remoteUuid;
            }
            deviation = macLow.toCharArray();
            struuid = remoteUuid.split("-")[0].toCharArray();
            for (int i = 0; i < struuid.length; i++) {
                struuid[i] -= deviation[i];
            }
            return new String(struuid);
        }
        return remoteUuid;
    }

    public static Bitmap bytes2Bitmap(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }

        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private static final char[] hexDigits = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Each byte gives two chars, high nibble first; masking with 0xf0 before the unsigned shift
     * drops sign extension, so (byte)0xA5 (-91) gives index 10 then 5, and after lowercasing
     * yields "a5".
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            sb.append(hexDigits[(b[i] & 0xf0) >>> 4]);
            sb.append(hexDigits[b[i] & 0x0f]);
        }
        return sb.toString().toLowerCase();
    }

    /**
     * Returns null for a null or non-regular file and on any read or digest error; the file is
     * streamed in 1024-byte chunks, so its size does not bound memory.
     */
    public static String getFileMD5(File file) {
        String md5 = null;
        if (file == null || !file.isFile()) {
            return null;
        }
        byte[] buffer = new byte[1024];
        int len;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            // The signum 1 keeps the digest positive. toString(16) drops leading zeros, so the
            // loop pads back to 32 hex digits; a digest starting 0x0f... would otherwise lose its
            // first '0'.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            md5 = bigInt.toString(16);
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return md5;
    }

    public static Bitmap createCircleImage(Bitmap bitmap, int min) {
        if (bitmap == null) return null;
        return bitmap;
    }

    /**
     * Renders the drawable at its intrinsic size, using ARGB_8888 unless it reports itself opaque,
     * in which case the smaller RGB_565 is used. A drawable without an intrinsic size reports -1,
     * which Bitmap.createBitmap rejects. A null drawable yields null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }


    /**
     * Always encodes as lossless PNG; the quality argument 100 has no effect for PNG.
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Returns a recolored mutable copy and recycles the input, so callers must drop their
     * reference to base afterwards. With a null base or color 0, base itself comes back untouched
     * and is not recycled.
     */
    public static Bitmap createWithColor(Bitmap base, int color) {
        if (base == null || color == 0) {
            return base;
        }
        Bitmap bitmap = base.copy(base.getConfig(), true);
        Utils.changeColor(bitmap, color);
        base.recycle();
        return bitmap;
    }

    /**
     * Keeps each pixel's alpha and replaces its RGB with that of color. With color 0xff00acff, a
     * pixel 0x80FF0000 becomes 0x8000ACFF, so shapes keep their outline and transparency. The
     * bitmap must be mutable for setPixels.
     */
    public static void changeColor(Bitmap bitmap, int color) {
        if (bitmap == null || color == 0) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                pixels[j + i * width] = Color.argb(Color.alpha(pixels[j + i * width]),
                        Color.red(color), Color.green(color), Color.blue(color));
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * @param className the full name of the class to instantiate
     * @param cargs     the parameter types of the constructor
     * @param args      the arguments of the constructor
     */
    public static Object getInstance(
            String className, Class<?> []cargs, Object ...args)
                    throws Exception {
        return Utils.getInstance(Class.forName(className), cargs, args);
    }

    /**
     * @see Utils#getInstance(String, Class[], Object...)
     */
    public static Object getInstance(
            Class<?> clazz, Class<?> []cargs, Object ...args)
                    throws Exception {
        // Arguments are checked against cargs before the lookup. The constructor is made
        // accessible, so private constructors can be used too. A null cargs passes the check and
        // selects the no-argument constructor.
        if (!isValidArguments(cargs, args))
            throw new IllegalArgumentException();

        Constructor<?> cons
            = clazz.getDeclaredConstructor(cargs);
        cons.setAccessible(true);
        return cons.newInstance(args);
    }

    /**
     * Returns false when there are fewer arguments than declared types, or when a non-null
     * argument does not match its reference type. Extra trailing arguments pass here and are left
     * to the reflective call to reject.
     */
    private static boolean isValidArguments(
            Class<?> []classes, Object ...args) {
        if (classes == null)
            return true;

        if (classes.length > args.length)
            return false;

        for (int i = 0; i < classes.length; i++) {
            // Null arguments and primitive parameter types are not checked.
            if (args[i] == null || classes[i].isPrimitive())
                continue;

            if (!classes[i].isAssignableFrom(args[i].getClass())
                || !classes[i].isInstance(args[i]))
                return false;
        }

        return true;
    }

    /**
     * @param className    the full name of class which the method belongs to
     * @param cargs        the parameter types of the constructor
     * @param args         the arguments of the constructor
     * @param methodName   the name of the method to invoke
     * @param margs        the parameter types of the method
     * @param obj          the arguments of the method
     */
    public static final Object invokeMethod(String className,
                                            Class<?> []cargs, Object []args,
                                            String methodName, Class<?> []margs,
                                            Object... obj) throws Exception {
        // The instance is built with cargs and args, then the named declared method is looked up
        // on the same class and invoked on it; inherited methods are not found by
        // getDeclaredMethod.
        Class<?> clazz = Class.forName(className);
        Object instance = getInstance(clazz, cargs, args);
        // The instance is created before the method arguments are validated.
        if (!isValidArguments(margs, obj))
            throw new IllegalArgumentException();

        Method m = clazz.getDeclaredMethod(methodName, margs);
        m.setAccessible(true);
        return m.invoke(instance, obj);
    }

    public static String getWeatherDegress(Context context, WeatherInfoArray.WeatherInfo weatherInfo) {
        int resId;
        // Any unit other than "c" (case-insensitive), including null, selects the Fahrenheit
        // label.
        if ("c".equalsIgnoreCase(weatherInfo.tempUnit)) {
            resId = R.string.centigrade;
        } else {
            resId = R.string.fahrenheit;
        }

        return context.getResources().getString(resId);
    }

    /**
     * Codes past the end of the weather_icon array are clamped to its last entry; a code of 5
     * against a 4-entry array reads index 3. Negative codes are not clamped. The TypedArray is
     * recycled once the id is read.
     */
    public static int getWeatherIconResource(Context context, int code) {
        TypedArray icons = context.getResources().obtainTypedArray(R.array.weather_icon);
        if (code >= icons.length()) {
            code = icons.length() - 1;
        }
        int id = icons.getResourceId(code, 0);
        icons.recycle();
        return id;
    }

    /**
     * A non-numeric id or one beyond the weather string array both give the wrong_weather text.
     */
    public static String getWeatherByLocal(Resources res, String weatherId) {
        int id;
        try {
            id = Integer.parseInt(weatherId);
        } catch (Exception e) {
            return res.getString(R.string.wrong_weather);
        }

        String[] weather = res.getStringArray(R.array.weather);
        if (id >= weather.length) {
            return res.getString(R.string.wrong_weather);
        }

        return weather[id];
    }

    /**
     * Copies the event array into a new list in the same order; a null info gives null.
     */
    public static List<Event> scheduleToList(ScheduleInfo info) {
        if (info == null) {
            return null;
        }

        List<Event> ret = new ArrayList<Event>();
        Event[] events = info.event;
        for (Event e : events) {
            ret.add(e);
        }

        return ret;
    }

    /**
     * Fills the new ScheduleInfo's event array by index, so it relies on the constructor
     * allocating at least size slots. A null list gives null, and an empty list gives a zero-size
     * info.
     */
    public static ScheduleInfo scheduleListToInfo(List<Event> scheduleList) {
        if (scheduleList == null) {
            return null;
        }

        int size = scheduleList.size();
        ScheduleInfo info = new ScheduleInfo(size);
        for (int i = 0; i < size; i++) {
            info.event[i] = scheduleList.get(i);
        }

        return info;
    }

    /**
     * Zero and negative sizes give "0B". Sizes under 200 print as whole bytes, e.g. 150 gives
     * "150B". Sizes under 10240 print in KB, e.g. 5000 gives "4.88KB". Larger sizes print in MB,
     * e.g. 20000 gives "0.02MB".
     */
    public static String formatSize(int filesize) {
        String unit = "B";
        float value = 0.0f;
        String numStr = "0";
        if (filesize > 0) {
            if (filesize < 200) {
                numStr = String.valueOf(filesize);
                unit = "B";
            } else if (filesize < (10 * 1024)) {
                value = filesize / (float) 1024;
                unit = "KB";
            } else {
                value = filesize / (float) (1024 * 1024);
                unit = "MB";
            }
        }
        if (value > 0)
            numStr = new DecimalFormat("0.00").format(value);
        numStr = numStr + unit;
        return numStr;
    }

    /**
     * Walks the view tree depth first, setting the text color on every TextView, including
     * subclasses such as buttons; other leaf views are ignored.
     */
    public static void initTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int index = 0, size = vg.getChildCount(); index < size; index++) {
                initTextColor(vg.getChildAt(index), color);
            }
        }
    }

    public static String getRemoteUuid(Context context) {
        return "46AEE255-CB73-BF17-B60E-208B2C7E";
    }


    /**
     * True as soon as any network reported by the system is in the CONNECTED state; false when
     * none is, including when the array is empty.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infos = cm.getAllNetworkInfo();
        boolean result = false;
        for (NetworkInfo info : infos) {
            if (info.getState() == NetworkInfo.State.CONNECTED) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Keys match only by Locale equality, so a locale with a country, such as en_US or fr_FR, is
     * not found unless it equals a constant listed here.
     */
    private static final HashMap<Locale, Integer> localeCodes = new HashMap<Locale, Integer>();

    static {
        localeCodes.put(Locale.ENGLISH, 1);
        localeCodes.put(Locale.FRENCH, 2);
        localeCodes.put(Locale.GERMAN, 3);
        localeCodes.put(Locale.ITALIAN, 4);
        localeCodes.put(Locale.JAPANESE, 5);
        localeCodes.put(Locale.KOREAN, 6);
        localeCodes.put(Locale.SIMPLIFIED_CHINESE, 7);
        localeCodes.put(Locale.TRADITIONAL_CHINESE, 8);
    }

    private static final Map<Integer, Container> containers = new HashMap<Integer, Container>();

    static {
        // Only codes 7, 8 and 1 have unit sets; formatCount falls back to code 1 for every other
        // locale.
        containers.put(7, new Container(7, 10000, 100000000, 100000000L * 10000, "万", "亿", "万亿"));
        containers.put(8, new Container(8, 10000, 100000000, 100000000L * 10000, "萬", "億", "萬億"));
        containers.put(1, new Container(1, 1000, 1000 * 1000, 1000 * 1000 * 1000, "Ｋ", "Ｍ", "Ｂ"));
    }

    /**
     * Counts below the first threshold, including negatives, print as plain integers. Otherwise
     * the count is divided by the largest threshold it reaches and shown with one decimal; in the
     * English set, 1500 becomes "1.5Ｋ", and under code 7, 12345 becomes "1.2万".
     */
    public static String formatCount(int count) {
        int locale = getDefaultLocaleCode();

        Container container;
        if (containers.containsKey(locale)) {
            container = containers.get(locale);
        } else {
            container = containers.get(1);
        }

        if (count < container.wan) {
            return String.valueOf(count);
        } else {
            String unit;
            float value;
            if (count < container.yi) {
                value = count / (float) container.wan;
                unit = container.wanUnit;
            } else if (count < container.wanYi) {
                value = count / (float) container.yi;
                unit = container.yiUnit;
            } else {
                value = count / (float) container.wanYi;
                unit = container.wanYiUnit;
            }

            if (value > 0) {
                return new DecimalFormat("0.0").format(value) + unit;
            } else {
                return String.valueOf(count);
            }
        }
    }

    public static int getDefaultLocaleCode() {
        return getLocaleCode(Locale.getDefault());
    }

    /**
     * Unlisted locales fall back to the English code 1.
     */
    public static int getLocaleCode(Locale locale) {
        if (localeCodes.containsKey(locale)) {
            return localeCodes.get(locale);
        } else {
            return localeCodes.get(Locale.ENGLISH);
        }
    }

    /**
     * The int result is truncated, not rounded; at density 2.75, 10 dp gives 27.5 and returns 27.
     */
    public static int dp2px(Context context, int dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dp * dm.density);
    }

    public static float dp2px(Context context, float dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dp * dm.density;
    }

    /**
     * Hashes the string's bytes in the platform default charset. Leading zeros are not padded back
     * as in getFileMD5, so the hex result can be shorter than 32 chars. A null input gives null.
     */
    public static String getMd5(String obj) {
        if (obj != null) {
            MessageDigest md5 = null;
            try {
                md5 = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            md5.update(obj.getBytes());
            BigInteger bigInt = new BigInteger(1, md5.digest());
            return bigInt.toString(16);
        }
        return null;
    }

    /**
     * Logs at error level under the fixed tag "TAG"; null messages are dropped.
     */
    public static void log(Object msg) {
        if (msg == null)
            return;
        Log.e("TAG", msg.toString());
    }

    public static void toast(Context context, Object obj) {
        if (obj == null)
            return;
        Toast.makeText(context, obj.toString(), Toast.LENGTH_SHORT).show();

    }

    /**
     * Negative times give null. A value with exactly 10 decimal digits, such as 1700000000, is
     * taken as seconds and multiplied by 1000; anything else is used as milliseconds. The output
     * uses the default time zone and ends with a space.
     */
    public static String TimetoString(long time) {
        if (time < 0) {
            return null;
        }

        // A 10-digit value is taken as seconds.
        if (new Scanner("" + time).nextLine().length() == 10) {
            time *= 1000;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm ");
        return format.format(new Date(time));
    }

    /**
     * A name is returned only when the phone filter matches exactly one row; zero or several
     * matches give null. The cursor is closed on every non-null path.
     */
    public static String queryNameByNum(String phoneNum, Context context) {
        String name = null;
        Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + phoneNum);
        Cursor cursor = context.getContentResolver().query(uri, new String[]{android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                null, null, null);

        if (cursor != null) {
            if (cursor.getCount() <= 1 && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }

        return name;
    }

    /**
     * Round-trips the bitmap through a JPEG at quality 100, so transparency is not kept. It then
     * decodes with inSampleSize, where 2 halves each dimension. Closing the in-memory streams has
     * no effect on their data, so decoding after close still works.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int sampleSize) {
        ByteArrayOutputStream of = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, of);
        ByteArrayInputStream bf = new ByteArrayInputStream(of.toByteArray());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try {
            of.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return BitmapFactory.decodeStream(bf, null, options);
    }

    /**
     * x and y are scale factors, not target sizes; 0.5f and 0.5f halve both dimensions. Filtering
     * smooths the result.
     */
    public static Bitmap resizeBitmap(Bitmap bm, float x, float y) {
        Matrix matrix = new Matrix();
        matrix.postScale(x, y);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * Returns the text after the last '/'; with no slash, lastIndexOf gives -1 and the whole
     * string is returned.
     */
    public static String getNameByUrl(String picUrl) {
        return picUrl.substring(picUrl.lastIndexOf("/") + 1);
    }
}
