/*
 * Shows a timeline of drink reminders exchanged with friends, one row per FriendsNotyBean. Each
 * row converts the reminder time to the user's time zone. Depending on the reminder type, it fills
 * the sender and receiver labels with 我 and the friend's name, and loads either the user's own
 * avatar or the friend's. The first row is drawn in yellow and the rest in gray. A divider appears
 * under a row only when the next reminder's time string differs in its first ten characters.
 */
package com.calsalio.bluetoothcup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.app.model.FriendsNotyBean;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.TimeUtils;
import com.calsalio.bluetoothcup.widget.CircleRemoteImageView;

import java.text.ParseException;
import java.util.List;

/**
 * <p/>
 * Description：互动记录<br>
 */
public class DrinkNotyAdapter extends BaseAdapter {

    private Context mContext;
    private List<FriendsNotyBean> fnBeans;
    private LayoutInflater mInflater;

    /**
     * Own avatar URL, read once from preferences at construction, so a later avatar change needs a
     * new adapter.
     */
    private String myAvater;
    private String userName;

    public DrinkNotyAdapter(Context context, List<FriendsNotyBean> fnBeans) {
        this.mContext = context;
        this.fnBeans = fnBeans;
        this.mInflater = LayoutInflater.from(context);
        userName = AppPreferencesUtils.getString(context, "nickName");
        myAvater = AppPreferencesUtils.getString(context, "avater");
    }

    @Override
    public int getCount() {
        return fnBeans == null ? 0 : fnBeans.size();
    }

    @Override
    public FriendsNotyBean getItem(int position) {
        return fnBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        final FriendsNotyBean fnb = fnBeans.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.interact_record_item, null);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.tvRemindTime = (TextView) convertView.findViewById(R.id.tv_drinkNotyTime);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_notyInfo);
            holder.tvRemided = (TextView) convertView.findViewById(R.id.tv_remided);
            holder.tvLineUp = (TextView) convertView.findViewById(R.id.tv_line_up);
            holder.tvLineDown = (TextView) convertView.findViewById(R.id.tv_line_bottom);
            holder.ivCircle = (ImageView) convertView.findViewById(R.id.iv_circle);
            holder.viewDivide = convertView.findViewById(R.id.interact_divide);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String friendName = fnb.getFriendName();
        String friendImg = fnb.getFriendAvatar();
        String remindTime = "";
        // A time the parser rejects is printed, and the row shows an empty time instead of
        // failing.
        try {
            remindTime = TimeUtils.getUserZoneDateTimeString(fnb.getRemindTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.tvRemindTime.setText(remindTime);
        String remidType = fnb.getRemindType();
        if ("1".equals(remidType)) { //由我发出的提醒
            holder.tvInfo.setText("我");
            if (friendName != null) {
                // Names longer than eight characters are cut to eight plus an ellipsis: a
                // ten-character name shows its first eight characters followed by …….
                if (friendName.length() > 8) {
                    holder.tvRemided.setText(friendName.substring(0, 8) + "……");
                } else {
                    holder.tvRemided.setText(friendName);
                }
            }
            // The icon view is cast to CircleRemoteImageView, so the item layout must declare
            // ivIcon as that type.
            CircleRemoteImageView ciIcon = (CircleRemoteImageView) holder.ivIcon;
            ciIcon.setImageUrl(myAvater);
        } else {//好友发出的提醒
            if (friendName != null) {
                if (friendName.length() > 8) {
                    holder.tvInfo.setText(friendName.substring(0, 8) + "……");
                } else {
                    holder.tvInfo.setText(friendName);
                }
            }
            holder.tvRemided.setText("我");
            CircleRemoteImageView ciIcon = (CircleRemoteImageView) holder.ivIcon;
            ciIcon.setImageUrl(friendImg);

        }

        // Colors are set in both branches because rows are recycled; a view last used for position
        // 0 would otherwise keep its yellow styling.
        if (position != 0) {
            holder.tvRemindTime.setTextColor(mContext.getResources().getColor(R.color.black_text));
            holder.ivCircle.setImageResource(R.drawable.circle_shape_gray);
            holder.tvLineUp.setBackgroundColor(mContext.getResources().getColor(R.color.gray_line));
            holder.tvLineDown.setBackgroundColor(mContext.getResources().getColor(R.color.gray_line));
        } else {
            holder.tvRemindTime.setTextColor(mContext.getResources().getColor(R.color.yellow_text));
            holder.ivCircle.setImageResource(R.drawable.circle_shape_yellow);
            holder.tvLineUp.setBackgroundColor(mContext.getResources().getColor(R.color.yellow_line));
            holder.tvLineDown.setBackgroundColor(mContext.getResources().getColor(R.color.yellow_line));
        }

        //设置灰色分割线的显示或隐藏
        if (fnBeans.size() > 1 && (position + 1) < (fnBeans.size())) {//position不能为集合size
            // When the first ten characters of the two times differ, the divider closes this
            // group. For rows with prefixes A, A, B: row 0 hides the divider, row 1 shows it, and
            // row 2, the last, hides it. Both time strings must be at least ten characters long,
            // or substring throws.
            FriendsNotyBean fnbNext = fnBeans.get(position + 1);
            String notyTime = fnbNext.getRemindTime().substring(0, 10);
            if (!notyTime.equals(fnb.getRemindTime().substring(0, 10))) {
                holder.viewDivide.setVisibility(View.VISIBLE);
            } else {
                holder.viewDivide.setVisibility(View.GONE);
            }
        } else if (fnBeans.size() == 1 || (position + 1) == fnBeans.size()) {
            holder.viewDivide.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches each row's child views as its tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView ivIcon, ivCircle;
        TextView tvRemindTime;
        TextView tvInfo, tvRemided;
        LinearLayout llDD;
        TextView tvLineUp;
        TextView tvLineDown;
        View viewDivide;
    }

}
