/*
 * Static helpers with no shared state. They cover dp and pixel conversion and view sizing, JPEG
 * compression into a cache file or a Base64 string, hex and MAC string conversion, millisecond
 * formatting, screen and view ratios, version lookup, and root shell commands that hide or show
 * the system status bar. Only two methods rely on others: setViewHeight converts through dipToPx,
 * and mac2Bytes parses each group through hexstr2Byte.
 */
package com.welrara.teacheronething.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Utils {
    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds positive
     * results to the nearest pixel; for example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
     */
    public static int dipToPx(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Inverse of dipToPx with the same rounding: 25 px at density 1.5 gives 16.67 + 0.5, truncated
     * to 17 dp.
     */
    public static int pxToDip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }


    /**
     * 以 dp 为单位设置 View 的高度
     */
    public static void setViewHeight(Context context, View view, float dip) {
        // The view must already hold layout params, which normally exist once it is in a parent;
        // the same object is changed and passed back so that setLayoutParams requests a new
        // layout.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = dipToPx(context, dip);
        view.setLayoutParams(params);
    }

    /**
     * Encodes as JPEG, lowering quality by 10 from 100 until the output is at most 500 KB or the
     * quality is 0, then writes it to a timestamped file in the external cache dir. The File is
     * returned even when the write threw.
     */
    public static File compressImage(Context context,Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Integer division means output passes once it is below 513,024 bytes (501 × 1024); a
        // large image is re-encoded at 90, 80 and so on, at most ten more times.
        while ( baos.toByteArray().length / 1024>500 && options > 0) {    //循环判断如果压缩后图片是否大于500kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
        }
        File file = null;
        // The name has one-second resolution, so two calls within the same second write to the
        // same file and the later one replaces the earlier.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        file = new File(context.getExternalCacheDir(),str+".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("heh11haha",  "compressImage: "+file);
        return file;
    }

    /**
     * Splits on colons and turns each group into one byte, so "0A:1B:FF" yields the three bytes
     * 10, 27 and -1; the array length always equals the number of groups.
     */
    public static byte[] mac2Bytes(String mac){
        String[] macTemps = mac.split(":");
        byte[] temps = new byte[macTemps.length];
        for(int i = 0 ; i < macTemps.length ; i++){
            temps[i] = hexstr2Byte(macTemps[i]);
        }
        return temps;
    }

    /** 关闭顶部bar*/
    public static void closeBar(){
        // Copies the current environment into NAME=value strings so the su process runs with the
        // same variables as the app.
        try{
            List<String> envlist = new ArrayList<String>();
            Map<String, String> env = System.getenv();
            for (String envName : env.keySet()) {
                envlist.add(envName + "=" + env.get(envName));
            }

            String[] envp = envlist.toArray(new String[0]);

            //hide the status bar
            String command = "LD_LIBRARY_PATH=/vendor/lib:/system/lib service call activity 42 s16 com.android.systemui";
            String[] cmdarray= new String[ ]{
                    "su",
                    "-c",
                    command };
            // Running through su -c needs an su binary and a root grant; if either is missing, the
            // exception lands in the catch below, which only prints it.
            Process proc = Runtime.getRuntime().exec(cmdarray, envp);
            // waitFor blocks the calling thread until the root command exits, so a call from the
            // main thread stalls the UI for that long.
            proc.waitFor();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same root-shell procedure as closeBar, but the command starts the SystemUI service
     * component; failures are likewise only printed.
     */
    public static void showBar(){
        try{
            List<String> envlist = new ArrayList<String>();
            Map<String, String> env = System.getenv();
            for (String envName : env.keySet()) {
                envlist.add(envName + "=" + env.get(envName));
            }

            String[] envp = envlist.toArray(new String[0]);

            //show the status bar
            String command = "LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService";
            String[] cmdarray= new String[ ]{
                    "su",
                    "-c",
                    command };

            Process proc = Runtime.getRuntime().exec(cmdarray, envp);
            proc.waitFor();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uppercases the text, maps each character to its index in the hex digit string (any other
     * character becomes -1), and joins two digits as high and low nibble, so "1f" gives 0x1F = 31.
     * Any other length returns only the first digit, so "A" and "ABC" both give 10, and an empty
     * string throws ArrayIndexOutOfBoundsException.
     */
    public static byte hexstr2Byte(String hexstrs){
        char[] chars = hexstrs.toUpperCase().toCharArray();
        byte[] bytes = new byte[chars.length];
        String hexstr = "0123456789ABCDEF";
        for(int i = 0 ; i < chars.length ; i ++){
            bytes[i] = (byte)hexstr.indexOf(chars[i]);
        }
        if(bytes.length == 2){
            return (byte)((bytes[0] << 4 & 0xf0) | bytes[1]);
        }else{
            return bytes[0];
        }
    }

    /** byte to hexstring */
    public static String bytes2HexString(byte[] bs){
        // Emits two uppercase digits per byte; the mask after the shift drops sign extension, so
        // {0x1F, (byte) 0xA0} gives "1FA0" and an empty array gives "".
        int bsnum = bs.length;
        StringBuffer sb = new StringBuffer();
        for (int i = 0 ; i < bsnum ; i++){
            char c = (char)((bs[i] >> 4) & 0xf);
            if(c > 9){
                c +='A' - 10;
            }else{
                c += '0';
            }
            sb.append(c);
            c = (char)((bs[i] & 0xf));
            if(c > 9){
                c += 'A' - 10;
            }else{
                c += '0';
            }
            sb.append(c);
        }
        return sb.toString();
    }
    /**
     * byte[]------16进制String
     */
    public static String byteToHexString(byte[] bytes) {
        // Lowercase counterpart of bytes2HexString that formats the unsigned value with %02x; null
        // gives null and an empty array gives "".
        StringBuilder string = new StringBuilder();
        if (bytes == null || bytes.length < 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            string.append(String.format("%02x", bytes[i] & 0xFF));
        }
        return string.toString();
    }

    /**
     * 将设备序列号转成Mac地址
     */
    public static String serialToMac(String devmac){
        // Inserts a colon after every second character except at the end, so "A1B2C3" becomes
        // "A1:B2:C3" and "A1B" becomes "A1:B"; null gives "".
        if(devmac == null){
            return "";
        }
        char[] macarry = devmac.toCharArray();
        StringBuilder devmacnew = new StringBuilder();
        for(int i = 0 ; i <macarry.length;i++){
            devmacnew.append(macarry[i]);
            if(i!=0&&(i+1)%2==0){
                if(i!=macarry.length-1) {
                    devmacnew.append(":");
                }
            }
        }
        return devmacnew.toString().trim();
    }

    /**
     * 将毫秒数转成时分秒
     */
    public static String getFormatHMS(long time) {
        // Integer division drops the milliseconds first, so 3,725,000 ms is 3725 s and prints
        // 01:02:05. Hours do not wrap at 24: 90,000,000 ms prints 25:00:00.
        time = time / 1000;
        int seconds = (int) (time % 60);
        int minutes = (int) (time / 60 % 60);
        int hour = (int) (time / 3600);
        return String.format("%02d:%02d:%02d", hour, minutes, seconds);
    }

    /**
     * 图片质量压缩函数
     */
    public static void qualityCompress(Bitmap bmp, File file){
        // Writes JPEG data at quality 50 to the given file, replacing its content; errors are only
        // printed and the method returns normally.
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        try {
            FileOutputStream out = new FileOutputStream(file);//质量压缩法
            out.write(baos.toByteArray());
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes at JPEG quality 40, then Base64 with DEFAULT flags, which insert a line break every
     * 76 characters, so long results span several lines.
     */
    public static String Bitmap2Base64(Bitmap bitmap) {
        /**
         * 读取压缩后的图片
         */
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] image = baos.toByteArray();
        Log.d("d", "压缩后的大小=" + image.length); // 压缩后的图片大小字节数组image,
        //拿到后将其转成base64编码
        return Base64.encodeToString(image, Base64.DEFAULT);

    }



    public static String bitmapToString(String filePath) {

        // decodeFile returns null when the path cannot be decoded, and the compress call below
        // then throws NullPointerException; otherwise the result matches Bitmap2Base64 for the
        // decoded image.
        Bitmap bm = BitmapFactory.decodeFile(filePath);
        /**
         * 读取压缩后的图片
         */

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] b = baos.toByteArray();
        Log.d("d", "压缩后的大小=" + b.length); // 压缩后的图片大小字节数组b,
        //拿到后将其转成base64编码
        return Base64.encodeToString(b, Base64.DEFAULT);

    }
    /**
     * 获取width 局度比例
     */
    public static float getwidthRadio(Context context) {
        // The dp sizes are only logged. The return value is the pixel width divided by 360 in
        // integer arithmetic, so 1080 px gives 3.0 and 1000 px gives 2.0.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;// 当前分辨率 宽
        int screenHeight = dm.heightPixels;// 当前分辨率 高
        float density = dm.density; // 屏幕密度（0.75 / 1.0 / 1.5）
        int screenWidthDip = (int) (screenWidth / density); // 宽
        int screenHeightDip = (int) (screenHeight / density);// 高
        Log.e("11111111111", screenWidthDip + "======" + screenHeightDip);
        return screenWidth / 360;
    }

    /**
     * 获取 View 高度(dp)与给定 dp 值的比例
     */
    public static float getPressViewRatio(Context context, View view, int dp) {
        // Uses the layout-params height, not the measured height, converts it to dp and divides by
        // the given dp: 300 px at density 2 is 150 dp, which against 100 gives 1.5. MATCH_PARENT
        // and WRAP_CONTENT are negative constants and give negative ratios.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        float density = dm.density; // 屏幕密度（0.75 / 1.0 / 1.5）
        float viewHeightDp = view.getLayoutParams().height / density; // 高

        Log.e("11111111111", viewHeightDp + "========" + dp);

        return viewHeightDp / dp;
    }

    /**
     * 返回当前程序版本名
     */
    public static String getVersionName(Context mContext) throws PackageManager.NameNotFoundException {
        // Looks up this app's own package; the checked NameNotFoundException is passed on to the
        // caller, and getVersionCode does the same lookup.
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(
                mContext.getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * 返回当前程序版本号
     */
    public static int getVersionCode(Context mContext) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
        return packInfo.versionCode;
    }
}
