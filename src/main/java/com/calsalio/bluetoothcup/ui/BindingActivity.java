/*
 * Binding screen that leads the user into scanning for a cup. Each of three buttons checks that
 * the phone supports BLE, then either opens AddDeviceActivity at once when Bluetooth is on, or
 * asks the system to enable it and continues in onActivityResult. onActivityResult also switches
 * between the failure panel and the success animation panel on result codes 10 and 20. The
 * BluetoothAdapter is looked up in onCreate and kept in a static field that onClick reads.
 */
package com.calsalio.bluetoothcup.ui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.adapter.AddDeviceAdapter;
import com.calsalio.bluetoothcup.application.BluetoothCupApplication;

import java.util.ArrayList;

@SuppressLint("ServiceCast")
public class BindingActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener
{
	private ImageView backIv;
	private LinearLayout bingdingFalseRe;
	private RelativeLayout bingdingRe;
	private RelativeLayout ainimalRe;
	private RelativeLayout	search_rl;
	private ImageView bingdingIv;
	private AnimationDrawable animationDrawable;
	private Button bingdingBtn;
	private Button tryAginBtn;
	private TextView tv_nodevice;
	private Context mContext;
	/**
	 * Request code for the enable-Bluetooth prompt, matched again in onActivityResult to tell that
	 * reply apart.
	 */
	private final static int REQUEST_CODE = 1;    //请求码
	
	//搜索到的设备
    private ListView devicesList_search	;
    //保存发送收集到的设备列表的集合
	private ArrayList<BluetoothDevice> arraySource;
	private AddDeviceAdapter	adapter	;
	private BluetoothManager manager;
	/**
	 * Static, so it outlives this activity instance and can be read as BindingActivity.bleAdapter,
	 * and it stays null when isBlePhone returned false.
	 */
	public static BluetoothAdapter bleAdapter = null;
	private TextView settingTv;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bingding);
		mContext=this;
		initView();
		// Only phones that pass isBlePhone get an adapter, and onClick repeats the same check, so
		// on phones that fail it bleAdapter is not dereferenced.
		if(BluetoothCupApplication.isBlePhone(mContext))
		{
			//获取BluetoothManager
			 BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			 //获取BluetoothAdapter
			 bleAdapter = manager.getAdapter();
		}
	}
    
	//初始化控件
	private void initView(){
		bingdingFalseRe = (LinearLayout) findViewById(R.id.bingdingFalseRe);
		bingdingRe=(RelativeLayout) findViewById(R.id.bingdingRe);
		ainimalRe=(RelativeLayout) findViewById(R.id.ainimalRe);
		search_rl=(RelativeLayout) findViewById(R.id.search_rl);
		tv_nodevice=(TextView) findViewById(R.id.tv_nodevice);
		devicesList_search	= (ListView)findViewById(R.id.devicesList_search);
		backIv=(ImageView) findViewById(R.id.backIv);
		tryAginBtn=(Button) findViewById(R.id.tryAginBtn);
		bingdingBtn=(Button) findViewById(R.id.bingdingBtn);
		bingdingIv=(ImageView) findViewById(R.id.bingdingIv);
		bingdingBtn.setOnClickListener(this);
		tryAginBtn.setOnClickListener(this);
		backIv.setOnClickListener(this);
		tv_nodevice.setOnClickListener(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
     
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 10 and 20 are tested first and regardless of requestCode; they cannot clash
		// with RESULT_OK, which is -1.
		if(10==resultCode)
		{//失败
			// Failure: show the retry panel and hide the bind and animation panels.
			bingdingFalseRe.setVisibility(View.VISIBLE);
			bingdingRe.setVisibility(View.GONE);
			ainimalRe.setVisibility(View.GONE);
			
		}else if(20==resultCode){
			//成功
			bingdingFalseRe.setVisibility(View.GONE);
			bingdingRe.setVisibility(View.GONE);
			// Success: only the animation panel stays visible.
			ainimalRe.setVisibility(View.VISIBLE);
		}else if (requestCode == REQUEST_CODE && resultCode == RESULT_OK)//请求码为REQUEST_CODE且结果码为RESULT_OK
		{
			
			// Reached when the user accepted the system prompt to turn Bluetooth on, so scanning
			// starts just as if the adapter had already been enabled.
			Intent intent = new Intent(this, AddDeviceActivity.class);
			startActivity(intent);
		}        
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.backIv:
			finish();
			break;
			
		// All three buttons share one path: check BLE support, enable Bluetooth if needed, then
		// scan.
		case R.id.bingdingBtn:
		case R.id.tryAginBtn:
		case R.id.tv_nodevice:
			if (BluetoothCupApplication.isBlePhone(mContext)) 
			{//判断用户手机是否支持蓝牙
				if(bleAdapter.isEnabled()){
					Intent intent = new Intent(this, AddDeviceActivity.class);
					startActivity(intent);
				}else{
					 // The system dialog asks the user to turn Bluetooth on, and the answer comes
					 // back to onActivityResult with REQUEST_CODE.
					 Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	                 startActivityForResult(enableBtIntent, REQUEST_CODE);
				}
			}else{
				Toast.makeText(mContext, "对不起！暂时不支持您的设备！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
}
