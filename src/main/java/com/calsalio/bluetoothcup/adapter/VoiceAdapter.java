/*
 * Lists recorded voice clips and plays them from local storage, downloading a clip first when its
 * file is missing. Each RecordModel's status drives its row: 1 is idle with a record icon, 2 is
 * playing with a stop icon. ButtonListener flips these statuses, keeps at most one row at 2, and
 * owns the single shared mediaPlayer, replacing it for each new clip. A check image marks the clip
 * whose id is saved in the "voiceFlag" preference when the type part is "2".
 */
package com.calsalio.bluetoothcup.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalio.app.model.RecordModel;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.HttpDownFile;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**   
 * Descrip  : 语音列表的适配器
 * 
 */
public class VoiceAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private List<RecordModel> list;

	/**
	 * One player shared by all rows; it is released and set to null when playback is replaced or
	 * completes.
	 */
	private MediaPlayer mediaPlayer;
	
	private Handler mHandler;
	
	/**
	 * Built once when the class loads; clip files live here as <voiceId>.m4a.
	 */
	private static final String SDcard_path = Environment.getExternalStorageDirectory()
			+ "/bluetoothCup/";
	
	

	public VoiceAdapter(Context context, List<RecordModel> list, Handler mHandler) {
		this.context = context;
		this.list = list;
		this.mHandler = mHandler;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView mHolderView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.voice_item, null);
			mHolderView = new HolderView();
			mHolderView.recordIv = (ImageView) convertView.findViewById(R.id.recordIv);
			mHolderView.radioFlagIv = (ImageView) convertView.findViewById(R.id.radioFlagIv);
			mHolderView.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			convertView.setTag(mHolderView);
		} else {
			mHolderView = (HolderView) convertView.getTag();
		}
		int status = list.get(position).getStatus();
		
		// "voiceFlag" holds "type,voiceId"
		String[] voiceFlag = AppPreferencesUtils.getString(context, "voiceFlag").split(",");
		// "voiceFlag" must have at least two comma-separated parts, or voiceFlag[1] throws.
		String voiceType = voiceFlag[0];
		String voiceId = voiceFlag[1];
		
		// For any other type the check image keeps whatever visibility the layout or the recycled
		// row had.
		if (voiceType.equals("2")) {
			if (voiceId.equals(list.get(position).getVoiceId())) {
				mHolderView.radioFlagIv.setVisibility(View.VISIBLE);
			} else {
				mHolderView.radioFlagIv.setVisibility(View.GONE);
			}
		}
		
		// Any status other than 1 shows the stop icon.
		if (status == 1) {
			mHolderView.recordIv.setBackgroundResource(R.drawable.iv_record);
		} else {
			mHolderView.recordIv.setBackgroundResource(R.drawable.iv_stop);
		}
		// A new listener on each bind captures this row's position and icon view.
		mHolderView.recordIv.setOnClickListener(new ButtonListener(position, mHolderView.recordIv));
		mHolderView.nameTv.setText(list.get(position).getVoiceName());
		return convertView;
	}

	static class HolderView {
		ImageView recordIv;
		ImageView radioFlagIv;
		TextView nameTv;
	}

	class ButtonListener implements View.OnClickListener {

		private int position;
		
		private ImageView iv;
		
		ButtonListener(int pos, ImageView iv) {
			this.position = pos;
			this.iv = iv;
		}
		
		@Override
		public void onClick(View v) {
			
			// Read once: the status-1 branch sets this row to 2 in the list, but this local stays
			// 1, so the status-2 branch below does not also run in the same click.
			int status = list.get(position).getStatus();
		
			if (status == 1) {
				String voiceFileName = list.get(position).getVoiceId() + ".m4a";
				File file = new File(SDcard_path, voiceFileName);
				if (file.exists()) {
					iv.setBackgroundResource(R.drawable.iv_stop);
					
					// Marks this row as playing and every other row as idle; notifyDataSetChanged
					// at the end redraws their icons to match.
					for (int i = 0; i < list.size(); i++) {
						if (position == i) {
							list.get(i).setStatus(2);
						} else {
							list.get(i).setStatus(1);
						}
					}
					
					try {
						// A player left over, playing or not (a failed prepare leaves one idle), is
						// stopped if playing and released before a new one is built for this file.
						if (mediaPlayer != null) {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
							}
							mediaPlayer.release();
							mediaPlayer = null;
						}
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(file.getPath());
						mediaPlayer.prepare();
						mediaPlayer.start();
						mediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										// Releases the shared player and sets the clicked icon and
										// this row's status back to idle.
										mediaPlayer.stop();
										mediaPlayer.release();
										mediaPlayer = null;
										v.setBackgroundResource(R.drawable.iv_record);
										list.get(position).setStatus(1);
									}
								});
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// The status stays 1, so once the download finishes another tap plays the
					// file.
					ToastUtils.showShort(context, "本地不存在，正在下载请稍后...");
					boolean flag = NetworkHelper.isNetworkAvailable(context);
					if (flag) {
						 // Saves to the same path that the play branch checks with file.exists().
						 new DownloadThread(context, list.get(position).getVoiceUrl(), file.getPath()).start();
					} else {
						Toast.makeText(context, "当前网络不可用，请稍后重试 !", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			// Tapping a playing row returns it to idle; the player is stopped and released only if
			// the file exists and it is still playing.
			if (status == 2) {
				iv.setBackgroundResource(R.drawable.iv_record);
				list.get(position).setStatus(1);
				String voiceFileName = list.get(position).getVoiceId() + ".m4a";
				File file = new File(SDcard_path, voiceFileName);
				if (file.exists()) {
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
						}
					}
				}
			}
			notifyDataSetChanged();
		}

	}

	/**
	 * Its own context field hides the adapter's; ButtonListener passes in the adapter's context.
	 */
	class DownloadThread extends Thread {

		private Context context;

		private String downloadUrl;

		private String localPath;
		
		public DownloadThread(Context context, String downloadUrl, String localPath) {
			this.context = context;
			this.downloadUrl = downloadUrl;
			this.localPath = localPath;
		}
		
		@Override
		public void run() {
			boolean flag = HttpDownFile.loadFile(downloadUrl, localPath, context);
			if (flag) {
				// 16 is sent only on success; a failed download sends nothing and the row stays
				// idle.
				mHandler.sendEmptyMessage(16);
			}
		}

	}
}
