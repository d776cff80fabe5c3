/*
 * Lets the user edit a reminder name passed in as the "remindName" extra, and returns the new name
 * under the same key with result code 1 when it is saved.
 */
package com.calsalio.bluetoothcup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.utils.ToastUtils;

/**修改提醒名称页面
 */
public class NotificationNameActivity extends BaseActivity implements View.OnClickListener{

	private ImageView backIv,deleteIv;
	private Button saveBtn;
	private EditText NameEt;
	private String notificationName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_notification_name);
		notificationName = getIntent().getStringExtra("remindName");
		backIv = (ImageView) findViewById(R.id.backIv);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		NameEt = (EditText) findViewById(R.id.NameEt);
		deleteIv = (ImageView) findViewById(R.id.deleteIv);
		// Fills the field with the name the caller passed in.
		NameEt.setText(notificationName);
		backIv.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		deleteIv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;
		case R.id.deleteIv:
			NameEt.setText("");
			break;
		case R.id.saveBtn:
			// The name is trimmed before both checks, so "  tea  " is saved as "tea" (length 3).
			// "abcdef" (length 6) fails the under-6 test, so at most five characters are accepted.
			notificationName = NameEt.getText().toString().trim();
			if(!TextUtils.isEmpty(notificationName)){
				if(notificationName.length()<6){
					Intent intent = new Intent();
					intent.putExtra("remindName", notificationName);
					// Result code 1 carries the name extra. Leaving through backIv sets no result,
					// so the caller receives the default cancel code.
					setResult(1, intent);
					finish();
				}else{
					ToastUtils.showShort(this, "亲。名称限5个字以内哦！");
				}
			}else{
				ToastUtils.showShort(this, "亲。名称不能为空哦！");
			}
			break;
		}
	}
}
