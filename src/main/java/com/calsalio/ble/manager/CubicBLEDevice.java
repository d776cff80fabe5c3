/*
 * Runs a request/reply exchange with a BLE device over one write characteristic. A SendThread
 * splits each request into 20-byte chunks and writes them one at a time, waiting on its own
 * monitor after each write. recData runs on the bleThread handler and wakes it after each
 * acknowledgement or reply frame. Reply frames build up in a shared stream until a 17-byte header,
 * the body and the end byte have all arrived; the result then goes to the source handler as
 * BlueSuccess or BlueFail. A MonitorThread wakes the sender when frames stop arriving, and all
 * three coordinate only through the outer fields and the sender's monitor.
 */
package com.calsalio.ble.manager;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.calsalio.bluetoothcup.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Requires API level 18, where the platform's BLE GATT classes used here first appear.
 */
@TargetApi(18)
public class CubicBLEDevice extends BLEDevice {
    /**
     * Message code that BleHandler acts on; the frame travels as a byte array under KEY_DATA in
     * the message's data bundle.
     */
    public static final int MSG_RECEIVED = 1;

    /**
     * Static, so each new instance replaces it and incoming frames are routed to the most recently
     * constructed device.
     */
    public static BleHandler bhandler;

    /**
     * Posted to sourceHandler on success with a Bundle in obj holding "BIZCODE" (the request
     * command) and KEY_DATA (the reply body); BlueFail carries no payload.
     */
    public static final int BlueSuccess = 2;

    public static final int BlueFail = 3;

    /**
     * The current sender; recData and MonitorThread synchronize on this object to notify it, so it
     * must be set before either runs.
     */
    private SendThread sendThread;
    private Handler sourceHandler;

    /**
     * sendNum counts chunks written and recNum counts chunks acknowledged; while recNum < sendNum,
     * recData treats incoming frames as acknowledgements, not reply data.
     */
    private int sendNum = 0;
    private int recNum = 0;
    private int sendPacketNum = 0;
    /**
     * True while the sender's confirmation loop should keep running; set in initData and cleared
     * by recData on any result or by the sender on timeout.
     */
    private boolean quit = false;
    /**
     * Command of the request in flight, which recData uses to pick the reply command it expects.
     */
    private short bizCommand = 0;
    private short recCommand = 0;
    private boolean isBizSuccess = false;
    /**
     * Set by the guarded sendData overloads and cleared only when SendThread.run finishes without
     * an exception.
     */
    private boolean isSendData = false;
    private boolean isTimedOut = false;
    /**
     * Time of the last received frame, or of the sender's start; MonitorThread measures the
     * timeout from it.
     */
    private long bizStartTime = 0;
    private long bizRecTime = 0;
    /**
     * Stops MonitorThread; recData sets it on every result and MonitorThread sets it on timeout.
     */
    private boolean isMonitorQuit = false;
    /**
     * Idle timeout in milliseconds.
     */
    private long timeout = 5000;
    /**
     * Stays -1 until the reply header is parsed, which stops the header from being parsed twice;
     * its value is otherwise only logged.
     */
    private int receivedDataSize = -1;
    /**
     * Static, so every instance shares the reply body and the carried-over bytes.
     */
    static byte[] rec_all_data;
    static byte[] rec_t_data;
    /**
     * Body length from the parsed header, -1 before that.
     */
    private int recDataLength = -1;

    /**
     * Accumulates reply frames; the sender closes and nulls both streams at the end of a run, and
     * recData recreates them on the next reply.
     */
    private ByteArrayOutputStream baos = new ByteArrayOutputStream();
    private DataOutputStream dos = new DataOutputStream(baos);
    private boolean isBizRec = false;

    public static String KEY_DATA = "dataKey";
    /**
     * Every BleHandler message is handled on this one thread, so recData calls never overlap.
     */
    private HandlerThread bleThread = new HandlerThread("bleThread");

    /**
     * The thread is started before its looper is requested, because HandlerThread.getLooper
     * returns null for a thread that has not started.
     */
    public CubicBLEDevice(Context context, BluetoothDevice device) {
        super(context, device);
        bleThread.start();
        bhandler = new BleHandler(bleThread.getLooper(), this);
        Log.e("ccccccccccccccccc", "cccccccccccccc");
    }

    public void setSourceHandler(Handler handler) {
        this.sourceHandler = handler;
    }

    @Override
    protected void discoverCharacteristicsFromService() {

        Log.d("_TAG", "load all the services ");
        for (BluetoothGattService gattService : bleService
                .getSupportedGattServices(device)) {
            // Short id: for UUID 0000ffe5-0000-1000-…, the most significant bits are
            // 0x0000ffe500001000, toHexString drops the leading zeros to give "ffe500001000", and
            // the first four characters give "ffe5".
            String serviceUUID = Long.toHexString(gattService.getUuid()
                    .getMostSignificantBits());
            serviceUUID = serviceUUID.substring(0, 4);

            for (BluetoothGattCharacteristic gattChar : gattService
                    .getCharacteristics()) {
                String charaterUUID = Long.toHexString(gattChar.getUuid()
                        .getMostSignificantBits());
                charaterUUID = charaterUUID.substring(0, 4);
            }
        }
    }

    /**
     * Writes data to every characteristic whose service and characteristic short ids both match;
     * nothing happens without bleService, and any exception is printed and swallowed.
     */
    public void writeValue(String serviceUUID, String charUUID, byte[] data) {
        Log.i("write CubicBLEDevice", "" + System.currentTimeMillis());
        if (bleService != null)
            try {
                for (BluetoothGattService gattService : bleService
                        .getSupportedGattServices(device)) {
                    String uuid = Long.toHexString(gattService.getUuid()
                            .getMostSignificantBits());
                    uuid = uuid.substring(0, 4);

                    for (BluetoothGattCharacteristic gattChar : gattService
                            .getCharacteristics()) {
                        String charUUID1 = Long.toHexString(
                                gattChar.getUuid().getMostSignificantBits())
                                .substring(0, 4);
                        if (uuid.equals(serviceUUID) && charUUID.equals(charUUID1)) {
                            gattChar.setValue(data);
                            writeValue(gattChar);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(e.toString());
            }
    }

    /**
     * Issues a read for every characteristic matching both short ids, using the same matching as
     * writeValue.
     */
    public void readValue(String serviceUUID, String charUUID) {
        for (BluetoothGattService gattService : bleService
                .getSupportedGattServices(device)) {
            String uuid = Long.toHexString(gattService.getUuid()
                    .getMostSignificantBits());
            uuid = uuid.substring(0, 4);

            for (BluetoothGattCharacteristic gattChar : gattService
                    .getCharacteristics()) {
                String charUUID1 = Long.toHexString(
                        gattChar.getUuid().getMostSignificantBits()).substring(
                        0, 4);
                if (uuid.equals(serviceUUID) && charUUID.equals(charUUID1)) {

                    Log.d("_TAG", "charaterUUID read is success  " + ": "
                            + charUUID1);
                    readValue(gattChar);
                }
            }
        }
    }

    /**
     * Turns notifications on or off for every matching characteristic, logging each service and
     * characteristic id it visits.
     */
    public void setNotification(String serviceUUID, String charUUID, boolean b) {
        for (BluetoothGattService gattService : bleService
                .getSupportedGattServices(device)) {
            String uuid = Long.toHexString(gattService.getUuid()
                    .getMostSignificantBits());
            uuid = uuid.substring(0, 4);
            Log.e("gattServiceUUID", uuid);

            for (BluetoothGattCharacteristic gattChar : gattService
                    .getCharacteristics()) {
                String charUUID1 = Long.toHexString(
                        gattChar.getUuid().getMostSignificantBits()).substring(
                        0, 4);
                Log.e("characterUUID", charUUID1);
                if (uuid.equals(serviceUUID) && charUUID.equals(charUUID1)) {
                    setCharacteristicNotification(gattChar, b);
                    Log.e("打开接收", b + "");
                }
            }
        }
    }

    /**
     * Unlike the other overloads, this one starts a sender without checking or setting isSendData.
     */
    public void sendData(CupProtocol.SyncData sData) {
        sendThread = new SendThread(sData);
        sendThread.start();
    }

    public void sendData(CupProtocol.BindDevice sData) {
        // Ignored while a previous send is still running; the flag is cleared at the end of
        // SendThread.run.
        if (!isSendData) {
            isSendData = true;
            sendThread = new SendThread(sData);
            sendThread.start();
        }
    }

    public void sendData(CupProtocol.CorrectCup sData) {
        if (!isSendData) {
            isSendData = true;
            sendThread = new SendThread(sData);
            sendThread.start();
        }
    }

    public void sendData(CupProtocol.DeleteData sData) {
        if (!isSendData) {
            isSendData = true;
            sendThread = new SendThread(sData);
            sendThread.start();
        }
    }

    public void sendData(CupProtocol.MonitorState sData) {
        if (!isSendData) {
            isSendData = true;
            sendThread = new SendThread(sData);
            sendThread.start();
        }
    }

    /**
     * Static nested class holding an explicit device reference, running on bleThread's looper.
     */
    public static class BleHandler extends Handler {

        CubicBLEDevice cBLEdevice;

        public BleHandler(Looper loop, CubicBLEDevice cdevice) {
            super(loop);
            this.cBLEdevice = cdevice;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case CubicBLEDevice.MSG_RECEIVED:
                    Bundle bundle = msg.getData();
                    byte[] data = bundle.getByteArray(CubicBLEDevice.KEY_DATA);
                    // Frames are handed to recData one per message, in arrival order.
                    cBLEdevice.recData(data);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Handles one incoming frame. While chunks are unacknowledged it counts acknowledgements and
     * wakes the sender. Afterwards it appends frames to the stream, parses the header once, and
     * finishes with success or failure once the whole packet is present.
     */
    public void recData(byte[] data) {
        Log.e("收到" + recNum, StringUtils.byteArrayToHexString(data));
        if (data == null || data.length == 0) {
            return;
        }
        // Every non-empty frame restarts the idle timeout watched by MonitorThread.
        bizStartTime = System.currentTimeMillis();

        if (recNum < sendNum) {
            // A lone 0x00 frame is an acknowledgement. The sender is woken only if chunks remain:
            // with 3 chunks, the third write makes sendNum 3, 3 < 3 is false, and the sender keeps
            // waiting until a reply frame or the timeout wakes it.
            if (data.length == 1 && data[0] == 0) {
                recNum++;
                if (sendThread != null && sendNum < sendPacketNum) {
                    synchronized (sendThread) {
                        sendThread.notify();
                    }
                }
            } else if (data[0] == 0) {
                recNum++;
                rec_t_data = new byte[data.length - 1];
                if (data[1] == CupProtocol.PROTOCOL_START) {
                    System.arraycopy(data, 1, rec_t_data, 0, rec_t_data.length);
                    if (sendThread != null) {
                        synchronized (sendThread) {
                            sendThread.notify();
                        }
                    }
                }

            }
        } else {
            // 统一用dos和baos来接收数据
            if (baos == null && dos == null) {
                // Recreated here because the sender nulls both streams after every run.
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
            }
            try {

                // Carried-over bytes go into the stream before the current frame and only once,
                // since the field is cleared right after.
                if(rec_t_data!=null) {
                dos.write(rec_t_data);
                rec_t_data = null;// 只拼接一次
                }

                dos.write(data);
                // 接收数据
                if (baos.toByteArray().length >= 17 && receivedDataSize == -1
                        && baos.toByteArray()[0] == CupProtocol.PROTOCOL_START) {
                    // Runs once per reply, as soon as at least 17 bytes starting with
                    // PROTOCOL_START are buffered; receivedDataSize leaving -1 stops later frames
                    // from coming back here.
                    byte[] headByte;
                    if (baos.toByteArray().length < 20) {
                        receivedDataSize = baos.toByteArray().length - 17;
                    }else{
                        receivedDataSize = baos.toByteArray().length;
                    }


                    headByte = new byte[17];
                    Log.e("实际1已收到的数据长度", receivedDataSize + "");
                    System.arraycopy(baos.toByteArray(), 0, headByte, 0, 17);// 拷贝协议头
                    // The first 17 buffered bytes form the header, which supplies the body length
                    // and the reply command.
                    CupProtocol.DataHead head = new CupProtocol.DataHead(headByte);
                    recDataLength = head.bodyLength;// 类里面的协议包长度记录为解析出来的包身长度
                    // For a body length of zero or less rec_all_data stays null, so a success
                    // posted for such a reply carries a null body.
                    if (recDataLength > 0) {
                        rec_all_data = new byte[recDataLength];
                    }
                    recCommand = head.command;
                    Log.e("整个包头", StringUtils.byteArrayToHexString(headByte));
                    Log.e("包头信息", "包体长度" + head.bodyLength);
                    // Each request expects one fixed reply command; any other command fails the
                    // request. The bind, monitor and delete mismatches also disconnect, while the
                    // sync mismatch does not.
                    if (bizCommand == CupProtocol.COMMAND_SYNC_DATA && recCommand != -24527) {
                        // 业务失败，提醒
                        Toast.makeText(context, "业务失败", Toast.LENGTH_SHORT)
                                .show();
                        isMonitorQuit = true;// 当前这一次业务已经结束
                        isBizSuccess = false;// 当前业务失败
                        quit = false;// 重发和确认线程退出
                        if (sourceHandler != null) {
                            Message msg_ = Message.obtain(sourceHandler,
                                    BlueFail);
                            sourceHandler.sendMessage(msg_);
                        }
                    } else if (bizCommand == CupProtocol.COMMAND_DEVICE_BIND && recCommand != -24526) {
                        Toast.makeText(context, "业务失败", Toast.LENGTH_SHORT)
                                .show();
                        isMonitorQuit = true;// 当前这一次业务已经结束
                        isBizSuccess = false;// 当前业务失败
                        quit = false;// 重发和确认线程退出
                        disconnectedDevice();
                        if (sourceHandler != null) {
                            Message msg_ = Message.obtain(sourceHandler,
                                    BlueFail);
                            sourceHandler.sendMessage(msg_);
                        }
                    } else if (bizCommand == CupProtocol.COMMAND_MONITOR_STATE && recCommand != -24525) {
                        Toast.makeText(context, "业务失败A033", Toast.LENGTH_SHORT)
                                .show();
                        isMonitorQuit = true;// 当前这一次业务已经结束
                        isBizSuccess = false;// 当前业务失败
                        quit = false;// 重发和确认线程退出
                        disconnectedDevice();
                        if (sourceHandler != null) {
                            Message msg_ = Message.obtain(sourceHandler,
                                    BlueFail);
                            sourceHandler.sendMessage(msg_);
                        }
                    } else if (bizCommand == CupProtocol.COMMAND_DELETE_DATA && recCommand != -24523) {
                        Toast.makeText(context, "业务失败a035", Toast.LENGTH_SHORT)
                                .show();
                        isMonitorQuit = true;// 当前这一次业务已经结束
                        isBizSuccess = false;// 当前业务失败
                        quit = false;// 重发和确认线程退出
                        disconnectedDevice();
                        if (sourceHandler != null) {
                            Message msg_ = Message.obtain(sourceHandler,
                                    BlueFail);
                            sourceHandler.sendMessage(msg_);
                        }
                    } else if (recDataLength < 2) {
                        isMonitorQuit = true;// 当前这一次业务已经结束
                        isBizSuccess = false;
                        quit = false;// 确认线程退出
                        if (sourceHandler != null
                                && (baos.toByteArray()[baos.toByteArray().length - 1] == CupProtocol.PROTOCOL_END)) {
                            // Confirms the finished reply to the device with a single 0x00 byte
                            // before reporting success.
                            writeValue("ffe5", "ffe9", new byte[] {
                                    (byte) 0x00});// 服务端，我不发2第二个包了
                            if (rec_all_data != null) {
                                System.arraycopy(baos.toByteArray(), 17, rec_all_data, 0, recDataLength);
                            }
                            Message msg_ = Message.obtain(sourceHandler,
                                    BlueSuccess);
                            Bundle bundle = new Bundle();
                            bundle.putShort("BIZCODE", bizCommand);
                            bundle.putByteArray(KEY_DATA, rec_all_data);
                            msg_.obj = bundle;
                            sourceHandler.sendMessage(msg_);
                        } else {
                            Log.e("数据校验不通过！", "数据校验失败！数据异常");
                            isMonitorQuit = true;// 当前这一次业务已经结束
                            isBizSuccess = false;// 当前业务失败
                            quit = false;// 确认线程退出
                            if (sourceHandler != null) {
                                Message msg_ = Message.obtain(sourceHandler,
                                        BlueFail);
                                sourceHandler.sendMessage(msg_);
                            }

                        }
                    }
                    // 业务未结束且整包已在本次收全时，往下做完整性校验
                    if (isMonitorQuit || baos.toByteArray().length != recDataLength + 18) {
                        if (sendThread != null) {
                            synchronized (sendThread) {
                                sendThread.notify();
                            }
                        }
                        return;
                    }
                }

                // The != -1 check matters because before a header is parsed, -1 + 18 = 17 would
                // match a 17-byte buffer that has no valid header.
                if (baos.toByteArray().length == recDataLength + 18
                        && recDataLength != -1) {// 不仅要接收协议头，还要接收数据体,因为一个包的大小加包头在18。
                    if (baos.toByteArray()[0] == CupProtocol.PROTOCOL_START) {// 一定有数据体才能发送2，确认回执
                        Log.e("实际4已收到的数据长度", baos.toByteArray().length + "");
                        try {
                            // The body starts right after the 17-byte header; an exception here is
                            // caught and the end byte is checked regardless.
                            System.arraycopy(baos.toByteArray(), 17, rec_all_data, 0,
                                    recDataLength);// baos.toByteArray().length为接收的总长度，recDataLength为包体长度
                        } catch (Exception e) {//warning 有时候会有空指针异常
                            if (baos != null && rec_all_data != null) {
                                StringUtils.byteArrayToHexString(baos.toByteArray());
                                StringUtils.byteArrayToHexString(rec_all_data);
                            }
                        }

                        Log.e("收到的全部数据", StringUtils.byteArrayToHexString(baos
                                .toByteArray()));

                        // A complete packet is accepted only if it ends with PROTOCOL_END.
                        if ((baos.toByteArray()[baos.toByteArray().length - 1] == CupProtocol.PROTOCOL_END)) {
                            quit = false;// 确认线程退出
                            isBizSuccess = true;// 当前业务成功,停止接收标志位
                            isMonitorQuit = true;// 当前这一次业务已经结束
                            if (sourceHandler != null) {
                                writeValue("ffe5", "ffe9", new byte[] {
                                        (byte) 0x00});// 服务端，我不发2第二个包了
                                Message msg_ = Message.obtain(sourceHandler,
                                        BlueSuccess);
                                Bundle bundle = new Bundle();
                                bundle.putByteArray(KEY_DATA, rec_all_data);
                                bundle.putShort("BIZCODE", bizCommand);
                                msg_.obj = bundle;
                                sourceHandler.sendMessage(msg_);
                            }

                        } else {

                            quit = false;// 确认线程退出
                            isBizSuccess = false;// 当前业务失败,停止接收标志位
                            isMonitorQuit = true;// 当前这一次业务已经结束

                            // Closing here does no harm to the sender's later close, since closing
                            // a ByteArrayOutputStream has no effect.
                            dos.close();
                            baos.close();
                            Log.e("dos + baos" ,"对象都已关闭");
                            disconnectedDevice();
                            if (sourceHandler != null) {
                                Message msg_ = Message.obtain(sourceHandler,
                                        BlueFail);
                                sourceHandler.sendMessage(msg_);
                            }
                        }

                        // quit is already false, so waking the sender lets it leave its
                        // confirmation loop and shut down.
                        if (sendThread != null) {
                            synchronized (sendThread) {
                                sendThread.notify();
                            }
                        }
                    } else {

                        // The stream reached full length but does not begin with PROTOCOL_START,
                        // so the packet fails and the device is disconnected.
                        quit = false;// 确认线程退出
                        isBizSuccess = false;// 当前业务失败,停止接收标志位
                        Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT)
                                .show();// 协议头出错
                        isMonitorQuit = true;// 当前这一次业务已经结束
                        dos.close();
                        baos.close();
                        disconnectedDevice();
                        if (sourceHandler != null) {
                            Message msg_ = Message.obtain(sourceHandler,
                                    BlueFail);
                            sourceHandler.sendMessage(msg_);
                        }
                    }
                } else {
                    // Header not yet parsed or packet still incomplete: the sender is woken and
                    // writes another 0x00 before waiting again.
                    Log.e("实际3已收到的数据长度", baos.toByteArray().length + "");
                    if (sendThread != null) {
                        synchronized (sendThread) {
                            sendThread.notify();
                        }
                    }
                    return;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        System.out.println("一帧结束");

    }

    /**
     * One request per instance. Each constructor runs on the caller's thread, so bizCommand and
     * the shared state are reset before start is called.
     */
    class SendThread extends Thread {

        ArrayList<byte[]> bDataArr;

        public SendThread(CupProtocol.SyncData sData) {
            try {
                bizCommand = sData.head.command;
                byte[] bytes = sData.toBytes();
                initData(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public SendThread(CupProtocol.BindDevice sData) {

            try {
                bizCommand = sData.head.command;
                byte[] bytes = sData.toBytes();
                initData(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public SendThread(CupProtocol.DeleteData sData) {
            try {
                bizCommand = sData.head.command;
                byte[] bytes = sData.toBytes();
                initData(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public SendThread(CupProtocol.MonitorState sData) {
            try {
                bizCommand = sData.head.command;
                byte[] bytes = sData.toBytes();
                initData(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public SendThread(CupProtocol.CorrectCup sData) {
            try {
                bizCommand = sData.head.command;
                byte[] bytes = sData.toBytes();
                initData(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Resets all exchange state shared with recData and MonitorThread, then cuts the request
         * into 20-byte chunks in bDataArr.
         */
        private void initData(byte[] bytes) {
            quit = true;
            sendNum = 0;
            recNum = 0;
            receivedDataSize = -1;
            recDataLength = -1;
            rec_t_data = null;
            rec_all_data = null;
            isBizSuccess = false;
            sendPacketNum = 0;
            bDataArr = new ArrayList<byte[]>();
            bizStartTime = 0;
            isMonitorQuit = false;
            int dataSize = bytes.length;
            // Rounds up: 45 bytes give 45 / 20 + 1 = 3 chunks of 20, 20 and 5 bytes; 40 bytes give
            // exactly 2; 0 bytes give none.
            sendPacketNum = dataSize % 20 == 0 ? dataSize / 20 : (dataSize / 20 + 1);
            for (int packetIndex = 0; packetIndex < sendPacketNum; packetIndex++) {
                if (packetIndex != sendPacketNum - 1) {
                    byte[] tempb = new byte[20];
                    System.arraycopy(bytes, packetIndex * 20, tempb, 0, 20);
                    bDataArr.add(tempb);
                } else {
                    // The last chunk takes whatever remains, from 1 to 20 bytes.
                    byte[] tempb = new byte[dataSize - packetIndex * 20];
                    System.arraycopy(bytes, packetIndex * 20, tempb, 0, tempb.length);
                    bDataArr.add(tempb);
                }
            }
            Log.e("发送包个数", bDataArr.size() + "");
        }

        @Override
        public void run() {
            // The clock is restarted before the monitor starts, because initData left bizStartTime
            // at 0 and the monitor would otherwise time out at once.
            isTimedOut = false;
            bizStartTime = System.currentTimeMillis();
            MonitorThread mt = new MonitorThread();
            mt.start();
            try {
                for (int i = 0; i < bDataArr.size(); i++) {
                    // 持锁发送并等待，回复先到时的唤醒不会丢失
                    synchronized (this) {
                        // sendNum is raised before the write, so recData already sees recNum <
                        // sendNum when the acknowledgement arrives.
                        sendNum++;
                        // 这里发送数据
                        writeValue("ffe5", "ffe9", bDataArr.get(i));
                        Log.e("发送的数据", StringUtils.byteArrayToHexString(bDataArr.get(i)));
                        Log.e("发送业务命令子包", i + "");
                        // Holding the monitor across the write means recData cannot notify until
                        // wait releases it, so an early acknowledgement is not lost.
                        this.wait();
                    }
                    // After a timeout no more chunks are sent, and because quit becomes false the
                    // confirmation loop below is skipped.
                    if (isTimedOut) {
                        quit = false;
                        Log.e("发送线程超时1", "超时return");
                        if (sourceHandler != null) {
                            Message msg_ = Message.obtain(sourceHandler,
                                    BlueFail);
                            sourceHandler.sendMessage(msg_);
                        }
                        // 超时返回失败，照常复位后退出
                        break;
                    }
                }

                int i = 0;
                // Each wake from recData writes another single 0x00 while quit is true. The loop
                // ends when recData reports a result, which clears quit, or on timeout.
                while (quit) {
                    Log.e("2222222222", "22222222222222");
                    synchronized (this) {
                        writeValue("ffe5", "ffe9", new byte[] {(byte) 0x00});// 服务端，我不发2第二个包了
                        i++;
                        Log.e("接收业务数据回发0确认次数", i + "");
                        this.wait();
                    }
                    if (isTimedOut) {
                        quit = false;
                        Log.e("发送线程超时2", "超时");
                        if (sourceHandler != null) {
                            Message msg_ = Message.obtain(sourceHandler,
                                    BlueFail);
                            sourceHandler.sendMessage(msg_);
                        }
                        // 超时返回失败，照常复位后退出
                        break;
                    }
                }
                // Closed and nulled so that the next reply starts from an empty stream, recreated
                // in recData.
                if (dos != null) {
                    dos.close();
                }
                if (baos != null) {
                    baos.close();
                }
                dos = null;
                baos = null;

                Log.e("发送线程退出", "发送线程退出");
                isSendData = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Polls every 100 ms until isMonitorQuit is set, firing once when no frame has arrived within
     * the timeout.
     */
    class MonitorThread extends Thread {

        @Override
        public void run() {
            while (!isMonitorQuit) {
                bizRecTime = System.currentTimeMillis();
                // Idle check against the last frame time: with a frame at t, a poll at t + 5100
                // sees 5100 > 5000, marks the timeout and stops polling.
                if (bizRecTime - bizStartTime > timeout) {
                    isTimedOut = true;
                    isMonitorQuit = true;
                    // Wakes the sender from its wait so it can see isTimedOut and report BlueFail.
                    synchronized (sendThread) {
                        sendThread.notify();
                    }
                    Log.e("time-----------------", (bizRecTime - bizStartTime)
                            + "超时");
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
