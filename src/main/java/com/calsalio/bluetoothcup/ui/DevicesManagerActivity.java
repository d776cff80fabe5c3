/*
 * Shows the user's bound cups in a swipeable list and lets them pick the current cup, unbind one,
 * add a new one or calibrate the current cup over Bluetooth LE. onResume starts GetCupListThread,
 * and MyHandler answers its result codes by calling initInfo, which parses the saved "cupId"
 * preference and builds the list from the application's device list. Unbinding runs UnBindThread,
 * and handler case 6 then removes the row. Calibration runs from the confirm dialog through
 * startBlueBiz and scanBlue; the scan callback matches the stored mac and opens a CubicBLEDevice
 * that reports to onReceive and mHandler. Worker threads never touch views and only post integer
 * codes to mHandler, so every UI change happens in handleMessage.
 */
package com.calsalio.bluetoothcup.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calsalio.app.model.DeviceModel;
import com.calsalio.ble.manager.AppManager;
import com.calsalio.ble.manager.BLEDevice;
import com.calsalio.ble.manager.CubicBLEDevice;
import com.calsalio.ble.manager.CupProtocol;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.adapter.DeviceManagerAdapter;
import com.calsalio.bluetoothcup.application.BluetoothCupApplication;
import com.calsalio.bluetoothcup.biz.CupBiz;
import com.calsalio.bluetoothcup.biz.UserInfoBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.utils.NetworkChecker;
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.widget.SwipeListView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;

/**
 * @Description: 设备管理界面
 */
public class DevicesManagerActivity extends BaseActivity implements View.OnClickListener, AppManager.RFStarManageListener, BLEDevice.RFStarBLEBroadcastReceiver {
    /**
     * biz is used only by GetCupListThread to fetch the cup list, and userBiz only by UnBindThread
     * to unbind a cup.
     */
    private CupBiz biz;
    private UserInfoBiz userBiz;
    private DeviceManagerAdapter adapter;
    /**
     * Receives every result from the worker threads and from the BLE device; it is created in
     * onCreate before any thread or scan can post to it.
     */
    private MyHandler mHandler;
    private Context mContext;
    /**
     * The same list object held by the application; case 6 removes from it and then writes it back
     * with setDevicelist.
     */
    private List<DeviceModel> list;
    private SwipeListView devicesList;
    private ImageView backIv;
    private RelativeLayout corrent_cup, addRe;
    /**
     * cupId, mac and name are filled by initInfo from the "cupId" preference; mac is kept
     * lowercase with colons so it can be compared with device.getAddress().toLowerCase().
     */
    private String userId, cupId, mac, name;

    /**
     * Reset to null when a scan starts and set only when a device matches, so
     * RFstarBLEManageStopScan can tell whether the scan found the cup.
     */
    private BluetoothDevice mBluetoothDevice;
    private AlertDialog calibrateDialog;
    /**
     * Static and set in onCreate; startBlueBiz reads isEnabled on it before any scan.
     */
    public static BluetoothAdapter bleAdapter = null; // 蓝牙适配器
    private AlertDialog calibratingDialog;
    /**
     * Position confirmed in the delete dialog, read back by handler case 6 when the server reports
     * success; a second confirm before that reply overwrites it.
     */
    private int deleteIndex;
    /**
     * Cleared in onReceive as soon as it is used, so one confirmation sends the calibration
     * command once even if services are discovered again.
     */
    private boolean isSyncPressed = false;   //校准按钮是否按下（用来判断是否自动回发校准命令）

    /**
     * BluetoothManager, used below, needs API level 18.
     */
    @TargetApi(18)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devices_manager);
        mContext = this;
        biz = new CupBiz(this);
        userBiz = new UserInfoBiz(mContext);
        mHandler = new MyHandler(this);

        // Both worker threads send this id to the server.
        this.userId = AppPreferencesUtils.getLastLoginUserId(mContext);

        backIv = (ImageView) this.findViewById(R.id.backIv);
        devicesList = (SwipeListView) this.findViewById(R.id.devicesList);
        corrent_cup = (RelativeLayout) this.findViewById(R.id.corrent_cup);
        corrent_cup.setOnClickListener(this);
        addRe = (RelativeLayout) this.findViewById(R.id.addRe);

        backIv.setOnClickListener(this);
        addRe.setOnClickListener(this);
        // 蓝牙
        app = BluetoothCupApplication.getInstance();
        BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        bleAdapter = bluetoothManager.getAdapter();
        // The dialogs are built only after mContext is set, because their builders use it.
        initDialog();

    }

    /**
     * Each dialog is built with show() and then dismissed at the end, so later code only has to
     * call show() and dismiss() on ready instances. Confirming calibrateDialog sets isSyncPressed
     * before startBlueBiz, which is what later lets onReceive send the command.
     */
    private void initDialog() {
        calibrateDialog = new AlertDialog.Builder(mContext)
                .setTitle("水杯校准")
                .setMessage("校准前请保持空杯并平放水杯！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        isSyncPressed = true;
                        startBlueBiz();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
        calibratingDialog = new AlertDialog.Builder(mContext)
                .setMessage("正在校准，请稍后！！").show();
        // Not cancelable, so it stays up for the whole scan and is closed only by the stop-scan
        // callback or handler cases 2 and 3.
        calibratingDialog.setCancelable(false);
        calibratingDialog.dismiss();
        calibrateDialog.dismiss();
    }


    /**
     * Called from handler cases 1 and 5 to rebuild the list after each fetch, whatever the result.
     */
    private void initInfo() {
        String info = AppPreferencesUtils.getString(this, "cupId");
        Log.i("dev_trace", "0208--info--" + info);
        if (!TextUtils.isEmpty(info)) {
            // The stored value is "id,mac,name"; the -1 limit keeps empty trailing fields. For
            // example "12,AABBCCDDEEFF,Cup" gives cupId "12", mac "aa:bb:cc:dd:ee:ff" and name
            // "Cup".
            String[] str = info.split(",", -1);
            cupId = str[0];
            mac = str[1].toLowerCase();
            // Inserts a colon after every two characters, which needs at least twelve characters
            // in the second field.
            mac = mac.substring(0, 2) + ":" + mac.substring(2, 4) + ":" + mac.substring(4, 6) + ":"
                    + mac.substring(6, 8) + ":" + mac.substring(8, 10) + ":" + mac.substring(10, 12);
            name = str[2];
        }
        list = BluetoothCupApplication.getInstance().getDevicelist();
        Log.i("dev_trace", "0208--info--" + info + "--list.size()--" + list.size());
        // The adapter and both click listeners are set only when there is at least one device.
        if (list != null && list.size() > 0) {
            devicesList.setVisibility(View.VISIBLE);
            // The adapter is given the current mac and the width of the swipe-revealed view.
            adapter = new DeviceManagerAdapter(this, list, mac, devicesList.getRightViewWidth());
            adapter.setOnRightItemClickListener(new DeviceManagerAdapter.onRightItemClickListener() {

                @Override
                public void onRightItemClick(View v, final int position) {
                    // Closes the swiped row before asking for confirmation.
                    devicesList.hiddenRight(SwipeListView.mCurrentItemView);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    android.app.Dialog alertDialog = builder.setTitle("提示")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setMessage("您确定要删除吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // No network means no thread and no change to the list, only a
                                    // toast.
                                    if (NetworkChecker.isNetworkAvailable(mContext)) {
                                        // Saved before the thread starts so handler case 6 knows
                                        // which row to remove.
                                        deleteIndex = position;
                                        // The progress dialog shown here is closed by hideDialog
                                        // at the top of handleMessage, whatever code arrives.
                                        showDialog();
                                        UnBindThread deleteBindThread = new UnBindThread(list.get(position).getDeviceId(),
                                                userId, AppPreferencesUtils.getString(mContext, "houseId"));
                                        deleteBindThread.start();

                                    } else {
                                        ToastUtils.showShort(mContext, "网络异常，请查看您的网络！");
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create();
                    alertDialog.show();
                }
            });
            devicesList.setAdapter(adapter);
            devicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                        long arg3) {
                    // Writes "id,mac,name" in the same comma format that initInfo splits, making
                    // the tapped cup the current one.
                    AppPreferencesUtils.putString(DevicesManagerActivity.this, "cupId", list.get(position).getDeviceId() + "," +
                            list.get(position).getMac() + "," + list.get(position).getCupName());
                    String info = AppPreferencesUtils.getString(mContext, "cupId");
                    Log.i("dev_trace", "0205 device--info--" + info);
                    adapter.notifyDataSetChanged();
                    Intent intent1 = new Intent(DevicesManagerActivity.this, SlidingActivity.class);
                    // With CLEAR_TOP, an existing SlidingActivity in the task is brought forward
                    // and the activities above it, including this one, are finished.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, such as after BindingActivity or ChangeCupName, so
        // the list is fetched fresh each time.
        if (NetworkChecker.isNetworkAvailable(mContext)) {
            showDialog();
            GetCupListThread getCupListThread = new GetCupListThread();
            getCupListThread.start();

        } else {
            ToastUtils.showShort(mContext, "网络异常，请查看您的网络！");
        }
    }


    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.nameTv:
                Intent mIntent = new Intent(this, ChangeCupName.class);
                mIntent.putExtra("deviceId", cupId);
                mIntent.putExtra("deviceName", name);
                startActivity(mIntent);
                break;
            case R.id.corrent_cup:
                // Only asks for confirmation; the scan starts from the dialog's positive button.
                calibrateDialog.show();
                break;
            case R.id.addRe:
                Intent intent = new Intent(this, BindingActivity.class);
                this.startActivity(intent);
                break;

        }
    }

    /**
     * 启动蓝牙业务
     */
    private void startBlueBiz() {
        // All BLE work requires Bluetooth to be on; otherwise the user only gets a toast.
        if (bleAdapter.isEnabled()) {
            // Clears the old listeners and registers this activity, so scan results arrive in
            // RFstarBLEManageListener.
            app.manager.clearListener();
            app.manager.setRFstarBLEManagerListener(this);
            // Drops any existing connection so the calibration uses a new connection to the
            // matched cup.
            if (null != app.manager.cubicBLEDevice) {
                app.manager.cubicBLEDevice.disconnectedDevice();
                app.manager.cubicBLEDevice = null;
            }
            // Shown before the scan so it covers the whole search, connection and reply.
            calibratingDialog.show();
            scanBlue();
        } else {
            ToastUtils.showShort(mContext, "亲，同步数据前，请先打开您的蓝牙！");
        }

    }

    /**
     * Result codes also travel through here with a null exception; the handler switches on what.
     */
    private void sendException(Exception e, int what) {
        Message msg = Message.obtain();
        msg.obj = e;
        msg.what = what;
        mHandler.sendMessage(msg);
    }


    /**
     * Called for each scan result. A device is accepted only if its name starts with "het-", is
     * longer than ten characters, its last two dash-separated parts are "20" and "1", and its
     * address equals the stored mac. For example "het-abc-20-1" splits into het, abc, 20, 1 and
     * passes the name checks.
     */
    @Override
    public void RFstarBLEManageListener(BluetoothDevice device, int rssi,
                                        byte[] scanRecord) {
        Log.d("_TAG", "scanrecord : " + device.getName());
        Log.i("dev_trace", "0116--RFstarBLEManageListener--device.getName()--" + device.getName());

        // Any exception, for example from substring on a name shorter than four characters, is
        // printed and that result is ignored.
        try {
            if (device.getName().substring(0, 4).equals("het-")) {

                if (device.getName().length() > 10 && device != null) {
                    String[] s = device.getName().split("-");
                    if (s[s.length - 2].equals("20") && s[s.length - 1].equals("1")) {
                        if (device.getAddress().toLowerCase().equals(mac)) {
                            Log.i("dev_trace", "0116--RFstarBLEManageListener--搜索到了要找的设备--");
                            mBluetoothDevice = device;
                            // Stopping here means the stop-scan callback sees a non-null
                            // mBluetoothDevice and shows no error.
                            app.manager.stopScanBluetoothDevice();
                            app.manager.bluetoothDevice = mBluetoothDevice;
                            app.manager.cubicBLEDevice = new CubicBLEDevice(app.getApplicationContext(),
                                    mBluetoothDevice);
                            // Connection broadcasts go to onReceive and data replies go to
                            // mHandler, so the result of the calibration arrives as handler
                            // messages.
                            app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);
                            app.manager.cubicBLEDevice.setSourceHandler(mHandler);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void RFstarBLEManageStartScan() {
        Log.i("dev_trace", "0116--RFstarBLEManageStartScan--");
    }

    @Override
    public void RFstarBLEManageStopScan() {
        Log.i("dev_trace", "0116--RFstarBLEManageStopScan--");
        // A null device at stop means no scan result matched, so the calibration is ended here.
        if (mBluetoothDevice == null) {
            calibratingDialog.dismiss();
            Toast.makeText(mContext, "未搜索到指定设备", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 扫描蓝牙设备，获取到特征值后，进行数据交互
     */
    private void scanBlue() {
        // Cleared before every scan so a device from an earlier scan cannot count as found.
        mBluetoothDevice = null;
        app.manager.startScanBluetoothDevice();
        app.manager.isEnabled(mContext);
    }

    @Override
    protected void connectedOrDis(String action) {
        if ("com.rfstar.kevin.service.ACTION_GATT_CONNECTED".equals(action)) {
            Log.d("_TAG", " base连接完成");
            isConnected = true;
        } else if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED".equals(action)) {
            Log.d("_TAG", "base连接断开");
            isConnected = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent, String macData, String uuid) {
        final String action = intent.getAction();
        // The flag is updated first so it is already current in the branches below.
        connectedOrDis(action);
        if ("com.rfstar.kevin.service.ACTION_GATT_CONNECTED".equals(action)) {
            Log.d("_TAG", "连接成功");
            Log.i("dev_trace", "0116--onReceive 连接成功--");
        } else if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED".equals(action)) {
            Log.i("dev_trace", "0116--onReceive 连接失败--");
            Log.d("_TAG", "连接失败");
        } else if ("com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

            Log.i("dev_trace", "0116--onReceive 服务建立初始化成功--");
            // Runs only when the user confirmed calibration, not on every services-discovered
            // event.
            if (isSyncPressed) {
                isSyncPressed = false;
                // After a 2000 ms delay, notification is enabled on the ffe0/ffe4 pair before
                // CorrectCup is sent, so the reply can be received on the handler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        app.manager.cubicBLEDevice.setNotification("ffe0", "ffe4", true);
                        app.manager.cubicBLEDevice.sendData(new CupProtocol.CorrectCup());
                    }
                }, 2000);
            }

        }
    }

    /**
     * Processes each result code on the main thread: list rebuilds, delete outcome, BLE replies
     * and error toasts.
     */
    class MyHandler extends Handler {
        private WeakReference<DevicesManagerActivity> mActivity;

        public MyHandler(DevicesManagerActivity activity) {
            mActivity = new WeakReference<DevicesManagerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // The weak reference lets the activity be collected; a message that arrives after
                // that is dropped.
                DevicesManagerActivity activity = mActivity.get();
                if (activity != null) {

                    // Called before the switch so every code, success or error, closes the
                    // progress dialog from showDialog.
                    hideDialog();
                    switch (msg.what) {
                        // Case 1 comes when getCupList returns 0 and case 5 for any other result
                        // or a JSONException; both simply rebuild the list.
                        case 1:
                            initInfo();
                            break;
                        case 5:
                            initInfo();
                            break;
                        case 17: // 获取设备绑定关系成功
                            Log.i("dev_trace", "0116--MyHandler 03 获取设备绑定关系成功--");
                            break;
                        case 6: // 删除杯子成功
                            // deleteIndex is the position saved when the delete was confirmed. If the
                            // deleted cup is the current one, its saved selection is removed so
                            // initInfo no longer finds it.
                            if (cupId != null && cupId.equals(list.get(deleteIndex).getDeviceId())) {
                                AppPreferencesUtils.removeKey(mContext, "cupId");
                            }
                            // The row is removed from the shared list, redrawn and written back;
                            // an empty list hides the view.
                            list.remove(deleteIndex);
                            adapter.notifyDataSetChanged();
                            BluetoothCupApplication.getInstance().setDevicelist(list);
                            if (list == null || list.size() == 0)
                                devicesList.setVisibility(View.GONE);
                            break;
                        case 7:
                            Toast.makeText(mContext, "删除失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                            break;
                        case -1000:
                            Toast.makeText(mContext, "保存失败，请重试", Toast.LENGTH_LONG).show();
                            break;
                        // msg.obj holds a Bundle whose BIZCODE selects the reply: 0x34 ends
                        // calibration with success and disconnects, 0x35 only disconnects.
                        case 2:
                            Bundle bundle = (Bundle) msg.obj;
                            Log.i("dev_trace", "0116--MyHandler 02 蓝牙业务成功--");
                            short bizcode = bundle.getShort("BIZCODE");
                            switch (bizcode) {
                                case 0x34:
                                    Log.i("dev_trace", "校准成功！");
                                    ToastUtils.showShort(mContext, "校准成功！");
                                    calibratingDialog.dismiss();
                                    if ((null != app.manager.cubicBLEDevice)) {
                                        app.manager.cubicBLEDevice.disconnectedDevice();
                                        Log.e("DetailedDestory", "解除OK！");
                                        app.manager.cubicBLEDevice = null;
                                    }
                                    break;
                                case 0x35:
                                    Log.i("dev_trace", "0116--MyHandler 02 --0035--删除数据成功--");
                                    if ((null != app.manager.cubicBLEDevice)) {
                                        app.manager.cubicBLEDevice.disconnectedDevice();
                                        Log.e("DetailedDestory", "解除OK！");
                                        app.manager.cubicBLEDevice = null;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        // Calibration failure closes the waiting dialog and drops the connection,
                        // the same cleanup as the 0x34 success case.
                        case 3:
                            Toast.makeText(mContext, "校准失败！，请重试！", Toast.LENGTH_SHORT)
                                    .show();
                            calibratingDialog.dismiss();
                            if ((null != app.manager.cubicBLEDevice)) {
                                app.manager.cubicBLEDevice.disconnectedDevice();
                                Log.e("DetailedDestory", "解除OK！");
                                app.manager.cubicBLEDevice = null;
                            }
                            break;
                        // Shows the ReLoginException that sendException put in msg.obj.
                        case 9000:
                            Toast.makeText(mContext, "异常" + (msg.obj), Toast.LENGTH_LONG)
                                    .show();
                            break;
                        case 9001:
                            ToastUtils.showShort(mContext, getString(R.string.network_instability));
                            break;
                        case 9002:
                            ToastUtils.showShort(mContext, getString(R.string.network_timeout));
                            break;
                        case 9003:
                            ToastUtils.showShort(mContext, getString(R.string.server_not_response));
                            break;
                        case 9004:
                            Toast.makeText(mContext, "业务失败", Toast.LENGTH_LONG).show();
                            break;

                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取水杯列表
     */
    class GetCupListThread extends Thread {

        /**
         * Takes no arguments; it reads userId, biz and mHandler from the enclosing activity.
         */
        public GetCupListThread() {
        }

        @Override
        public void run() {

            int result;
            try {
                // A result of 0 posts code 1 and any other value posts 5; both lead to initInfo.
                result = biz.getCupList(userId, "10003");
                if (result == 0) {
                    sendException(null, 1);
                } else {
                    sendException(null, 5);
                }
            } catch (NetworkException e1) {
                // Failures map to fixed codes: network 9001, timeout 9002, no server response
                // 9003, business 9004, re-login 9000, and JSON 5, which still rebuilds the list.
                LogUtils.e(mContext, e1.getMessage(), e1);
                // 网络不稳定
                mHandler.obtainMessage(9001).sendToTarget();
            } catch (NetworkTimeoutException e1) {
                LogUtils.e(mContext, e1.getMessage(), e1);
                // 网络连接超时
                mHandler.obtainMessage(9002).sendToTarget();
            } catch (ServerNotResponseException e1) {
                LogUtils.e(mContext, e1.getMessage(), e1);
                // 服务器无响应
                mHandler.obtainMessage(9003).sendToTarget();
            }
            // 捕捉业务异常
            catch (BusinessException e1) {
                LogUtils.e(mContext, e1.getMessage(), e1);
                sendException(e1, 9004);
            } catch (ReLoginException e) {
                e.printStackTrace();
                sendException(e, 9000);
            } catch (JSONException e) {
                e.printStackTrace();
                sendException(null, 5);
            }
        }
    }

    /**
     * 删除水杯
     */
    class UnBindThread extends Thread {
        /**
         * These fields shadow the activity's userId and keep the values captured when the delete
         * was confirmed.
         */
        private String deviceId, userId, houseId;

        public UnBindThread(String deviceId, String userId, String houseId) {
            this.deviceId = deviceId;
            this.userId = userId;
            this.houseId = houseId;
        }

        @Override
        public void run() {
            int result;
            try {
                // A result of 0 posts code 6 and removes the row; any other value posts 7 and only
                // shows a toast. Exceptions use the same codes as GetCupListThread.
                result = userBiz.UnUserBing(deviceId, userId, houseId, "10003");
                if (result == 0)
                    sendException(null, 6);
                else
                    sendException(null, 7);
            } catch (NetworkException e1) {
                LogUtils.e(mContext, e1.getMessage(), e1);
                // 网络不稳定
                mHandler.obtainMessage(9001).sendToTarget();
            } catch (NetworkTimeoutException e1) {
                LogUtils.e(mContext, e1.getMessage(), e1);
                // 网络连接超时
                mHandler.obtainMessage(9002).sendToTarget();
            } catch (ServerNotResponseException e1) {
                LogUtils.e(mContext, e1.getMessage(), e1);
                // 服务器无响应
                mHandler.obtainMessage(9003).sendToTarget();
            }
            // 捕捉业务异常
            catch (BusinessException e1) {
                LogUtils.e(mContext, e1.getMessage(), e1);
                sendException(e1, 9004);
            } catch (ReLoginException e) {
                e.printStackTrace();
                sendException(e, 9000);
            }
        }
    }

}
