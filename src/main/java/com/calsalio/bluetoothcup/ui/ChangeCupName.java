/*
 * Screen for renaming a cup. It takes deviceId and deviceName from the launching intent, lets the
 * user edit the name and sends it to the server on a worker thread. saveDeviceInfo turns each
 * outcome or exception into a what code through sendException, and myHandler turns each code into
 * a Toast on the main thread. On success refreshCurDeviceData rewrites the stored current-cup
 * record if the renamed device is the current one, then closes the screen.
 */
package com.calsalio.bluetoothcup.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.biz.CupBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.ToastUtils;

import org.json.JSONException;

@SuppressLint("UseSparseArrays")
@SuppressWarnings({"unused","rawtypes"})
public class ChangeCupName extends BaseActivity implements View.OnClickListener
{
	private ImageView backIv;
	private Button	saveBtn;
	private ImageView	deleteIv;
	private EditText cupNameEt;
	private String deviceId;
	private String deviceName;
	private Context mContext;
	
	private CupBiz mCupBiz;
	// Set on the main thread in onClick before the worker thread starts, then read by
	// saveDeviceInfo and refreshCurDeviceData.
	private String newName;
	private String name;
	private String mac;
	private String cupId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_cupname);
		mContext=this;
		mCupBiz = new CupBiz(mContext);
		deviceId=getIntent().getStringExtra("deviceId");
		deviceName=getIntent().getStringExtra("deviceName");
		backIv=(ImageView) findViewById(R.id.backIv);
		saveBtn=(Button) findViewById(R.id.saveBtn);
		deleteIv=(ImageView) findViewById(R.id.deleteIv);
		cupNameEt=(EditText) findViewById(R.id.cupNameEt);
		cupNameEt.setText(deviceName);
		backIv.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		deleteIv.setOnClickListener(this);
	}
	
	private void refreshCurDeviceData() {
		String info = AppPreferencesUtils.getString(this,
				"cupId");
		if (!TextUtils.isEmpty(info)) {
			// The preference holds id, MAC and name separated by commas. The -1 limit keeps
			// trailing empty fields, so "7,AA:BB," still gives three elements, where a plain split
			// would drop the empty name and str[2] would throw.
			String[] str = info.split(",", -1);
			cupId = str[0];
			mac = str[1];
			name = str[2];
			// Only the current cup's record is rewritten, keeping its id and MAC: "7,AA:BB,Old"
			// with deviceId "7" and newName "Mug" becomes "7,AA:BB,Mug".
			if(deviceId.equals(cupId)){
				AppPreferencesUtils.putString(mContext, "cupId", cupId+","+mac+","+newName);
			}
		}
		// The screen closes after a successful rename whether or not the stored record matched.
		finish();
	}
	
	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
			case R.id.backIv:
				finish();
				break;
			case R.id.deleteIv:
				cupNameEt.setText("");
				break;
			case R.id.saveBtn:
				// Leading and trailing spaces are removed first, so a name made only of spaces
				// counts as empty and is rejected.
				newName=cupNameEt.getEditableText().toString().trim();
				if(TextUtils.isEmpty(newName))
				{
					ToastUtils.showShort(this, "亲，请输入水杯名称");
					return;
				}
				// The server call runs on a new thread so it does not block the UI; its result
				// reaches the UI only through myHandler.
				new Thread(new Runnable(){
					@Override
					public void run() {
						saveDeviceInfo();
					}
				}).start();
				break;
		}
	}

	/**
	 * 保存设备信息
	 */
	private void saveDeviceInfo()
	{
		try
		{
			// The call through CupBiz can throw network and timeout exceptions, and each one is
			// caught below and given its own what code.
			int code = mCupBiz.ModifyName(deviceId, newName, "10003");
			
    		// A server code of 0 is remapped to 1, the handler's success case; any other is a failure.
    		if (code == 0)
    		{
    			sendException(null, 1);
    		}
    		else
    		{
    			sendException(null, -1000);
    		}
		}
		catch (BusinessException e)
		{
			// Each exception type maps to its own code, which myHandler turns into the matching
			// Toast.
			sendException(e, 9004);	
		}
		catch (NetworkException e)
		{
			sendException(e, 9001);
		}
		catch (NetworkTimeoutException e)
		{
			sendException(e, 9002);
		}
		catch (ServerNotResponseException e)
		{
			sendException(e, 9003);
		}
		catch (ReLoginException e)
		{
			sendException(e, 9000);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	// Built on the main thread during construction, so Toasts and finish() in refreshCurDeviceData
	// run on the UI thread.
	@SuppressLint("HandlerLeak") public Handler myHandler= new Handler()
    {
		
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				
				// 操作成功，修改成功
				case 1:
					refreshCurDeviceData();
					Toast.makeText(mContext, "修改名称成功", Toast.LENGTH_LONG).show();
					break;
					
				// 操作失败
				case -1000:
					Toast.makeText(mContext, "保存失败，请重试", Toast.LENGTH_LONG).show();
						break;
				case 9004:
					Toast.makeText(mContext, "业务失败", Toast.LENGTH_LONG).show();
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
				//抛的异常
				case 9000:
					// msg.obj holds the ReLoginException passed to sendException, so its string
					// form is appended to the text.
					Toast.makeText(mContext, "异常" + msg.obj, Toast.LENGTH_LONG).show();
					break;
				default:
			}
		}
	};
    
	private void sendException(Exception e, int what)
	{
		// Message.obtain takes a Message from the pool; obj is null for the success and -1000
		// codes.
		Message msg = Message.obtain();
		msg.obj = e;
		msg.what = what;
		myHandler.sendMessage(msg);
	}
	
}
