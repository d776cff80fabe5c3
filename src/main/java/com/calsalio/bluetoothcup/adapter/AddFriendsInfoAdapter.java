/*
 * Shows friend requests in a list and lets the user accept one. Each row displays the friend's
 * avatar, name and a phone number masked in the middle. The request's status code then decides
 * whether the row shows an accept button or a status label. When the network is available, tapping
 * accept starts an AgreeThread, which calls CupBiz.agree off the UI thread. The thread reports the
 * outcome as a message code to the Handler passed in by the caller, and that handler owns any
 * screen update.
 */
package com.calsalio.bluetoothcup.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calsalio.app.model.Friends;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.biz.CupBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.widget.CircleRemoteImageView;

import java.util.List;

import org.json.JSONException;

public class AddFriendsInfoAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Friends> addInfoList;
    private String userId;
    /**
     * Created from the adapter's context and used only by AgreeThread for the accept request.
     */
    private CupBiz biz;
    /**
     * Receives the outcome of an accept request as a message code; AgreeThread posts to it from a
     * background thread, so the handler's own thread processes the result.
     */
    private Handler mHandler;

    public AddFriendsInfoAdapter(Context context, List<Friends> infoList,
            String userId, Handler mHandler) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.addInfoList = infoList;
        biz = new CupBiz(context);
        this.mHandler = mHandler;
        this.userId = userId;
    }

    public int getCount() {
        return addInfoList == null ? 0 : addInfoList.size();
    }

    public Friends getItem(int position) {
        return addInfoList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Friends mF = addInfoList.get(position);
        HolderView holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.add_friends_info_item, null);
            holder = new HolderView();
            holder.friendPhotoIv = (CircleRemoteImageView)convertView.findViewById(R.id.friendPhotoIv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            holder.telTv = (TextView) convertView.findViewById(R.id.telTv);
            holder.btnAgree = (Button) convertView.findViewById(R.id.btnAgree);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        // 头像路径
        String avatar = mF.getAvatar();
        // 名字
        String name = mF.getUserName();
        // 电话
        String phone = mF.getPhone();
        // 对方Id
        final String friendId = mF.getUserId();

        // Masking keeps the first three characters and everything from index 7 on, and replaces
        // indices 3 to 6 with four asterisks: 12345678901 becomes 123****8901. A number shorter
        // than seven characters makes substring throw; the exception is printed and the number is
        // shown unmasked.
        if (phone != null) {
            try {
                if (!phone.trim().equals("")) {
                    phone = phone.substring(0, 3) + "****"
                            + phone.substring(7, phone.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        holder.friendPhotoIv.setImageUrl(avatar);
        holder.nameTv.setText(name);
        holder.telTv.setText(phone);

        // Status is parsed as an integer. Codes 3 and 4 show the same accepted label, code 1 shows
        // a pending label, and only code 2 shows the accept button. Any other code, or an empty
        // status, leaves the button and label as the recycled row last set them.
        if (mF.getStatus() != null && !mF.getStatus().equals("")) {
            int status = Integer.valueOf(mF.getStatus());
            switch (status) {
                case 1:
                    holder.btnAgree.setVisibility(View.GONE);
                    holder.tvInfo.setVisibility(View.VISIBLE);
                    holder.tvInfo.setText("等待对方通过");
                    holder.tvInfo.setTextColor(0xff6cbf47);
                    break;
                case 2:
                    // 未接受
                    holder.btnAgree.setVisibility(View.VISIBLE);
                    holder.tvInfo.setVisibility(View.GONE);
                    break;
                case 3:
                    // 已经同意
                    holder.btnAgree.setVisibility(View.GONE);
                    holder.tvInfo.setVisibility(View.VISIBLE);
                    holder.tvInfo.setText("已通过");
                    holder.tvInfo.setTextColor(0xffcccccc);
                    break;
                case 4:
                    holder.btnAgree.setVisibility(View.GONE);
                    holder.tvInfo.setVisibility(View.VISIBLE);
                    holder.tvInfo.setText("已通过");
                    holder.tvInfo.setTextColor(0xffcccccc);
                    break;
            }
        }

        // A new listener is set on every bind, so a recycled button always accepts the friend of
        // the row now shown. Without a network, the tap does nothing.
        holder.btnAgree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (NetworkHelper
                        .isNetworkAvailable(context)) {
                    new AgreeThread(friendId).start();
                }
            }
        });

        return convertView;
    }

    // 同意
    class AgreeThread extends Thread {
        private String friendId;

        public AgreeThread(String friendId) {
            this.friendId = friendId;
        }

        /**
         * A result of 0 posts message 3 and any other result posts 4. Network, timeout and
         * no-response failures are logged and post 9001, 9002 and 9003. Business, re-login and
         * JSON errors are only logged or printed, so the handler receives nothing in those cases.
         */
        @Override
        public void run() {
            try {
                int result = biz.agree(userId, friendId, "10003");
                if (result == 0) {
                    mHandler.sendEmptyMessage(3);
                } else {
                    mHandler.sendEmptyMessage(4);
                }
            } catch (NetworkException e) {
                LogUtils.e(context, e.getMessage(), e);
                mHandler.obtainMessage(9001).sendToTarget();
            } catch (NetworkTimeoutException e) {
                LogUtils.e(context, e.getMessage(), e);
                mHandler.obtainMessage(9002).sendToTarget();
            } catch (ServerNotResponseException e) {
                LogUtils.e(context, e.getMessage(), e);
                mHandler.obtainMessage(9003).sendToTarget();
            } catch (BusinessException e) {
                LogUtils.e(context, e.getMessage(), e);
            } catch (ReLoginException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Per-row view cache, stored as the row's tag.
     */
    static class HolderView {
        CircleRemoteImageView friendPhotoIv;
        TextView nameTv;
        TextView telTv;
        Button btnAgree;
        TextView tvInfo;
    }
}
