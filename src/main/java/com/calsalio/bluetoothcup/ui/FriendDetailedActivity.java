/*
 * Shows one friend's drinking summary for the current day and lets the user remind, compare (PK)
 * with, rename or delete that friend. Each network action runs on its own worker thread that calls
 * CupBiz and posts exactly one message with an integer code to MyHandler from each of its caught
 * outcomes. MyHandler runs on the main thread, dismisses the progress dialog and updates views,
 * shows toasts or opens the next screen. Two fragments in a ViewPager hold the reminder list and
 * the PK history, and tab clicks and page swipes keep the tab styling in step. onCreate must build
 * the views before reading the Intent, because the parameter step writes into those views and the
 * page list.
 */
package com.calsalio.bluetoothcup.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonParseException;
import com.calsalio.app.model.FriendDetailBean;
import com.calsalio.app.model.Friends;
import com.calsalio.app.model.TestDrinkModel;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.adapter.HomeFragmentAdapter;
import com.calsalio.bluetoothcup.biz.CupBiz;
import com.calsalio.bluetoothcup.customerdialog.DialogItem;
import com.calsalio.bluetoothcup.customerdialog.PhotoTools;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.fragment.DrinkNotificationFragment;
import com.calsalio.bluetoothcup.fragment.FriendsFragment;
import com.calsalio.bluetoothcup.fragment.PKHistoryFragment;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.utils.TimeUtils;
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.widget.CircleRemoteImageView;
import com.calsalio.bluetoothcup.widget.GaosiPhoto;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

/**
 * Suppresses the lint warning for the SimpleDateFormat built without a Locale in initParams.
 */
@SuppressLint("SimpleDateFormat")
public class FriendDetailedActivity extends BaseActivity implements
        View.OnClickListener {

    private String url = "https://api.cup.example/cup/cup/drinking/day/friend";
    private CircleRemoteImageView friendPhotoIv;
    private TextView nickNameTv, drinkNumberTv, notificationTv, PKTv,
            drinkTimes, sorceTv;
    private RelativeLayout remindRe, compareRe, notificationRe, PKRe;
    private ImageView backIv, ivMenu, editNameIv, notificationIv, PKIv;
    private GaosiPhoto backgroundGs;
    private Intent mIntent;
    private Context mContext;
    private CupBiz biz;
    private String userNickName;
    private Friends mFriend;
    private FriendDetailBean mDrinkDetail;
    private String userId, drinkTime, friendScore, myScore, iconUrl;
    private ViewPager mViewPager;
    private HomeFragmentAdapter adapter;
    private ArrayList<Fragment> pageViews;
    private DrinkNotificationFragment notificationFragment;
    private PKHistoryFragment pkHistoryFragment;
    /**
     * Created in initParams on the UI thread, so its messages are handled there; the worker
     * threads only reach views through it.
     */
    private MyHandler mHandler;
    /**
     * Static, so it is shared by all instances of this screen; it is set from the Intent's friend
     * and reset to an empty string in onDestroy.
     */
    public static String friendId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps must run in this order: initView creates the views and the page list,
        // initParams fills them and sets userId, friendId, drinkTime, mHandler and biz, and only
        // then can the detail request use those values.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_detailed);
        mContext = FriendDetailedActivity.this;
        initView();
        initParams();
        bindView();
        getDrinkDetail();
    }

    /**
     * 获取饮水详情数据
     */
    private void getDrinkDetail() {
        // When offline, no dialog is shown and no thread starts, so nothing is left waiting for a
        // handler message.
        if (NetworkHelper.isNetworkAvailable(mContext)) {
            // The dialog stays up until MyHandler receives the thread's single result message and
            // calls hideDialog.
            showDialog();
            new getFriendDrinkDetailThread(userId, friendId, drinkTime).start();
        } else {
            ToastUtils.showShort(mContext, "网络异常，请查看您的网络！");
        }
    }

    /**
     * 刷新界面
     *
     * @param fdb
     */

    protected void freshUI(FriendDetailBean fdb) {
        // Called from handler case 1 on the UI thread; the bean's values are shown as the server
        // sent them.
        String strDrinkTimes = fdb.getDrinkTimes();
        String strDrinkAmou = fdb.getDrinkAmount();
        // Kept so that handler case 16 can pass the friend's score to the PK screen; until a
        // detail arrives this is still null.
        friendScore = fdb.getScore();
        drinkNumberTv.setText(strDrinkAmou);
        drinkTimes.setText(strDrinkTimes);
        sorceTv.setText(friendScore);
    }

    private void bindView() {
        backIv.setOnClickListener(this);
        remindRe.setOnClickListener(this);
        compareRe.setOnClickListener(this);
        notificationRe.setOnClickListener(this);
        PKRe.setOnClickListener(this);
    }

    private void initParams() {
        // The Bundle must carry a serialized Friends under FriendsFragment.TAG; it is the only
        // source of the friend's name, id and avatar.
        mIntent = getIntent();
        Bundle mBundle = null;
        if (mIntent != null) {
            mBundle = mIntent.getExtras();
            mFriend = (Friends) mBundle
                    .getSerializable(FriendsFragment.TAG);
            iconUrl = mFriend.getAvatar();
        }
        // A stored friend name takes priority; an empty or null one falls back to the account user
        // name.
        userNickName = mFriend.getFriendName();
        if (TextUtils.isEmpty(userNickName)) {
            userNickName = mFriend.getUserName();
        }
        nickNameTv.setText(userNickName);
        friendId = mFriend.getUserId();
        // The signed-in user's id comes from preferences, not the Intent, and is passed to every
        // CupBiz call on this screen.
        userId = AppPreferencesUtils.getString(mContext,
                "last_login_user_id");
        
        // 获得当前日期
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        // The request date is today in the device's default time zone, formatted as a four-digit
        // year, two-digit month and two-digit day joined by hyphens.
        drinkTime = formatter.format(curDate);

        mHandler = new MyHandler(FriendDetailedActivity.this);
        biz = new CupBiz(mContext);

        notificationFragment = new DrinkNotificationFragment();
        pkHistoryFragment = new PKHistoryFragment();

        // The order matters: page 0 is the reminder list and page 1 is the PK history, matching
        // the indexes used in onClick and onPageSelected.
        pageViews.add(notificationFragment);
        pageViews.add(pkHistoryFragment);

        // Builds a new adapter over the now-filled list and installs it in place of the one set in
        // initView.
        adapter = new HomeFragmentAdapter(getSupportFragmentManager(), pageViews);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
        friendPhotoIv.setImageUrl(iconUrl);// 设置网络图片
        // The blurred background keeps the default drawable from initView unless an avatar URL is
        // present.
        if (!TextUtils.isEmpty(iconUrl)) {
            backgroundGs.setImageUrl(iconUrl);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared static friend id when this screen is destroyed.
        friendId = "";
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        friendPhotoIv = (CircleRemoteImageView) findViewById(R.id.friendPhotoIv);
        drinkTimes = (TextView) findViewById(R.id.drinkTimes);
        drinkNumberTv = (TextView) findViewById(R.id.drinkNumberTv);
        sorceTv = (TextView) findViewById(R.id.tvScore);
        backgroundGs = (GaosiPhoto) findViewById(R.id.backgroundGs);
        // Default background shown until initParams loads an avatar.
        backgroundGs.setImageResource(R.drawable.defalut_bg);
        nickNameTv = (TextView) findViewById(R.id.nickNameTv);
        editNameIv = (ImageView) findViewById(R.id.editNameIv);
        backIv = (ImageView) findViewById(R.id.backIv);
        ivMenu = (ImageView) findViewById(R.id.ivMenu);
        remindRe = (RelativeLayout) findViewById(R.id.remindRe);
        compareRe = (RelativeLayout) findViewById(R.id.compareRe);
        notificationRe = (RelativeLayout) findViewById(R.id.notificationRe);
        notificationTv = (TextView) findViewById(R.id.notificationTv);
        notificationIv = (ImageView) findViewById(R.id.notificationIv);
        PKRe = (RelativeLayout) findViewById(R.id.PKRe);
        PKTv = (TextView) findViewById(R.id.PKTv);
        PKIv = (ImageView) findViewById(R.id.PKIv);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);

        // Starts empty; initParams adds the two fragments.
        pageViews = new ArrayList<Fragment>();

        ivMenu.setOnClickListener(this);
        backIv.setOnClickListener(this);
        remindRe.setOnClickListener(this);
        compareRe.setOnClickListener(this);
        notificationRe.setOnClickListener(this);
        PKRe.setOnClickListener(this);
        editNameIv.setOnClickListener(this);

        adapter = new HomeFragmentAdapter(getSupportFragmentManager(), pageViews);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
    }

    @Override
    public void onClick(View v) {
        // The remind, compare and delete actions all show a dialog only when a network is
        // available and hand the work to a worker thread; the two tab cases switch pages directly.
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;

            case R.id.ivMenu:
                deleteFriend();
                break;

            case R.id.editNameIv:
                // Request code 1; the rename result is read in onActivityResult by its result
                // code.
                Intent intent = new Intent(this, ModifyFriendNameActivity.class);
                intent.putExtra("mFriend", mFriend);
                startActivityForResult(intent, 1);
                break;

            case R.id.remindRe:
                if (NetworkHelper.isNetworkAvailable(mContext)) {
                    showDialog();
                    new RemidFriendDrink(userId, friendId).start();
                } else {
                    ToastUtils.showShort(mContext, "网络异常，请查看您的网络！");
                }
                break;

            case R.id.compareRe:
                if (NetworkHelper.isNetworkAvailable(mContext)) {
                    showDialog();
                    // Concatenating with an empty string turns the time-zone value into the String
                    // that TestThread passes on.
                    String timeZone = TimeUtils.getTimeZone() + "";
                    new TestThread(userId, timeZone).start();
                } else {
                    ToastUtils.showShort(mContext, "网络异常，请查看您的网络！");
                }
                break;

            case R.id.notificationRe:
                notificationTv.setTextColor(getResources().getColor(R.color.mediumseagreen));
                PKTv.setTextColor(getResources().getColor(R.color.black));
                notificationIv.setVisibility(View.VISIBLE);
                PKIv.setVisibility(View.GONE);
                // Selecting the page also fires onPageSelected, which applies the same styling
                // again.
                mViewPager.setCurrentItem(0);
                break;

            case R.id.PKRe:
                PKTv.setTextColor(getResources().getColor(R.color.mediumseagreen));
                notificationTv.setTextColor(getResources().getColor(R.color.black));
                PKIv.setVisibility(View.VISIBLE);
                notificationIv.setVisibility(View.GONE);
                mViewPager.setCurrentItem(1);
                break;

            default:
                break;
        }
    }

    /**
     * Reused for each delete dialog, so deleteFriend clears it first; without the clear, every
     * press of the menu icon would add three more items.
     */
    ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();

    /**
     * 删除好友
     */
    private void deleteFriend() {
        mItems.clear();
        // The first item has no click override, so it acts as the dialog's title row.
        mItems.add(new DialogItem(R.string.delete_friends,
                R.layout.custom_dialog_delete_friend));
        mItems.add(new DialogItem(R.string.delete,
                R.layout.custom_dialog_delete) {
            @Override
            public void onClick() {
                if (NetworkHelper.isNetworkAvailable(mContext)) {
                    showDialog();
                    new DeleteFriend(userId, friendId).start();
                } else {
                    ToastUtils.showShort(mContext, "网络异常，请查看您的网络！");
                }
            }
        });
        mItems.add(new DialogItem(R.string.cancel,
                R.layout.custom_dialog_cancel) {
            @Override
            public void onClick() {

            }
        });
        PhotoTools.createCustomDialog(mContext, mItems,
                R.style.CustomDialogNew);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 1 is treated as a rename whatever the request code, and the returned
        // "nickName" extra replaces the displayed name; this changes only the label, not mFriend.
        if (resultCode == 1) {
            if (data != null) {
                String nickName = data.getStringExtra("nickName");
                nickNameTv.setText(nickName);
            }
        } else if (requestCode == 2) {
            // 如果是PK返回，刷新历史列表
            pkHistoryFragment.loadNetData();
        }
    }

    /**
     * 删除好友
     */
    class DeleteFriend extends Thread {
        private String userId, friendId;

        public DeleteFriend(String userId, String friendId) {
            this.userId = userId;
            this.friendId = friendId;
        }

        @Override
        public void run() {
            try {
                // Server result 0 maps to message 6, which finishes the screen with RESULT_OK;
                // 2104 maps to 8, and any other value maps to 7.
                int result = biz.deleteFriend(userId, friendId, "10003");
                if (result == 0) { // 删除好友成功
                    sendException(null, 6);
                } else if (result == 2104) { // 非好友
                    sendException(null, 8);
                } else {
                    sendException(null, 7);
                }
            } catch (NetworkException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                // Network failures send a bare code with no obj; only the business and relogin
                // failures (9004) carry their exception, whose message is shown.
                mHandler.obtainMessage(9001)
                        .sendToTarget();
            } catch (NetworkTimeoutException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(9002)
                        .sendToTarget();
            } catch (ServerNotResponseException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(9003)
                        .sendToTarget();
            } catch (BusinessException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                // The exception object travels in msg.obj so case 9004 can toast its message.
                sendException(e, 9004);
            } catch (ReLoginException e) {
                e.printStackTrace();
                sendException(e, 9004);
            } catch (JsonParseException e) {
                // An unreadable reply counts as a failed delete.
                e.printStackTrace();
                sendException(null, 7);
            } catch (JSONException e) {
                e.printStackTrace();
                sendException(null, 7);
            }
        }
    }

    /**
     * 发送消息过程中的异常
     */
    private void sendException(Exception e, int what) {
        // Takes a Message from the handler's pool and sets its code and payload. Despite the
        // method's name it carries success codes too, with a null payload; only code 9004 needs a
        // non-null Exception here, because the handler calls getMessage on it.
        Message msg = mHandler.obtainMessage();
        msg.obj = e;
        msg.what = what;
        msg.sendToTarget();
    }

    /**
     * 比较好友
     */
    class TestThread extends Thread {
        private String userId;
        private String timeZone;

        /** 创建一个子线程 **/
        public TestThread(String userId, String timeZone) {
            this.userId = userId;
            this.timeZone = timeZone;
        }

        @Override
        public void run() {
            try {
                // A non-null model goes to code 16, which opens the PK screen; a null model or a
                // JSON error goes to 17.
                TestDrinkModel model = biz.GetTest(userId, timeZone, "10003");
                if (model != null) {
                    Message msg = new Message();
                    msg.what = 16;
                    msg.obj = model;
                    mHandler.sendMessage(msg);
                } else {
                    sendException(null, 17);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                sendException(null, 17);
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
                mHandler.obtainMessage(9003)
                        .sendToTarget();
            } catch (BusinessException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                sendException(e, 9004);
            } catch (ReLoginException e) {
                e.printStackTrace();
                sendException(e, 9004);
            }
        }

    }

    /**
     * 提醒好友
     */
    class RemidFriendDrink extends Thread {
        private String userId, friendId;

        public RemidFriendDrink(String userId, String friendId) {
            this.userId = userId;
            this.friendId = friendId;
        }

        @Override
        public void run() {

            try {
                // When the reminder succeeds and its target is the signed-in user, the thread
                // sends code 5, which only rereads the stored score; any other target sends 3,
                // which refreshes the reminder list.
                int result = biz.remindFriend(userId, friendId, "10003");
                if (result == 0) {
                    if (!userId.equals(friendId)) {
                        sendException(null, 3);
                    } else {
                        sendException(null, 5); // 获取自己的分数
                    }
                } else {
                    // Any non-zero result counts as a failed reminder; a JSON error is reported
                    // the same way.
                    sendException(null, 4);
                }
            } catch (BusinessException e) {
                e.printStackTrace();
                sendException(e, 9004);
            } catch (NetworkException e) {
                e.printStackTrace();
                mHandler.obtainMessage(9001).sendToTarget();
            } catch (NetworkTimeoutException e) {
                e.printStackTrace();
                mHandler.obtainMessage(9002).sendToTarget();
            } catch (ServerNotResponseException e) {
                e.printStackTrace();
                mHandler.obtainMessage(9003).sendToTarget();
            } catch (ReLoginException e) {
                e.printStackTrace();
                sendException(e, 9004);
            } catch (JSONException e) {
                e.printStackTrace();
                sendException(null, 4);
            }
        }
    }

    /**
     * 获取好友的饮水详情
     */
    class getFriendDrinkDetailThread extends Thread {
        private String userId, friendId, drinkTime;

        /** 创建一个子线程 **/
        public getFriendDrinkDetailThread(String userId, String friendId,
                                          String drinkTime) {
            this.userId = userId;
            this.friendId = friendId;
            this.drinkTime = drinkTime;
        }

        @Override
        public void run() {
            try {
                // A non-null bean goes to code 1, which updates the view; a null bean or either
                // JSON parse error sends 2, which the handler handles only by hiding the dialog.
                FriendDetailBean bean = biz.getFriendDrinkDetail(userId,
                        friendId, drinkTime, "10003");
                if (bean != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = bean;
                    mHandler.sendMessage(msg);
                } else {
                    sendException(null, 2);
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
                mHandler.obtainMessage(9003)
                        .sendToTarget();
            } catch (BusinessException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                sendException(e, 9004);
            } catch (ReLoginException e) {
                e.printStackTrace();
                sendException(e, 9004);
            } catch (JsonParseException e) {
                // An unreadable reply counts as no detail.
                e.printStackTrace();
                sendException(null, 2);
            } catch (JSONException e) {
                e.printStackTrace();
                sendException(null, 2);
            }
        }
    }

    /**
     * Holds the activity through a WeakReference so a queued message does not keep it alive; once
     * the activity has been collected, the message is dropped and no view is touched. The cases
     * still reach the outer activity's fields directly, because this is an inner class.
     */
    class MyHandler extends Handler {

        private WeakReference<FriendDetailedActivity> mActivity;

        public MyHandler(FriendDetailedActivity activity) {
            mActivity = new WeakReference<FriendDetailedActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            System.out.println("====handler===" + msg.what);

            FriendDetailedActivity activity = mActivity.get();

            if (activity != null) {
                // Called before the switch for every code, so each worker result, success or
                // failure, closes the dialog opened in onClick, getDrinkDetail or the delete
                // dialog.
                hideDialog();
                switch (msg.what) {

                    case 1:
                        mDrinkDetail = (FriendDetailBean) msg.obj;
                        freshUI(mDrinkDetail);
                        break;

                    case 3:
                        ToastUtils.showShort(mContext, "提醒成功");
                        // A successful reminder reloads page 0 so the new reminder appears.
                        notificationFragment.loadNetData();
                        break;

                    case 4:
                        ToastUtils.showShort(mContext, "提醒失败，请再次尝试");
                        break;

                    case 5:
                        // The value is read from the "mySorce" preference key exactly as spelled.
                        myScore = AppPreferencesUtils.getString(mContext, "mySorce");
                        break;

                    case 6:
                        // RESULT_OK tells the caller the friend was deleted; the screen then
                        // closes.
                        FriendDetailedActivity.this.setResult(RESULT_OK);
                        FriendDetailedActivity.this.finish();
                        break;

                    case 7:
                        ToastUtils.showShort(mContext, "删除好友失败");
                        break;

                    case 8:
                        ToastUtils.showShort(mContext, "非好友，删除失败");
                        break;

                    case 16:
                        // The user's score comes from the test model, while the friend's score
                        // comes from the last detail load and is null if none has arrived yet.
                        myScore = ((TestDrinkModel) msg.obj).getScore();
                        Intent intent = new Intent(FriendDetailedActivity.this, PKActivity.class);
                        intent.putExtra("mFriend", mFriend);
                        intent.putExtra("friendScore", friendScore);
                        intent.putExtra("myScore", myScore);
                        intent.putExtra("friendIcon", iconUrl);
                        intent.putExtra("friendName", userNickName);
                        intent.putExtra("friendId", friendId);
                        // Request code 2 makes onActivityResult reload the PK history when the PK
                        // screen returns.
                        startActivityForResult(intent, 2);
                        overridePendingTransition(R.anim.pk_activity_in, 0);
                        break;

                    case 17:
                        ToastUtils.showShort(mContext, "PK失败，请稍后重试！");
                        break;

                    case 9000:
                        // Expects msg.obj to be non-null, since toString is called on it.
                        ToastUtils.showShort(mContext, msg.obj.toString());
                        break;

                    case 9001:
                        ToastUtils.showShort(mContext,
                                getString(R.string.network_instability));
                        break;

                    case 9002:
                        ToastUtils.showShort(mContext,
                                getString(R.string.network_timeout));
                        break;

                    case 9003:
                        ToastUtils.showShort(mContext,
                                getString(R.string.server_not_response));
                        break;

                    case 9004:
                        // Filled by sendException from a BusinessException or a ReLoginException,
                        // so msg.obj is an Exception here.
                        Exception e = (Exception) msg.obj;
                        ToastUtils.showShort(mContext, e.getMessage());
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Mirrors the tab styling in onClick so a swipe and a tap leave the same look;
            // positions 0 and 1 match the order of pageViews.
            if (position == 0) {
                notificationTv.setTextColor(getResources().getColor(R.color.mediumseagreen));
                PKTv.setTextColor(getResources().getColor(R.color.black));
                notificationIv.setVisibility(View.VISIBLE);
                PKIv.setVisibility(View.GONE);
            } else if (position == 1) {
                PKTv.setTextColor(getResources().getColor(R.color.mediumseagreen));
                notificationTv.setTextColor(getResources().getColor(R.color.black));
                PKIv.setVisibility(View.VISIBLE);
                notificationIv.setVisibility(View.GONE);
            }
        }
    }
}
