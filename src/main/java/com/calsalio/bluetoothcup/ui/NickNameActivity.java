/*
 * Lets the user edit a nickname passed in through the nickName extra and returns the new value to
 * the calling screen.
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

public class NickNameActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backIv, deleteIv;
	private EditText nickNameEt;
	private Button saveBtn;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nickname);
		String nickName=getIntent().getStringExtra("nickName");
		
		backIv = (ImageView) findViewById(R.id.backIv);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		deleteIv = (ImageView) findViewById(R.id.deleteIv);
		nickNameEt = (EditText) findViewById(R.id.nickNameEt);
		nickNameEt.setText(nickName);
		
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

		case R.id.saveBtn:
			// The trimmed text must be 1 to 5 characters long. For example, " Ann " becomes Ann
			// and is returned under the nickname key with result code 4. Empty or longer input
			// only shows a toast and stays on screen.
			content=nickNameEt.getEditableText().toString().trim();
			if(!TextUtils.isEmpty(content)){
				if(content.length()<=5){
					Intent intent=new Intent();
					intent.putExtra("nickname", content);
					setResult(4,intent);
					finish();
				}else{
					ToastUtils.showShort(this, "亲，昵称最多只能5个字哦！");
				}
			}else{
				ToastUtils.showShort(this, "亲，请输入昵称");
			}
			break;

		case R.id.deleteIv:
			// Only clears the field; nothing is returned to the caller until save succeeds.
			nickNameEt.setText("");
			break;

		default:
			break;
		}
	}

}
