/*
 * Drives a Bluetooth serial card reader. init() gets the adapter and copies two asset files into
 * the given directory. scanf() reports bonded and newly found devices through HsInterface, and
 * connect() opens an RFCOMM socket whose streams the command methods then use. Most commands go
 * through send2Recv(), which writes a request and collects one framed reply, checking its header,
 * length and XOR checksum. Authenticate() runs a find exchange and then a select exchange, and
 * Read_Card() splits the read reply into blocks; isConn and isSleep gate these methods, and
 * unInit() wakes the module before closing streams and sockets.
 */
package com.milatro.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 蓝牙身份证阅读器SDK
 */
public class HSBlueApi {
    private static final String TAG = "HSBlueApi";
    /**
     * Directory that init() copies base.dat and license.lic into; copy() creates it with mkdir
     * when absent.
     */
    private String path;
    private BluetoothAdapter bluetoothAdapter;
    private Context context;
    /**
     * Service UUID used both for the outgoing RFCOMM socket and for the listening server socket
     * opened during connect.
     */
    UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket mSocket;
    /**
     * Listening socket opened on each connect; connect(BluetoothDevice) closes the previous one
     * first, and unInit() closes it.
     */
    private BluetoothServerSocket mServer;
    private OutputStream mOut;
    private InputStream mIn;

    /**
     * Set only after a connect yields both streams; while false, Authenticate, Read_Card, sleep
     * and wake return at once.
     */
    private boolean isConn = false;
    /**
     * True after a sleep command was written: Authenticate and Read_Card then return -1, and
     * unInit() wakes the module before closing.
     */
    private boolean isSleep = false;

    private HsInterface mInterface;

    /**
     * Rebuilt by each scanf() and read by the receiver, so the receiver depends on scanf() having
     * created both lists.
     */
    private List<BluetoothDevice> bindDevices;
    private List<BluetoothDevice> notDevices;

    /**
     * 将 activity 传进来
     *
     * @param context 父activity
     */
    public HSBlueApi(Context context, String path) {
        // The context registers the discovery receiver and opens the asset files in copy().
        this.context = context;
        this.path = path;
    }

    //接口赋值
    public void setmInterface(HsInterface mInterface) {
        // Must be set before scanf(), which calls result2Devices without a null check.
        this.mInterface = mInterface;
    }


    /**
     * 获取蓝牙适配器，复制解码库
     * 必须要调用这个方法，否则其他接口调用不成功
     *
     * @return 0 成功，-1失败
     */
    public int init() {


        //初始化
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //复制解码库到指定的位置
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Runs off the calling thread, so init() returns before the files exist; copy()
                // skips any file already present with nonzero length.
                copy(context, "base.dat", "base.dat", path);
                copy(context, "license.lic", "license.lic", path);
            }
        }.start();


        // Null means no Bluetooth adapter; the copy thread has already started either way.
        if (bluetoothAdapter == null) {
            return -1;
        }
        //打开蓝牙适配器
        bluetoothAdapter.enable();
        // enable() returns before the adapter has finished turning on, so 0 does not mean the
        // adapter is ready.
        return 0;

    }


    /**
     * Sends one fixed command and waits up to 500 ms; the reply, or null, is discarded.
     */
    public void aut() {
        send2Recv(ByteUtils.hexStrToBytes("DD4E4C00000001C200C3"), 500);
    }


    /**
     * 搜索设备 蓝牙适配器
     */
    public void scanf() {

        //注册接收器，扫描到设备后将设备传到接收器中操作
        IntentFilter filter = new IntentFilter();
        // The receiver acts only on ACTION_FOUND; the other three actions reach it and are
        // ignored.
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);


        // Stops any discovery in progress so that startDiscovery below begins a fresh one.
        bluetoothAdapter.cancelDiscovery();

        if (bindDevices != null && notDevices != null) {
            bindDevices = null;
            notDevices = null;
        }

        // Fresh lists on every scan, so a device found in an earlier scan is reported again.
        bindDevices = new ArrayList<BluetoothDevice>();
        notDevices = new ArrayList<BluetoothDevice>();


        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice b : devices) {
            bindDevices.add(b);
        }


        //停止搜索的定时任务
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "run: 停止搜索");
                bluetoothAdapter.cancelDiscovery();
            }
        };

        bluetoothAdapter.startDiscovery();

        //10秒后停止搜索
        Timer timer = new Timer();

        Log.i(TAG, "scanf: 开始搜索");
        // The task runs once, 10 * 1000 = 10000 ms after scheduling, and cancels discovery.
        timer.schedule(task, 10 * 1000);


        // The bonded list is reported at once with an empty notBind list; found devices arrive
        // later through the receiver, each report carrying both lists.
        Map<String, List<BluetoothDevice>> resultMap = new HashMap<String, List<BluetoothDevice>>();

        resultMap.put("bind", bindDevices);
        resultMap.put("notBind", new ArrayList<BluetoothDevice>());
        mInterface.result2Devices(resultMap);
    }


    //搜索设备后的监听
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //搜索到设备时
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice btd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // A device already in either list is dropped, so each device is reported at most
                // once per scan.
                if (bindDevices.contains(btd)) {
                    return;
                }

                if (notDevices.contains(btd)) {
                    return;
                }

                Log.i(TAG, "onReceive: 搜索到设备");

                // Each map holds this same notDevices list, so maps sent earlier also see later
                // additions.
                notDevices.add(btd);
                Map<String, List<BluetoothDevice>> resultMap = new HashMap<String, List<BluetoothDevice>>();

                resultMap.put("bind", bindDevices);
                resultMap.put("notBind", notDevices);
                mInterface.result2Devices(resultMap);

            }
        }
    };


    /**
     * 复制assets目录下的文件
     *
     * @param context     上下文
     * @param oldPath     需要复制的assets的文件名
     * @param newPath     复制保存的文件名
     * @param packagePath 复制到的目的位置
     */
    private void copy(Context context, String oldPath, String newPath, String packagePath) {

        //文件夹
        File file = new File(packagePath);
        // mkdir creates only the last path element; if a parent is missing, the FileOutputStream
        // below throws and the catch only logs it.
        if (!file.exists()) {
            //创建文件夹
            file.mkdir();
        }

        try {
            FileOutputStream fos = null;
            //创建文件
            File file1 = new File(packagePath + "/" + newPath);
            // A non-empty existing file is kept, so each asset is copied once; an empty file is
            // overwritten.
            if (file1.exists() && file1.length() > 0) {
                Log.i("LU", newPath + "存在了");
                return;
            }
            fos = new FileOutputStream(file1);
            AssetManager mAssetManager = context.getResources().getAssets();
            InputStream inputStream = mAssetManager.open(oldPath);
            int len;
            byte[] buffer = new byte[1024];
            // Copies in chunks of up to 1024 bytes until read returns -1.
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }

            fos.close();
            inputStream.close();

            Log.i(TAG, "copy: 解码库复制成功");

        } catch (Exception e) {
            // Failures are only logged, so init() gets no signal that a copy failed.
            Log.i("LU", "IO异常");
        }
    }


    /**
     * 在已配对的蓝牙设备中查找并连接CVR-100B设备
     * <p>
     * 建议编程时 先调用 scanf() 接口获取当前附近蓝牙设备列表来确认 CVR-100B设备是否存在
     *
     * @return 0 成功，-1 失败
     */
    public int connect() {

        // Only bonded devices are searched, so the reader has to be paired beforehand.
        Set<BluetoothDevice> bluetoothDevice = this.bluetoothAdapter.getBondedDevices();


        //判断有没有匹配过地的蓝牙设备
        if (bluetoothDevice.size() > 0) {
            //遍历所有配对过的设备
            for (BluetoothDevice device : bluetoothDevice) {
                // The first bonded device with exactly this name is used; a null name simply fails
                // equals().
                if ("CVR-100B".equals(device.getName())) {

                    try {


                        bluetoothAdapter.enable();
                        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 150);
                        mSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
                        //判断SDK 版本和 获取sock 实例 sock 是IO数据的一种实例  sock 包含IO
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                            mSocket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
                        } else {
                            mSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
                        }

                        // A listening server socket is opened alongside the client socket and kept
                        // in mServer until unInit().
                        mServer = bluetoothAdapter.listenUsingRfcommWithServiceRecord("myServerSocket", MY_UUID);
                        // Blocks until the link is up; an IOException here returns -1.
                        mSocket.connect();

                        //获取IO数据
                        mIn = mSocket.getInputStream();
                        mOut = mSocket.getOutputStream();

                        if (mIn != null && mOut != null) {
                            isConn = true;
                            return 0;
                        } else {
                            return -1;
                        }
                    } catch (IOException e) {
                        return -1;
                    }
                }
            }

            // Reached when no bonded device has the expected name.
            return -1;
        } else {
            return -1;
        }
    }


    /**
     * 蓝牙串口连接
     *
     * @param Mac 蓝牙设备的MAC地址
     * @return 0 成功，-1 失败
     */
    public int connect(String Mac) {

        BluetoothDevice btDev;

        try {
            btDev = null;

            // A null Mac leaves btDev null and the next line throws; an empty or malformed one
            // makes getRemoteDevice throw. Both cases return -1.
            if (Mac != "" && Mac != null) {
                btDev = this.bluetoothAdapter.getRemoteDevice(Mac);
            }

            // Only looks up createBond by reflection without invoking it; if the lookup throws,
            // the method returns -1.
            btDev.getClass().getMethod("createBond");

            boolean flag = connect(btDev);
            if (flag) {
                return 0;
            } else {
                return -1;
            }

        } catch (Exception E) {

            return -1;

        }
    }


    /**
     * 通过蓝牙设备连接
     */
    private boolean connect(BluetoothDevice btDevice) {
        try {

            // Same API 10 split as in connect(): an insecure socket where available, otherwise a
            // secure one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                mSocket = btDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);
            } else {
                mSocket = btDevice.createRfcommSocketToServiceRecord(MY_UUID);
            }

            // The server socket of an earlier call is closed before another is opened.
            if (mServer != null) {
                mServer.close();
            }
            mServer = bluetoothAdapter.listenUsingRfcommWithServiceRecord("myServerSocket", MY_UUID);
            // Blocks until connected; any exception goes to the cleanup below and returns false.
            mSocket.connect();

            mIn = mSocket.getInputStream();
            mOut = mSocket.getOutputStream();


        } catch (Exception E) {
            // A failed attempt leaves none of its sockets open.
            try {
                if (mServer != null) {
                    mServer.close();
                }
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException e) {
            }
            return false;
        }

        // Both streams are required; only then is isConn set and true returned.
        if (mOut != null && mIn != null) {
            isConn = true;
            return true;
        } else {
            return false;
        }
    }


    public int unInit() {
        // Returns 0 without touching the receiver or the streams when no connect has succeeded.
        if (!isConn) {
            return 0;
        }
        //卸载广播接收者和关闭输入输出流
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            //未调用 scanf() 时接收者没有注册
        }
        try {
            if (mIn != null && mOut != null) {
                // Waking comes first because wake() writes to mOut, which is closed next.
                if (isSleep) {
                    wake();
                }
                // Closed in order: streams, server socket, client socket. The first IOException
                // stops the sequence and returns -1.
                mOut.close();
                mIn.close();
                mServer.close();
                mSocket.close();
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }


    /**
     * 获取蓝牙设备的编号
     *
     * @param  timeout 未使用，固定超时500毫秒
     */
    public String Get_SAM(long timeout) {
        // Stays empty on a null reply, a status byte other than 0x90, or any exception while
        // parsing.
        String sam = "";

        try {


            byte[] samData = send2Recv(HsCmd.cmd_SAM, 500);


            // A null reply throws here and is caught. Since byte 9 is checked before the call,
            // AnalyzeSAM's error-text branch is not reached from here.
            if (samData[9] == (byte) 0x90) {
                sam = AnalyzeSAM(samData);
            }

        } catch (Exception e) {

        }

        return sam;
    }

    /**
     * 解析处蓝牙设备SAM序列号
     *
     * @param samData 设备返回的数据
     * @return SAM序列号
     */
    private String AnalyzeSAM(byte[] samData) {

        if (samData.length < 10) {
            return "";
        }
        if (samData[9] == (byte) 0x90) {
            byte[] version = new byte[4];

            // Fields are read at bytes 10 and 12 and in 4-byte blocks at 14, 18 and 22, so a reply
            // shorter than 26 bytes throws, which Get_SAM catches.
            System.arraycopy(samData, 14, version, 0, 4);

            byte[] partnum = new byte[4];
            System.arraycopy(samData, 18, partnum, 0, 4);

            byte[] sellnum = new byte[4];
            System.arraycopy(samData, 22, sellnum, 0, 4);

            //版本号
            String sam = String.format("%02d.%02d", samData[10], samData[12]);

            //版本号+init信息
            sam += "-" + getLong(version, 8) + "-" + getLong(partnum, 10) + "-" + getLong(sellnum, 10) + "";

            return sam;
        } else {
            return "设备SAM号读取错误";
        }


    }

    /**
     * Reads data[3 - i], so it expects exactly four bytes, taken in reverse: {0x01,0x02,0,0} gives
     * hex "00000201" = 513, padded to "00000513" for len 8. BigInteger keeps the value
     * non-negative.
     */
    private static String getLong(byte[] data, int len) {

        String hex = "";


        for (int i = 0; i < data.length; i++) {

            hex += String.format("%02x", data[3 - i]);

        }

        String decimal = new BigInteger(hex, 16).toString(10);

        int strLen = decimal.length();

        // Longer results are not cut: 0xFFFFFFFF gives 4294967295, ten digits even when len is 8.
        if (strLen < len) {

            for (int i = 0; i < len - strLen; i++) {

                decimal = "0" + decimal;

            }

        }

        return decimal;
    }

    /**
     * @param timeout 未使用
     * @return 1 成功，0 失败，-1 设备休眠中
     */
    public int Authenticate(long timeout) {
        if (!isConn) {
            return 0;
        }
        if (isSleep) {
            return -1;
        }
        byte status = 0;

		/*
		 *
		 * 查询身份证
		 *
		 * 0  代表成功
		 * 1： 产生通讯错误
		 * 2：寻卡或选卡不成功
		 *
		 */
        status = this.startFindIDCard();
        // A find status of 1 (no reply) or 2 (other reply) returns 0 before select runs.
        if (status == 0) {
            status = 0x00;
        } else {
            return 0;
        }
        // Only select status 0 gives 1; each step waits up to 1000 ms.
        status = this.selectIDCard();
        if (status == 0) {
            return 1;
        }

        return 0;
    }

    /**
     * 读卡
     *
     * @param idCardData (读取卡到信息的保存对象)
     * @param timeout    未使用，固定超时1200毫秒
     * @return 1 成功，0 失败，-1 设备休眠中
     */
    public int Read_Card(IDCardInfo idCardData, long timeout) {
        if (!isConn) {
            return 0;
        }
        if (isSleep) {
            return -1;
        }
        try {
            byte[] header = new byte[256];
            byte[] wltData = new byte[1024];
            byte[] fpData = new byte[1024];
            // 1200 ms is the longest wait used; the reply must reach index 2319 for the copies
            // below to succeed.
            byte[] getData = send2Recv(HsCmd.cmd_read_ftp, 500 * 2 + 200);
            Log.e("Read_Card", "" + ByteUtils.bytesToHexStr(getData));
            // Only a reply with status 90 holds a card. A null reply throws here, and the method
            // returns 0.
            if (getData[9] != (byte) 0x90) {
                return 0;
            }
            // The reply is cut into three blocks at fixed offsets: 16–271 (256 bytes), 272–1295
            // and 1296–2319 (1024 bytes each).
            System.arraycopy(getData, 16, header, 0, 256);
            System.arraycopy(getData, 272, wltData, 0, 1024);
            System.arraycopy(getData, 1296, fpData, 0, 1024);
            idCardData.setHeader(header);
            idCardData.setwltdata(wltData);
            idCardData.setFpData(fpData);
            // Utility fills the rest of idCardData from the header; an exception there also yields
            // 0.
            Utility.PersonInfoUtoG(idCardData.getHeader(), idCardData);
            return 1;
        } catch (Exception e) {
            return 0;
        }

    }


    /**
     * 蓝牙模块休眠
     */
    public void sleep() {
        if (!isConn) {
            return;
        }
        if (isSleep) {
            return;
        }

        try {
            // Written directly, not through send2Recv, so no reply is awaited or checked.
            mOut.write(HsCmd.cmd_sleep);
        } catch (Exception e) {

            return;
        }
        // The flag changes only after the write succeeds, so a failed write leaves the state
        // unchanged. wake() follows the same rule.
        isSleep = true;
    }


    /**
     * 唤醒蓝牙模块
     *
     */
    public void wake() {
        if (!isConn) {
            return;
        }
        if (!isSleep) {
            return;
        }

        try {
            // Like sleep(), the command is written without waiting for a reply.
            mOut.write(HsCmd.cmd_wake);
        } catch (Exception e) {

            return;
        }
        isSleep = false;
    }


    /**
     * 解码库
     *
     * @param picPath 解码后照片保存的路径
     * @param LicData 待解码的数据
     * @return 解码结果，异常时返回-1
     */
    public int Unpack(String picPath, byte[] LicData) {
        try {
            // Any exception thrown by Utility becomes -1.
            return Utility.PersonInfoPic(picPath, LicData, HsCmd.byLicData);
        } catch (Exception e) {

        }

        return -1;
    }


    private byte startFindIDCard() {
        byte status = 0;

        byte[] findData = this.send2Recv(HsCmd.cmd_find, 1000);

        // A null reply from send2Recv counts as a communication error. Success needs bytes 7 and 8
        // equal to 0 and byte 9 equal to 0x9F.
        if (findData == null) {
            //设备通讯错误
            status = 1;
        } else if (findData[7] == 0 && findData[8] == 0 && findData[9] == (byte) 0x9F) {
            status = 0;
        } else {
            //寻卡不成功
            status = 2;
        }

        Log.e("startFindIDCard", "" + ByteUtils.bytesToHexStr(findData));

        return status;
    }

    /**
     * 选卡
     * status:
     * 0代表成功
     * 1：产生通信错误
     * 2:选卡不成功
     */

    private byte selectIDCard() {
        byte status = 0;
        // The length field 00 03 counts the three bytes after it, for 7 + 3 = 10 bytes in all. XOR
        // of bytes 5 to 9 is 00^03^20^02^21 = 0, the same rule send2Recv applies to replies.
        byte[] selectCmd = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, (byte) 0x69, 0, 3, 0x20, 0x02, 0x21};
        byte[] selectData = this.send2Recv(selectCmd, 1000);
        // Bytes 7 and 8 must be 0, and byte 9 may be either 0x90 or 0x81.
        if (selectData == null) {
            status = 1;
        } else if (selectData[7] == 0 && selectData[8] == 0 && (selectData[9] == (byte) 0x90 || selectData[9] == (byte) 0x81)) {
            status = 0;
        } else {
            status = 2;
        }

        Log.e("selectIDCard", "" + ByteUtils.bytesToHexStr(selectData));

        return status;
    }

    /**
     * 发送指令并接收应答
     *
     * @param sendData 需要发送的指令
     * @param timeout  发送指令 接收的超时时间
     * @return 校验通过的应答数据，失败返回 null
     */
    private byte[] send2Recv(byte[] sendData, long timeout) {

        // Fixed 4096-byte buffer; a reply longer than that makes arraycopy throw, and the result
        // is null.
        byte[] recv = new byte[4096];
        byte[] data;
        long currentTime;
        try {
            //清空管道残留数据
            if (mIn.available() > 0) {
                data = new byte[4096];
                mIn.read(data);
            }
            mOut.write(sendData);

            int revLen = 0;
            // One start time covers both read loops, so timeout bounds the whole exchange, not
            // each phase.
            currentTime = System.currentTimeMillis();
            while (true) {
                if ((System.currentTimeMillis() - currentTime) >= timeout) {
                    break;
                }
                if (mIn.available() > 0) {
                    data = new byte[4096];
                    int len = mIn.read(data);
                    System.arraycopy(data, 0, recv, revLen, len);
                    revLen = revLen + len;
                    // More than 7 bytes is enough to hold the 5-byte prefix and the 2-byte length
                    // at indexes 5 and 6.
                    if (revLen > 7) {
                        break;
                    }
                    // Sleeps only after a read; while no data is available, the loop polls without
                    // pausing until the timeout.
                    Thread.sleep(100);
                }
            }

            if ((recv[0] == (byte) 0xAA) && (recv[1] == (byte) 0xAA) && (recv[2] == (byte) 0xAA) && (recv[3] == (byte) 0x96) &&
                    (recv[4] == (byte) 0x69)) {
                // Big-endian length of the bytes after the 7-byte header, so the frame is pkgLen +
                // 7 bytes. E.g. 00 04 gives 4, and an 8-byte first read leaves needLen = 4 + 7 - 8
                // = 3.
                int pkgLen = ((recv[5] & 0xFF) << 8) + (recv[6] & 0xFF);
                if (pkgLen < 4) {
                    recv = null;
                } else {
                    int needLen = pkgLen + 7 - revLen;
                    while (true) {
                        if (needLen <= 0) {
                            break;
                        }
                        if ((System.currentTimeMillis() - currentTime) >= timeout) {
                            break;
                        }
                        if (mIn.available() > 0) {
                            data = new byte[4096];
                            int len = mIn.read(data);
                            System.arraycopy(data, 0, recv, revLen, len);
                            needLen = needLen - len;
                            revLen = revLen + len;
                            Thread.sleep(50);
                        }
                    }

                    // If the timeout hits while bytes are still missing, the result is null.
                    if (needLen > 0) {
                        recv = null;
                    } else {
                        //验证校验和
                        int num = 0;
                        // XORs bytes 5 through pkgLen + 6, covering the length field and the body;
                        // a valid frame XORs to 0.
                        for (int i = 0; i < pkgLen + 2; i++) {
                            num = num ^ recv[i + 5];
                        }
                        if (num != 0) {
                            recv = null;
                        }
                    }
                }
            } else {

                recv = null;
            }
        } catch (Exception e) {

            // Any exception, including a null mIn before connect, yields null.
            recv = null;
        }
        return recv;

    }

}
