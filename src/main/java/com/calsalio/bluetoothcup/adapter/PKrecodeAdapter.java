/*
 * Renders a timeline of friend PK records, with one row per record. Each row shows the PK time in
 * the user's time zone, the two parties' avatar and names, and a win, loss or draw mark worked out
 * from the two scores. The first row gets yellow colours and every later row gets grey. A divider
 * appears under a row only when the next record's pkTime starts with different ten characters.
 */
package com.calsalio.bluetoothcup.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.app.model.FriendsPKBean;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.TimeUtils;
import com.calsalio.bluetoothcup.widget.CircleRemoteImageView;

import java.text.ParseException;
import java.util.List;

public class PKrecodeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;

	private List<FriendsPKBean> fnBeans;
	private String userName;

	public PKrecodeAdapter(Context context, List<FriendsPKBean> fnBeans) {
		this.mContext = context;
		this.fnBeans = fnBeans;
		mInflater = LayoutInflater.from(mContext);
		userName = AppPreferencesUtils.getString(mContext, "nickName");
	}

	@Override
	public int getCount() {
		// A null list yields no rows rather than failing.
		return fnBeans == null ? 0 : fnBeans.size();
	}

	@Override
	public FriendsPKBean getItem(int position) {
		return fnBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		String remindTime = "";
		String friendName;
		String friendImg;
		String pkType;
		final FriendsPKBean fnb = fnBeans.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.interact_record_item2, null);
			holder.ivIcon=(ImageView) convertView.findViewById(R.id.ivIcon);
			holder.tvRemindTime = (TextView) convertView.findViewById(R.id.tv_drinkNotyTime);
			holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_notyInfo);
			holder.tvRemided = (TextView) convertView.findViewById(R.id.tv_remided);
			holder.tvLineUp = (TextView) convertView.findViewById(R.id.tv_line_up);
			holder.tvLineDown = (TextView) convertView.findViewById(R.id.tv_line_bottom);
			holder.ivCircle = (ImageView) convertView.findViewById(R.id.iv_circle);
			holder.tvVictor=(TextView) convertView.findViewById(R.id.tvVictor);
			holder.viewDivide=convertView.findViewById(R.id.interact_divide);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		friendName = fnb.getFriendName();
		friendImg = fnb.getFriendAvatar();
		pkType = fnb.getPkType();
		// If pkTime fails to parse, the time line shows an empty string.
		try {
			remindTime = TimeUtils.getUserZoneDateTimeString(fnb.getPkTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Both scores must be integer strings, because Integer.valueOf throws otherwise.
		int userScore=Integer.valueOf(fnb.getUserScore());
		int friendScore=Integer.valueOf(fnb.getFriendScore());
		// A higher own score marks a win, a lower one a loss and an equal one a draw; the first
		// two use fixed opaque ARGB colours and the draw uses black_text.
		if(userScore>friendScore){
			holder.tvVictor.setText(" 胜!");
			holder.tvVictor.setTextColor(0xff96d884);
		}else if(userScore<friendScore){
			holder.tvVictor.setText(" 败!");
			holder.tvVictor.setTextColor(0xffff8c8c);
		}else if(userScore==friendScore){
			holder.tvVictor.setText(" 平!");
			holder.tvVictor.setTextColor(mContext.getResources().getColor(R.color.black_text));
		}
		holder.tvRemindTime.setText(remindTime);
		// pkType "1" puts the user's stored avatar and "我" in the info field and the friend's name
		// in tvRemided; any other value shows the friend's avatar and name in the info field and
		// "我" in tvRemided.
		if (pkType.equals("1")) {
			String myavater = AppPreferencesUtils.getString(mContext, "avater");
			// The stored avatar is applied only when it is non-empty.
			if (!TextUtils.isEmpty(myavater)) {
				((CircleRemoteImageView) holder.ivIcon).setImageUrl(myavater);
			}
			holder.tvInfo.setText("我");
			if(friendName!=null){
				// Names over 8 characters are cut to 8 followed by "……", and a null name leaves
				// the field as it was.
				if (friendName.length() > 8) {
					holder.tvRemided.setText(friendName.substring(0, 8) + "……");
				} else {
					holder.tvRemided.setText(friendName);
				}
			}
			
		} else {
			((CircleRemoteImageView) holder.ivIcon).setImageUrl(friendImg);
			holder.tvRemided.setText("我");
			if(friendName!=null){
				 if (friendName.length() > 8) {
					holder.tvInfo.setText(friendName.substring(0, 8) + "……");
				} else {
					holder.tvInfo.setText(friendName);
				}
			}
			
		}
		// Only position 0 gets the yellow time text, circle and lines; every other position is
		// reset to grey, which keeps recycled rows correct.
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
		// When a next record exists, the divider shows only if the first ten characters of the two
		// pkTime values differ, so pkTime needs at least ten characters. The last row, or a
		// one-row list, hides it. Because position is always below size, one of the two branches
		// always runs.
		if (fnBeans.size()>1&&position+1<fnBeans.size()) {

			FriendsPKBean fnbNext=fnBeans.get(position+1);
			String notyTime =fnbNext.getPkTime().substring(0, 10);
			if (!notyTime.equals(fnb.getPkTime().substring(0, 10))) {
				holder.viewDivide.setVisibility(View.VISIBLE);
			}else {
				holder.viewDivide.setVisibility(View.GONE);
			}
		}else if (fnBeans.size()==1||position+1==fnBeans.size()) {
			holder.viewDivide.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * ivIcon has to be a CircleRemoteImageView in the layout, since getView casts it to that type
	 * before setting an image URL.
	 */
	class ViewHolder {
		ImageView ivIcon;
		TextView tvRemided;
		TextView tvInfo;
		TextView tvRemindTime;
		LinearLayout llDD;
		TextView tvLineUp;
		TextView tvLineDown;
		ImageView ivCircle;
		TextView tvVictor;
		View viewDivide;
	}
}
