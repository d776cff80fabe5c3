/*
 * Runs the home screen of a water-cup app: it draws a ring for one day's planned and actual
 * drinking, fills a scrolling day strip from the server, and syncs or calibrates a paired cup over
 * Bluetooth LE. Lifecycle callbacks read the logged-in user and the bound cup from preferences.
 * They then start worker threads for the drink list, the binding lookup, the log upload and the
 * update check. Every worker thread and the BLE device post integer codes to a single main-thread
 * handler, which updates the views and chains the next step. A sync runs as scan, match the saved
 * MAC, connect, wait for services, send a command, upload the returned bytes, tell the cup to
 * delete them, then disconnect. The BLE device object lives on the application-wide manager, so
 * this fragment clears it whenever a cycle ends or the view is destroyed.
 */
package com.calsalio.bluetoothcup.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.calsalio.app.model.DrinkModel;
import com.calsalio.app.model.UpdateModel;
import com.calsalio.baidupush.Utils;
import com.calsalio.ble.manager.AppManager;
import com.calsalio.ble.manager.BLEDevice;
import com.calsalio.ble.manager.CubicBLEDevice;
import com.calsalio.ble.manager.CupProtocol;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.adapter.GalleryAdapter;
import com.calsalio.bluetoothcup.application.BluetoothCupApplication;
import com.calsalio.bluetoothcup.biz.CupBiz;
import com.calsalio.bluetoothcup.biz.DataBiz;
import com.calsalio.bluetoothcup.biz.UserInfoBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.service.UpdateService;
import com.calsalio.bluetoothcup.ui.CheckHealthyActivity;
import com.calsalio.bluetoothcup.ui.SlidingActivity;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.FileUtils;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.utils.NetworkChecker;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.utils.TimeUtils;
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.widget.CustomProgressDialog;
import com.calsalio.bluetoothcup.widget.MyCycleView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * The fragment is its own click and touch listener, its own BLE scan listener and its own GATT
 * broadcast receiver, so each callback below runs against this one instance's fields.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener, AppManager.RFStarManageListener, BLEDevice.RFStarBLEBroadcastReceiver {
    /**
     * Application singleton; its manager field holds the shared scanner and the one cubicBLEDevice
     * that every method here creates, checks and nulls.
     */
    protected BluetoothCupApplication app = null;
    private TextView titleTv;
    private ImageView menuIv;
    private Context mContext;
    private ImageView circleIv;
    private Gallery gallery;
    private TextView dateTv;
    private TextView drinkAmountTv;
    private GalleryAdapter adapter;
    private LinearLayout mainLl;
    private ImageView refreshIv;
    protected CustomProgressDialog mShowDialog;
    private Resources mResources;
    private RelativeLayout loadingRe;
    private RelativeLayout circleRe;
    /**
     * Vertical positions from the last touch-down and touch-up in onTouch; their difference
     * decides between a swipe up and a pull down.
     */
    private float currentY;
    private float originalY;
    private View view;
    private DataBiz dataBiz;
    private CupBiz cupbiz;
    private UserInfoBiz userInfoBiz;
    private LinearLayout bodyLl;
    private ImageView toTopIv;
    /**
     * Created in onActivityCreated on the main thread, so every posted result is handled there;
     * threads started before that point would find it null.
     */
    private MyHandler mHandler;
    /**
     * Cup id, lower-case colon-separated MAC and display name, parsed from the "cupId" preference
     * in onResume and again on handler code 17.
     */
    private String cupName;
    private String cupId;
    private String regTime;
    private String currDate;
    /**
     * The scan callback compares each found device's address against this value; it stays null
     * until a cup preference is parsed.
     */
    private String mac;
    private String userId;
    /**
     * Second CupBiz and UserInfoBiz, used only by SendDrinkData and getBindThread; mCupBiz is
     * built in onResume, which runs after onActivityCreated has set mContext.
     */
    private CupBiz mCupBiz;
    private UserInfoBiz mUserInfoBiz;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        app = BluetoothCupApplication.getInstance();
        // Inflated with no parent, so the layout's root params are not applied against the
        // container.
        view = inflater.inflate(R.layout.main, null);
        mainLl = (LinearLayout) view.findViewById(R.id.mainLl);
        menuIv = (ImageView) view.findViewById(R.id.menuIv);
        refreshIv = (ImageView) view.findViewById(R.id.refreshIv);

        loadingRe = (RelativeLayout) view.findViewById(R.id.loadingRe);
        circleIv = (ImageView) view.findViewById(R.id.circleIv);
        circleRe = (RelativeLayout) view.findViewById(R.id.circleRe);
        titleTv = (TextView) view.findViewById(R.id.titleTv);
        gallery = (Gallery) view.findViewById(R.id.gallery);
        dateTv = (TextView) view.findViewById(R.id.dateTv);
        drinkAmountTv = (TextView) view.findViewById(R.id.drinkAmountTv);
        toTopIv = (ImageView) view.findViewById(R.id.toTopIv);
        bodyLl = (LinearLayout) view.findViewById(R.id.bodyLl);
        Log.i("cupdebug", "0125--PushManager.startWork--");
        Log.i("cupdebug", "0116--onCreateView--");

        return view;
    }

    /**
     * One calibration dialog, reused: startBlueBiz shows it and the handler or the stop-scan
     * callback dismisses it.
     */
    private AlertDialog dialog;

    /**
     * Builds and shows the dialog, then dismisses it right away, so the field is non-null before
     * any later dismiss() call. It needs mContext, so it must run after onActivityCreated sets
     * that field.
     */
    private void initDialog() {
        dialog = new AlertDialog.Builder(mContext).setMessage("正在校准水杯").show();
        dialog.dismiss();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the shared connection when the view goes away. Nulling it also makes a pending
        // delayed command in onReceive return without sending.
        if (app.manager.cubicBLEDevice != null) {
            app.manager.cubicBLEDevice.disconnectedDevice();
            Log.e("DetailedDestory", "解除OK！");
            app.manager.cubicBLEDevice = null;
        }
    }

    @Override
    @TargetApi(18)
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("cupdebug", "0116--onActivityCreated--");

        // mContext is first set here, not in onCreateView, so every helper that uses it (dialogs,
        // biz objects, preferences) must run after this point.
        mContext = getActivity();
        mHandler = new MyHandler(this);
        mResources = getResources();

        dataBiz = new DataBiz(mContext);
        cupbiz = new CupBiz(mContext);
        userInfoBiz = new UserInfoBiz(mContext);
        mUserInfoBiz = new UserInfoBiz(mContext);
        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        // Stored in a static field; startBlueBiz reads it to refuse a sync while Bluetooth is off.
        bleAdapter = bluetoothManager.getAdapter();
        menuIv.setOnClickListener(this);
        refreshIv.setOnClickListener(this);
        mainLl.setOnTouchListener(this);
        toTopIv.setOnClickListener(this);
        // Push registration is started only when a last-login user id is stored; an empty or
        // missing id skips it.
        userId = AppPreferencesUtils.getString(getActivity(), "last_login_user_id");
        if (!TextUtils.isEmpty(userId)) {
            PushManager.startWork(getActivity().getApplicationContext(), 0, Utils.getMetaValue(getActivity(), "api_key"));
        }
        // Draws a zero ring dated today, so the screen has content before the server list arrives.
        getCircle("0", "0", TimeUtils.getCurUtcDateString());
        getDataInfo();
        // The "ignore" button of the update dialog stores false here, which stops later update
        // checks from this method.
        boolean updateFlag = AppPreferencesUtils.getBoolean(mContext, "updateFlag");
        if (updateFlag) {
            if (NetworkChecker.isNetworkAvailable(getActivity())) {
                new UpdateThread().start();
            } else {
                ToastUtils.showShort(getActivity(), "当前网络不可用，请检查您的网络！");
            }
        }
        initDialog();
    }

    /**
     * The progress dialog is created once on first use and then reused; hideDialog is its only
     * counterpart and runs for every handler message.
     */
    protected void showDialog() {
        if (mShowDialog == null) {
            mShowDialog = CustomProgressDialog.createDialog(getActivity());
            mShowDialog.show();
        }
        mShowDialog.show();
    }

    protected void hideDialog() {
        if (mShowDialog != null && mShowDialog.isShowing()) {
            mShowDialog.dismiss();
        }
    }

    /**
     * 记录并上传日志数据
     * uid|operator_type|app_sign|ip|start_time|end_time|phone_info
     */

    private String fileName = "log.txt";

    /**
     * Builds one pipe-separated usage record in the order given in the comment above and writes it
     * to log.txt under SDcard_path. If the network is up, it reads the whole file and uploads it
     * on a thread. Only a result of 0 posts code 32, which deletes the file, so any other result
     * leaves it on disk.
     */
    private void getDataInfo() {
        String operator_type = "1";
        String app_sign = mContext.getPackageName();
        String ip = com.calsalio.bluetoothcup.utils.Utils.getLocalIpAddress();
        String start_time = TimeUtils.getCurUtcDateTimeString();
        String end_time = "";
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The device id from TelephonyManager is the last field of the record.
        String sign = tm.getDeviceId();
        // TextUtils.isEmpty is also true for null, so a null IP is written as an empty field
        // instead of the text "null".
        if (TextUtils.isEmpty(ip)) {
            ip = "";
        }
        String logDataStr = userId + "|" + operator_type + "|" + app_sign + "|" + ip + "|" + start_time + "|" + end_time + "|" + sign;
        FileUtils.writeTxtToFile(logDataStr, SDcard_path, fileName);
        if (NetworkHelper.isNetworkAvailable(mContext)) {
            File file = new File(SDcard_path + fileName);
            if (file.exists()) {
                String contentStr = FileUtils.ReadTxtFile(file.getPath());
                // The file text is turned back into bytes with the platform default charset and
                // uploaded as a stream.
                InputStream inputStream = new ByteArrayInputStream(contentStr.getBytes());
                if (NetworkHelper.isNetworkAvailable(mContext)) {
                    new UploadDataThread(inputStream).start();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("cupdebug", "0116--onResume--");

        // Built lazily because the worker threads use it and onResume is the first point after
        // mContext exists that runs on every return.
        if (mCupBiz == null) {
            mCupBiz = new CupBiz(mContext);
        }
        // The preference holds three comma-separated parts: id, a 12-character MAC with no
        // separators, and name. For "7,A1B2C3D4E5F6,MyCup" this gives mac "a1:b2:c3:d4:e5:f6" and
        // the title "MyCup".
        String info = AppPreferencesUtils.getString(mContext, "cupId");
        if (!TextUtils.isEmpty(info)) {
            String[] infoParts = info.split(",");
            cupId = infoParts[0];
            // Lower-cased because the scan callback lower-cases the device address before it
            // compares.
            mac = infoParts[1].toLowerCase();
            mac = mac.substring(0, 2) + ":" + mac.substring(2, 4) + ":"
                    + mac.substring(4, 6) + ":" + mac.substring(6, 8) + ":"
                    + mac.substring(8, 10) + ":" + mac.substring(10, 12);
            cupName = infoParts[2];
            titleTv.setText(cupName);
        } else {
            titleTv.setText("酷玩水杯");
        }
        Log.i("cupdebug", "0205 home2--info--" + info + "--userId--" + userId);
        // Read again on every resume so a login or logout made elsewhere takes effect; the log
        // line above still shows the previous value.
        userId = AppPreferencesUtils.getString(getActivity(), "last_login_user_id");
        if (!TextUtils.isEmpty(userId)) {
            gallery.setVisibility(View.VISIBLE);
            if (NetworkHelper.isNetworkAvailable(mContext)) {
                regTime = AppPreferencesUtils.getString(mContext,
                        "regTime");
                currDate = TimeUtils.getCurUtcDateString();
                TimeUtils.getNextDate(currDate);
                // The request range runs from the stored registration day up to the day after
                // today; combineDrinkArr later walks the same range.
                new GetInfoListThread(userId, regTime, TimeUtils
                        .getNextDate(currDate)).start();
            } else {
                ToastUtils.showShort(getActivity(),
                        "网络连接不可用，请查看您的网络！");
            }
        } else {
            ToastUtils.showShort(getActivity(), "亲，您还没有登录哦！");
            // With no user the strip is hidden and the ring reset to zero for today.
            gallery.setVisibility(View.GONE);
            getCircle("0", "0", TimeUtils.getCurUtcDateString());
        }
        // Hands the GATT broadcasts back to this fragment when it returns while a device is still
        // attached.
        if (app.manager.cubicBLEDevice != null) {
            app.manager.cubicBLEDevice
                    .setBLEBroadcastDelegate(this);
        }

    }


    @Override
    public void onClick(View v) {
        // blueBizType records which BLE job the next services-discovered event should run: 1 means
        // sync, 2 means calibrate.
        switch (v.getId()) {
            case R.id.menuIv:
                ((SlidingActivity) getActivity()).toggle();
                break;
            case R.id.refreshIv:
                blueBizType = 1;
                startBlueBiz();
                break;
            case R.id.toTopIv:
                Intent intent = new Intent(getActivity(),
                        CheckHealthyActivity.class);
                startActivity(intent);
                getActivity()
                        .overridePendingTransition(R.anim.push_up_in,
                                R.anim.push_up_out);
                break;
            case R.id.corrent_cup:
                blueBizType = 2;
                startBlueBiz();
                break;
        }
    }

    /**
     * Needs Bluetooth on and a logged-in user. It registers this fragment as the only scan
     * listener and tears down any previous connection so a fresh one is made for the MAC.
     * Resetting mBluetoothDevice lets RFstarBLEManageStopScan tell whether this scan found the
     * cup.
     */
    private void startBlueBiz() {
        if (bleAdapter.isEnabled()) {
            app.manager.clearListener();
            app.manager.setRFstarBLEManagerListener(this);
            if (app.manager.cubicBLEDevice != null) {
                app.manager.cubicBLEDevice.disconnectedDevice();
                app.manager.cubicBLEDevice = null;
            }
            mBluetoothDevice = null;
            if (!TextUtils.isEmpty(userId)) {
                if (blueBizType == 1) {
                    // The sync path spins the ring and the refresh icon until the handler or the
                    // stop-scan callback clears them; calibration shows the dialog instead.
                    Animation rota_animal = AnimationUtils.loadAnimation(
                            getActivity(), R.anim.rota_animal);
                    // 使用ImageView显示动画

                    LinearInterpolator lir = new LinearInterpolator();
                    rota_animal.setInterpolator(lir);
                    circleIv.startAnimation(rota_animal);
                    refreshIv.startAnimation(rota_animal);
                    scanBlue();
                    // onReceive sends the command only when this flag is set, and clears it, so
                    // one button press gives at most one command.
                    isSyncPressed = true;
                } else if (blueBizType == 2) {
                    isSyncPressed = true;
                    dialog.show();
                    scanBlue();
                }
            } else {
                ToastUtils.showShort(getActivity(), "亲，您还没有登录哦！");
            }
        } else {
            ToastUtils.showShort(getActivity(), "亲，同步数据前，请先打开您的蓝牙！");
        }
    }


    /**
     * Detects quick vertical swipes on the main layout: more than 150 px within 500 ms. For
     * example, a press at y=600 and a release at y=400 after 300 ms gives num=-200, which opens
     * the health screen; a drag of +200 in that time starts a refresh instead.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                originalY = event.getY();
                // uptimeMillis is used because it does not jump when the wall clock changes, so
                // the 500 ms window stays true.
                TouchDownTime = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                currentY = event.getY();
                float num = currentY - originalY;
                if ((num < 0) && num < -150f && (SystemClock.uptimeMillis() - TouchDownTime) < 500) {
                    // 手指上滑
                    Intent intent = new Intent(getActivity(),
                            CheckHealthyActivity.class);
                    startActivity(intent);
                    getActivity()
                            .overridePendingTransition(R.anim.push_up_in,
                                    R.anim.push_up_out);

                } else if ((num > 0) && num > 150f && (SystemClock.uptimeMillis() - TouchDownTime) < 500) {
                    // A pull-down with no stored user does nothing, and shows no toast either.
                    userId = AppPreferencesUtils.getString(getActivity(), "last_login_user_id");
                    if (!TextUtils.isEmpty(userId)) {
                        if (NetworkChecker.isNetworkAvailable(getActivity())) {
                            // Shows the loading panel that refreshAnimation later slides away when
                            // the result or error comes back.
                            loadingRe.setVisibility(View.VISIBLE);
                            Animation circle_animal = AnimationUtils.loadAnimation(
                                    getActivity(), R.anim.circle_animal);
                            // 使用ImageView显示动画

                            LinearInterpolator lir = new LinearInterpolator();
                            circle_animal.setInterpolator(lir);
                            circleIv.startAnimation(circle_animal);
                            circle_animal
                                    .setAnimationListener(new Animation.AnimationListener() {

                                        @Override
                                        public void onAnimationStart(
                                                Animation arg0) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(
                                                Animation arg0) {
                                        }

                                        // The list request starts only when the circle animation
                                        // ends, so the panel animates before any reply can hide
                                        // it.
                                        @Override
                                        public void onAnimationEnd(
                                                Animation arg0) {
                                            regTime = AppPreferencesUtils
                                                    .getString(mContext, "regTime");
                                            currDate = TimeUtils
                                                    .getCurUtcDateString();
                                            TimeUtils.getNextDate(currDate);
                                            new GetInfoListThread(userId,
                                                    regTime, TimeUtils
                                                    .getNextDate(currDate))
                                                    .start();
                                        }
                                    });
                        } else {
                            ToastUtils.showShort(getActivity(),
                                    "当前网络不可用，请检查您的网络！");
                        }
                    }
                }
                break;
        }
        // Returning true for every event keeps this listener in the gesture; without consuming
        // ACTION_DOWN, no ACTION_UP would arrive.
        return true;
    }

    /**
     * Runs only while the loading panel is on screen. It slides the panel 80 px up and hides it,
     * and slides the body in from 80 px below. Handler success and error codes call it, so a
     * pull-down refresh always collapses. Any exception just clears both animations.
     */
    private void refreshAnimation() {
        try {
            if (loadingRe.isShown()) {
                Animation scaleAnimation = new TranslateAnimation(0, 0, 0, -80);
                scaleAnimation.setDuration(500);
                loadingRe.startAnimation(scaleAnimation);
                loadingRe.setVisibility(View.GONE);
                Animation scaleAnimation1 = new TranslateAnimation(0, 0, 80, 0);
                scaleAnimation1.setDuration(500);
                bodyLl.startAnimation(scaleAnimation1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            loadingRe.clearAnimation();
            bodyLl.clearAnimation();
        }
    }

    /**
     * 发送异常信息
     */
    private void sendException(Exception e, int what) {
        // Posts any result code, not only errors: codes 5, 6, 7, 17 and 32 are sent with a null
        // obj, while 9004 carries the exception for its message.
        Message msg = Message.obtain();
        msg.obj = e;
        msg.what = what;
        mHandler.sendMessage(msg);
    }

    /**
     * Fetches the drink list off the main thread and reports through mHandler: code 1 with the
     * list, 9001 to 9003 for transport failures.
     */
    class GetInfoListThread extends Thread {
        private String userId;
        private String regTime;
        private String currDate;

        public GetInfoListThread(String userId, String regTime, String currDate) {
            this.userId = userId;
            this.regTime = regTime;
            this.currDate = currDate;
        }

        @Override
        public void run() {
            try {
                // A null list or a malformed reply is reported as code 5; a relogin error goes as
                // 9004 with its message.
                List<DrinkModel> list = cupbiz.getListInfo(userId, regTime,
                        currDate, "10003");
                if (list != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                } else {
                    sendException(null, 5);
                }
            } catch (NetworkException e) {
                // Transport failures map to fixed codes whose texts come from string resources in
                // the handler.
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(9001).sendToTarget();
            } catch (NetworkTimeoutException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(9002).sendToTarget();
            } catch (ServerNotResponseException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(9003).sendToTarget();
            } catch (BusinessException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                sendException(e, 9004);
            } catch (ReLoginException e) {
                e.printStackTrace();
                sendException(e, 9004);
            } catch (JSONException e) {
                e.printStackTrace();
                sendException(null, 5);
            }
        }
    }

    /**
     * Holds the fragment weakly, so a queued message cannot keep a dead fragment alive. Being an
     * inner class, it still reads the outer fields directly.
     */
    class MyHandler extends Handler {
        private WeakReference<HomeFragment> mActivity;

        public MyHandler(HomeFragment activity) {
            mActivity = new WeakReference<HomeFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                HomeFragment activity = mActivity.get();
                if (activity != null) {
                    // Every message, success or failure, first hides the progress dialog.
                    activity.hideDialog();
                    switch (msg.what) {
                        // Drink list loaded: fill the missing days, select the last entry (today),
                        // draw its ring, build the day strip, then start the binding lookup.
                        case 1:
                            refreshAnimation();
                            List<DrinkModel> list = (List<DrinkModel>) msg.obj;
                            final ArrayList<DrinkModel> mylist = combineDrinkArr(list);
                            System.out.println("mylist------------?>" + mylist);
                            // Clears the server list after combining; mylist keeps its own
                            // references to the same DrinkModel objects, so the entries survive.
                            list.clear();
                            // An empty result throws here, and the outer catch still collapses the
                            // loading panel.
                            mylist.get(mylist.size() - 1).setSelectedStatus(true);

                            final String PlanDrinkAmount = mylist.get(
                                    mylist.size() - 1).getPlanDrinkAmount();
                            String drinkAmount = mylist.get(mylist.size() - 1)
                                    .getDrinkAmount();
                            getCircle(PlanDrinkAmount, drinkAmount,
                                    TimeUtils.getCurUtcDateString());

                            adapter = new GalleryAdapter(mContext, mylist);
                            gallery.setAdapter(adapter);
                            gallery.setSelection(mylist.size() - 1);
                            // With fling callbacks off, onItemSelected fires once where the strip
                            // settles, not for each item it passes.
                            gallery.setCallbackDuringFling(false);
                            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent,
                                                           View view, int position, long id) {
                                    // Redraws the ring for the chosen day and marks only that
                                    // entry selected, so the adapter highlights one cell after
                                    // notifyDataSetChanged.
                                    String date = mylist.get(position).getDrinkTime();
                                    String PlanDrinkAmount = mylist.get(position)
                                            .getPlanDrinkAmount();

                                    String drinkAmount = mylist.get(position)
                                            .getDrinkAmount();

                                    getCircle(PlanDrinkAmount, drinkAmount, date);
                                    for (int i = 0; i < mylist.size(); i++) {
                                        if (position == i) {
                                            mylist.get(i).setSelectedStatus(true);
                                        } else {
                                            mylist.get(i).setSelectedStatus(false);
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onNothingSelected(
                                        AdapterView<?> parent) {

                                }
                            });
                            Log.i("cupdebug", "0116--MyHandler 01 服务器获取数据成功--");
                            if (NetworkHelper.isNetworkAvailable(mContext)) {
                                // Binding lookup result arrives as code 17 (success) or 4
                                // (failure).
                                new getBindThread().start();
                            } else {
                                ToastUtils.showShort(getActivity(), "网络连接不可用，请查看您的网络！");
                            }
                            break;
                        case 2:
                            // Bundle from the BLE device, which gets this handler through
                            // setSourceHandler in the scan callback; BIZCODE names the finished
                            // command.
                            Bundle bundle = (Bundle) msg.obj;
                            Log.i("cupdebug", "0116--MyHandler 02 蓝牙业务成功--");
                            ToastUtils.showShort(getActivity(), "蓝牙业务成功！");
                            switch (bundle.getShort("BIZCODE")) {
                                // 数据同步
                                case 0x31:
                                    Log.i("cupdebug", "0116--MyHandler 02 --0031--数据同步成功--");
                                    // Bytes read from the cup; when present they go to the server,
                                    // and SendDrinkData answers with code 6 or 7 to pick the
                                    // delete command.
                                    byte[] recData = bundle.getByteArray("dataKey");
                                    if (recData != null) {
                                        Log.i("cupdebug", "0116--MyHandler 02 --0031--发送数据到后台--");
                                        new SendDrinkData(recData).start();
                                    } else {
                                        Log.i("cupdebug", "0116--MyHandler 02 --11111111111111111111111111");
                                        Toast.makeText(mContext, "没有新的饮水数据，你无须同步数据！", Toast.LENGTH_SHORT).show();

                                        // With nothing to upload the sync ends here: the spinner
                                        // stops and the shared device is released.
                                        refreshIv.clearAnimation();
                                        if (app.manager.cubicBLEDevice != null) {
                                            app.manager.cubicBLEDevice
                                                    .disconnectedDevice();
                                            Log.e("DetailedDestory", "解除OK！");
                                            app.manager.cubicBLEDevice = null;
                                        }
                                    }
                                    break;
                                // 删除数据
                                case 0x35:
                                    Log.i("cupdebug", "0116--MyHandler 02 --0035--删除数据成功--");
                                    // The delete step ends a sync cycle, so the spinner stops and
                                    // the connection is released for the next scan.
                                    refreshIv.clearAnimation();
                                    if (app.manager.cubicBLEDevice != null) {
                                        app.manager.cubicBLEDevice
                                                .disconnectedDevice();
                                        Log.e("DetailedDestory", "解除OK！");
                                        app.manager.cubicBLEDevice = null;
                                    }
                                    break;
                                // 校准水杯
                                case 0x34:
                                    Log.i("cupdebug", "校准成功！");
                                    ToastUtils.showShort(getActivity(), "蓝牙业务成功！");
                                    // Calibration finished: dismiss the dialog opened in
                                    // startBlueBiz and release the device.
                                    dialog.dismiss();
                                    if (app.manager.cubicBLEDevice != null) {
                                        app.manager.cubicBLEDevice
                                                .disconnectedDevice();
                                        Log.e("DetailedDestory", "解除OK！");
                                        app.manager.cubicBLEDevice = null;
                                    }

                                    break;

                            }
                            break;
                        // BLE failure for either job: stop the spinner, close the calibration
                        // dialog and release the device, so the next press starts clean.
                        case 3:
                            Toast.makeText(mContext, "蓝牙业务失败，请重试！", Toast.LENGTH_SHORT)
                                    .show();
                            refreshIv.clearAnimation();
                            dialog.dismiss();
                            if (app.manager.cubicBLEDevice != null) {
                                app.manager.cubicBLEDevice
                                        .disconnectedDevice();
                                Log.e("DetailedDestory", "解除OK！");
                                app.manager.cubicBLEDevice = null;
                            }
                            break;
                        case 4:
                            Log.i("cupdebug", "0116--MyHandler 04 获取设备绑定关系失败，请稍后重试--");
                            Toast.makeText(getActivity(),
                                    "获取设备绑定关系失败，请稍后重试!", Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case 5:
                            Log.i("cupdebug", "0116--MyHandler 05 请求数据失败，请稍后重试--");
                            Toast.makeText(getActivity(),
                                    "请求数据失败，请稍后重试!", Toast.LENGTH_SHORT)
                                    .show();
                            refreshAnimation();
                            break;
                        case 6:
                            Log.i("cupdebug", "0116--MyHandler 06  饮水数据上传成功  发送删除数据指令--");
                            // Re-enables notifications before the delete command; flag 0x01
                            // follows a successful upload.
                            app.manager.cubicBLEDevice.setNotification(
                                    "ffe0", "ffe4", true);
                            app.manager.cubicBLEDevice
                                    .sendData(new CupProtocol.DeleteData((byte) 0x01));
                            break;
                        case 7:
                            Log.i("cupdebug", "0116--MyHandler 07饮水数据上传失败--");
                            // After a failed upload the same command is sent with flag 0x00.
                            app.manager.cubicBLEDevice.setNotification(
                                    "ffe0", "ffe4", true);
                            app.manager.cubicBLEDevice
                                    .sendData(new CupProtocol.DeleteData((byte) 0x00));
                            break;
                        case 17:
                            // Re-parses the same preference as onResume, so the title and MAC
                            // match what it holds after the binding requests.
                            String info = AppPreferencesUtils.getString(mContext, "cupId");
                            if (!TextUtils.isEmpty(info)) {
                                String[] infoParts = info.split(",");
                                cupId = infoParts[0];
                                mac = infoParts[1].toLowerCase();
                                mac = mac.substring(0, 2) + ":" + mac.substring(2, 4) + ":"
                                        + mac.substring(4, 6) + ":" + mac.substring(6, 8) + ":"
                                        + mac.substring(8, 10) + ":" + mac.substring(10, 12);
                                cupName = infoParts[2];
                                titleTv.setText(cupName);
                            } else {
                                titleTv.setText("酷玩水杯");
                            }
                            break;
                        case 16:
                            try {
                                // Shows the update dialog only when the server's version number is
                                // higher than the installed versionCode. For example, installed 5
                                // and remote "7" prompts; a non-numeric remote value throws and is
                                // only logged.
                                UpdateModel model = (UpdateModel) msg.obj;
                                PackageManager packageManager = mContext.getPackageManager();
                                PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                                int versionCode = packInfo.versionCode;
                                int remoteAppVersion = Integer.valueOf(model.getAppMainVersion());
                                String url = model.getLinkUrl();
                                if (versionCode < remoteAppVersion) {
                                    showUpdataDialog(url);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 32:
                            // Upload of the usage log returned 0, so the local file is removed.
                            File file = new File(SDcard_path + fileName);
                            if (file.exists()) {
                                file.delete();
                            }
                            break;
                        case 9000:
                            // Shows the text of whatever obj holds and collapses the loading
                            // panel.
                            ToastUtils.showShort(getActivity(), msg.obj.toString());
                            refreshAnimation();
                            break;

                        case 9001:
                            ToastUtils.showShort(getActivity(), getString(R.string.network_instability));
                            refreshAnimation();
                            break;

                        case 9002:
                            ToastUtils.showShort(getActivity(), getString(R.string.network_timeout));
                            refreshAnimation();
                            break;

                        case 9003:
                            ToastUtils.showShort(getActivity(), getString(R.string.server_not_response));
                            refreshAnimation();
                            break;

                        case 9004:
                            // 请求出现错误
                            Exception e = (Exception) msg.obj;
                            // Shows the message of the exception carried in obj.
                            ToastUtils.showShort(getActivity(), e.getMessage());
                            refreshAnimation();
                            break;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                HomeFragment.this.refreshAnimation();
            }
        }
    }

    /**
     * Base folder on external storage, with a trailing slash so fileName can be appended directly.
     */
    private static final String SDcard_path = Environment.getExternalStorageDirectory() + "/bluetoothCup/";

    /**
     * Uploads the usage log and posts 32 only on result 0; every exception is only logged, so the
     * file stays for the next attempt.
     */
    class UploadDataThread extends Thread {
        private InputStream inputStream;

        public UploadDataThread(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        @Override
        public void run() {
            try {
                int responseCode = dataBiz.uploadData(inputStream, "10003");
                if (responseCode == 0) {
                    sendException(null, 32);
                }
            } catch (ReLoginException e) {
                e.printStackTrace();
            } catch (NetworkException e) {
                e.printStackTrace();
            } catch (NetworkTimeoutException e) {
                e.printStackTrace();
            } catch (BusinessException e) {
                e.printStackTrace();
            } catch (ServerNotResponseException e) {
                e.printStackTrace();
            }
        }
    }

    // 发送同步数据
    class SendDrinkData extends Thread {

        /**
         * Raw bytes read from the cup in the code 0x31 reply, passed unchanged to the server.
         */
        private byte[] sData;

        public SendDrinkData(byte[] data) {
            this.sData = data;
        }

        @Override
        public void run() {
            try {
                // The time zone is sent as a string. Result code 0 posts 6; any other result or a
                // failed request posts 7, so the cup keeps its data.
                int responseCode = mCupBiz.syncDrinkData(userId, cupId,
                        TimeUtils.getTimeZone() + "", sData, "10003");
                if (responseCode == 0) {
                    sendException(null, 6);
                } else {
                    sendException(null, 7);
                }
            } catch (BusinessException e) {
                e.printStackTrace();
                sendException(null, 7);
            } catch (NetworkException e) {
                e.printStackTrace();
                sendException(null, 7);
            } catch (NetworkTimeoutException e) {
                e.printStackTrace();
                sendException(null, 7);
            } catch (ServerNotResponseException e) {
                e.printStackTrace();
                sendException(null, 7);
            } catch (ReLoginException e) {
                e.printStackTrace();
                sendException(null, 7);
            }
        }
    }

    // 获取设备绑定关系
    class getBindThread extends Thread {

        /**
         * Two steps in order: the user's binding, then the cup list, both for the last-login user.
         * Only a 0 from both posts 17; a non-zero from either posts 4. Relogin and JSON errors are
         * only logged, so no message reaches the handler.
         */
        @Override
        public void run() {
            try {
                int responseCode = mUserInfoBiz.getUserBing(AppPreferencesUtils
                        .getLastLoginUserId(mContext), "10003");
                if (responseCode == 0) {
                    int responseCode1 = mCupBiz.getCupList(AppPreferencesUtils
                            .getLastLoginUserId(mContext), "10003");
                    if (responseCode1 == 0) {
                        sendException(null, 17);
                    } else {
                        sendException(null, 4);
                    }
                } else {
                    sendException(null, 4);
                }
            } catch (NetworkException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(9001)
                        .sendToTarget();
            } catch (NetworkTimeoutException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(9002)
                        .sendToTarget();
            } catch (ServerNotResponseException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(9003).sendToTarget();
            } catch (BusinessException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                sendException(e, 9004);
            } catch (ReLoginException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 实现圆圈比例
    public void getCircle(String PlanDrinkAmount, String drinkAmount,
                          String date) {
        // Each call removes the old ring and adds a new MyCycleView centred in circleRe, so
        // exactly one ring is shown. The amount strings go to setDrawPercent unparsed.
        dateTv.setText(date);
        drinkAmountTv.setText("您今日饮水量" + drinkAmount + "ml");
        circleRe.removeAllViews();
        MyCycleView mCycleView = new MyCycleView(getActivity());
        // 设置Layout的参数
        RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCycleView.setLayoutParams(tvlp);
        circleRe.addView(mCycleView);
        mCycleView.setDrawable(getResources().getDrawable(R.drawable.ring_selected));
        mCycleView.setbackgroundDrawable(getResources().getDrawable(R.drawable.ring_unselected));
        mCycleView.setDrawPercent(PlanDrinkAmount, drinkAmount);

    }

    /**
     * Set by startBlueBiz and cleared by the first services-discovered event, so only that event
     * sends a command.
     */
    private boolean isSyncPressed = false;
    /**
     * 0 means no job, 1 sync, 2 calibrate; it is reset to 0 once the command is sent.
     */
    private int blueBizType = 0;
    public static BluetoothAdapter bleAdapter = null;
    /**
     * Stays null until the scan callback matches the saved MAC; the stop-scan callback reads it to
     * decide whether to report "not found".
     */
    private BluetoothDevice mBluetoothDevice;
    public boolean isConnected = false;
    private long TouchDownTime;

    /**
     * Tracks connection state, then, on services discovered with a pending press, waits 2000 ms on
     * the main thread before enabling notifications and sending the sync or calibrate command.
     */
    @Override
    public void onReceive(Context context, Intent intent, String address,
                          String uuid) {
        final String action = intent.getAction();
        connectedOrDis(action);
        if ("com.rfstar.kevin.service.ACTION_GATT_CONNECTED".equals(action)) {
            Log.d("_TAG", "连接成功");
            Log.i("cupdebug", "0116--onReceive 连接成功--");
        } else if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED".equals(action)) {
            Log.i("cupdebug", "0116--onReceive 连接失败--");
            Log.d("_TAG", "连接失败");
        } else if ("com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED"
                .equals(action)) {
            Log.i("cupdebug", "0116--onReceive 服务建立初始化成功--");

            if (isSyncPressed) {
                isSyncPressed = false;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The device is gone if the view was destroyed or a new scan began
                        // within the two seconds.
                        if (app.manager.cubicBLEDevice == null) {
                            return;
                        }
                        app.manager.cubicBLEDevice.setNotification(
                                "ffe0", "ffe4", true);
                        // Picks the command from the job recorded at click time; type 0 sends
                        // nothing beyond the notification setup.
                        if (blueBizType == 1) {
                            app.manager.cubicBLEDevice
                                    .sendData(new CupProtocol.SyncData());
                        } else if (blueBizType == 2) {
                            app.manager.cubicBLEDevice.sendData(new CupProtocol.CorrectCup());
                        }
                        blueBizType = 0;//清除业务类型
                    }
                }, 2000L);
            }
        }
    }

    /**
     * Accepts a scanned device only if its name starts with "het-" and is longer than 10
     * characters, its last two dash-separated parts are "20" and "1", and its address matches mac.
     * For example, "het-ab-20-1" has 11 characters and splits into [het, ab, 20, 1], so it passes
     * the name checks. Names shorter than four characters or null throw, and the catch skips them.
     */
    @Override
    public void RFstarBLEManageListener(BluetoothDevice device, int rssi,
                                        byte[] scanRecord) {
        Log.d("_TAG", "scanrecord : " + device.getName());
        Log.i("cupdebug", "0116--RFstarBLEManageListener--device.getName()--"
                + device.getName());
        try {
            if (device.getName().substring(0, 4).equals("het-")) {
                if (device.getName().length() > 10) {
                    if (device != null) {
                        String[] s = device.getName().split("-");
                        if (s[s.length - 2].equals("20")) {
                            if (s[s.length - 1].equals("1")) {
                                if (device.getAddress().toLowerCase()
                                        .equals(mac)) {
                                    Log.i("cupdebug", "0116--RFstarBLEManageListener--搜索到了要找的设备--");
                                    // Assigned before the scan is stopped, so the stop-scan
                                    // callback already sees a found device and shows no "not
                                    // found" toast.
                                    mBluetoothDevice = device;
                                    app.manager.stopScanBluetoothDevice();
                                    app.manager.bluetoothDevice = mBluetoothDevice;
                                    // The new device is stored on the shared manager, where
                                    // onReceive, the handler and onDestroyView all reach it.
                                    app.manager.cubicBLEDevice = new CubicBLEDevice(
                                            app.getApplicationContext(),
                                            mBluetoothDevice);
                                    app.manager.cubicBLEDevice
                                            .setBLEBroadcastDelegate(HomeFragment.this);
                                    // Routes the device's command results to MyHandler, where they
                                    // arrive as codes 2 and 3.
                                    app.manager.cubicBLEDevice.setSourceHandler(mHandler);
                                }
                            }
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
        Log.i("cupdebug", "0116--RFstarBLEManageStartScan--");
    }

    /**
     * If the scan ended without a match, it stops the spinner, closes the calibration dialog and
     * tells the user.
     */
    @Override
    public void RFstarBLEManageStopScan() {
        Log.i("cupdebug", "0116--RFstarBLEManageStopScan--");
        if (mBluetoothDevice == null) {
            refreshIv.clearAnimation();
            dialog.dismiss();
            Toast.makeText(mContext, "未搜索到指定设备", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the manager's scan; results arrive at RFstarBLEManageListener and the end at
     * RFstarBLEManageStopScan.
     */
    private void scanBlue() {
        app.manager.startScanBluetoothDevice();
        app.manager.isEnabled(mContext);
    }

    /**
     * Keeps isConnected in step with the GATT connect and disconnect broadcasts; other actions
     * leave it as it is.
     */
    protected void connectedOrDis(String action) {
        if ("com.rfstar.kevin.service.ACTION_GATT_CONNECTED".equals(action)) {
            Log.d("_TAG", " base连接完成");
            isConnected = true;
        } else if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED".equals(action)) {
            Log.d("_TAG", "base连接断开");
            isConnected = false;
        }
    }

    /**
     * Builds one entry per day, from regTime up to today, in date order. Server entries are keyed
     * by drinkTime, so a later duplicate replaces an earlier one. For days D1 to D3 with server
     * data for D1 (plan "2000") and D3, it returns D1, then a made-up D2 with plan "2000" and
     * amount "0", then D3. It reads the regTime and currDate fields, so they must already be set
     * for the request being shown.
     */
    public ArrayList<DrinkModel> combineDrinkArr(List<DrinkModel> sourceData) {
        ArrayList<DrinkModel> dataArr = new ArrayList<DrinkModel>();

        String temp = regTime;
        HashMap<String, DrinkModel> map = new HashMap<String, DrinkModel>();
        for (int i = 0; i < sourceData.size(); i++) {
            map.put(sourceData.get(i).getDrinkTime(), sourceData.get(i));
        }

        String planDrink = "0";
        boolean quit = false;
        while (!quit) {
            // Stops once the walk reaches the day after today, after today's server entry has been
            // added.
            if (TimeUtils.getNextDate(currDate).equals(temp)) {
                quit = true;
            } else {
                if (map.keySet().contains(temp)) {
                    dataArr.add(map.get(temp));
                    // Carries the latest plan amount forward, so made-up days use the plan of the
                    // last real day before them (or "0" before any).
                    if (!planDrink.equals(map.get(temp).getPlanDrinkAmount())) {
                        planDrink = map.get(temp).getPlanDrinkAmount();
                    }
                } else {
                    DrinkModel dm = new DrinkModel(userId, temp, planDrink, "0", "0", "0", false);
                    dataArr.add(dm);
                    // If today had no server entry, the made-up entry for today ends the walk at
                    // once.
                    if (currDate.equals(temp)) {
                        quit = true;
                    }
                }
                temp = TimeUtils.getNextDate(temp);
            }
        }
        return dataArr;
    }

    /**
     * Fetches update info and posts 16 with the model; a null model or any exception posts
     * nothing.
     */
    class UpdateThread extends Thread {
        @Override
        public void run() {
            try {
                UpdateModel model = userInfoBiz.checkUpdate();
                if (model != null) {
                    Message msg = new Message();
                    msg.what = 16;
                    msg.obj = model;
                    mHandler.sendMessage(msg);
                }
            } catch (BusinessException e) {
                e.printStackTrace();
            } catch (NetworkException e) {
                e.printStackTrace();
            } catch (NetworkTimeoutException e) {
                e.printStackTrace();
            } catch (ServerNotResponseException e) {
                e.printStackTrace();
            } catch (ReLoginException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 显示升级对话框
    protected void showUpdataDialog(final String url) {
        // The confirm button starts UpdateService with the download url, but only while external
        // storage is mounted; otherwise it shows a toast.
        AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
        builer.setTitle("提示");
        builer.setMessage("有新的版本，您要升级吗？");
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(getActivity(), UpdateService.class);
                    intent.putExtra("url", url);
                    getActivity().startService(intent);
                } else {
                    Toast.makeText(getActivity(), "存储卡不可用，请插入SD卡", Toast.LENGTH_LONG).show();
                }
            }
        });
        builer.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppPreferencesUtils.putBoolean(mContext, "updateFlag", false); //忽略后不在检查版本更新
            }
        });
        // This local dialog shadows the calibration dialog field only inside this method; that
        // field is left untouched.
        AlertDialog dialog = builer.create();
        dialog.show();
    }
}
