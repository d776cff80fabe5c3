/*
 * Base activity that BindingActivity and ChangeCupName extend. onCreate sets a title-less portrait
 * window and fetches the application singleton. connectedOrDis keeps the isConnected flag in step
 * with the GATT connect and disconnect action strings. showDialog and hideDialog manage one
 * progress dialog that is created on first use. The showMessage overloads pack their argument into
 * a Bundle and post it to the showMessage handler, where the message's what code says which
 * payload it carries.
 */
package com.calsalio.bluetoothcup.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;

import com.calsalio.bluetoothcup.application.BluetoothCupApplication;
import com.calsalio.bluetoothcup.widget.CustomProgressDialog;

public class BaseActivity extends FragmentActivity
{
	private static final String TAG = "_TAG";
	
	/**
	 * Assigned in onCreate, so it is null until a subclass has called super.onCreate.
	 */
	protected BluetoothCupApplication app = null;
	
	/**
	 * Changed only by connectedOrDis, so it reflects the last connect or disconnect action passed
	 * in.
	 */
	public boolean		isConnected	= false;
	
	public static final String 	ARRAYFLAG			 = "_array";
	/**
	 * The int and String overloads store their payload under this one key, and the handler tells
	 * them apart by msg.what, not by the key.
	 */
	private static final String SHOW_MESSAGGE		 = "_showMessage";
	private static final String SHOW_INTERVAL		 = "_showInterval";
	// activity返回结果的跳转标志
	protected final int	result_Main	= 0;
	
	/**
	 * These codes mark showMessage(int), showMessage(String) and showMessage(String,int) in turn,
	 * and must stay distinct for the handler's switch.
	 */
	private static final int SHOW_INT				 = 0x0001;
	private static final int SHOW_STRING			 = 0x0002;
	private static final int SHOW_TIME			 = 0x0003;
	
	protected final int	result_Search	= 1;
	
	protected CustomProgressDialog 		mShowDialog;
	
	protected void showMessage(String mes)
	{
		Bundle data = new Bundle();
		data.putString(SHOW_MESSAGGE, mes);
		Message msg = new Message();
		msg.setData(data);
		msg.what = SHOW_STRING;
		// sendMessage only queues the message, so it is handled later on the handler's thread, not
		// inside this call.
		showMessage.sendMessage(msg);
	}
	
	@SuppressLint("HandlerLeak")
	protected Handler showMessage = new Handler()
							   {
		
		                           @Override
		                           public void handleMessage(Message msg)
		                           {
			                           super.handleMessage(msg);
			                           Bundle bundle = msg.getData();
			                           switch (msg.what)
			                           {
				                           case SHOW_INT:
					                           break;
				                           case SHOW_STRING:
					                           break;
				                           // SHOW_TIME has no break of its own and falls into
				                           // default.
				                           case SHOW_TIME:
					                       default:
			                           }
		                           }
	                           };
	protected void showMessage(int mes)
	{
		Bundle data = new Bundle();
		data.putInt(SHOW_MESSAGGE, mes);
		Message msg = new Message();
		msg.setData(data);
		msg.what = SHOW_INT;
		showMessage.sendMessage(msg);
	}
	
	/**
	 * 显示信息
	 * @param mes 信息
	 * @param interval 显示时间
	 */
	protected void showMessage(String mes,int interval)
	{
		Bundle data = new Bundle();
		data.putString(SHOW_MESSAGGE, mes);
		data.putInt(SHOW_INTERVAL, interval);
		Message msg = new Message();
		msg.setData(data);
		msg.what = SHOW_TIME;
		showMessage.sendMessage(msg);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#finish()
	 */
	@Override
	public void finish()
	{
		super.finish();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#startActivity(android.content.Intent)
	 */
	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
	}
	
	

	
	/**
	 * 处理连接以及蓝牙断开信号
	 * 
	 * @param action
	 */
	protected void connectedOrDis(String action)
	{
		// Status changes: GATT连接
		if (CON_SUCCESS.equals(action))
		{
			Log.d(TAG, " base连接完成");
			isConnected = true;
		}
		// Status changes: GATT断开连接
		else if (DIS_CONNECT.equals(action))
		{
			Log.d(TAG, "base连接断开");
			isConnected = false;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// No Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		app = BluetoothCupApplication.getInstance();
		Log.d(TAG, "broadcast    :  " + BaseActivity.class.getName());
	}
	
	protected void showDialog()
	{
		// The dialog is created once, made non-cancelable so the back key cannot close it, and
		// reused on later calls.
		if (mShowDialog == null)
		{
			mShowDialog = CustomProgressDialog.createDialog(this);
			mShowDialog.setCancelable(false);
			mShowDialog.show();
		}
		mShowDialog.show();
	}
	
	public void hideDialog()
	{
		// Does nothing if showDialog was never called or the dialog is already dismissed.
		if (mShowDialog != null)
		{
			if (mShowDialog.isShowing())
			{
				mShowDialog.dismiss();
			}
		}
	}
	/**
	 * connectedOrDis compares broadcast actions against these two strings, so a sender must use
	 * exactly these values.
	 */
	static final String	CON_SUCCESS		= "com.rfstar.kevin.service.ACTION_GATT_CONNECTED";			                          
	static final String	DIS_CONNECT		= "com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED";
}
