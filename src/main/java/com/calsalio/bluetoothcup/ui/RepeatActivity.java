/*
 * Lets the user pick which of seven days repeat, kept as a list of 0/1 flags that arrives and is
 * returned through the intent extra "repeatList". An empty list is filled with seven zeros.
 * Tapping a row flips its flag and refreshes RepeatAdapter. Saving requires at least one set flag
 * and then returns the list with result code 2; back finishes without setting a result.
 */
package com.calsalio.bluetoothcup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.adapter.RepeatAdapter;
import com.calsalio.bluetoothcup.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RepeatActivity extends BaseActivity implements View.OnClickListener {
    private List<Integer> repeatList = new ArrayList<>();
    private ImageView backIv;
    private RepeatAdapter adapter;
    private ListView repeatLv;
    private Button saveBtn;
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repeat);
        Intent intent = getIntent();
        // Expects the caller to supply "repeatList"; the list is edited in place and sent back on
        // save.
        repeatList = (List<Integer>) intent.getSerializableExtra("repeatList");
        initView();
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.backIv);
        saveBtn = (Button) findViewById(R.id.saveBtn);
        repeatLv = (ListView) findViewById(R.id.repeatLv);
        backIv.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        // Only an empty list is filled; a non-empty one is used as is, and save reads indexes 0
        // through 6, so it needs at least seven entries.
        if (repeatList.size() == 0) {
            for (int i = 0; i < 7; i++) {
                repeatList.add(0);
            }
        }
        adapter = new RepeatAdapter(RepeatActivity.this, repeatList);
        repeatLv.setAdapter(adapter);
        repeatLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 0 becomes 1 and any other value becomes 0; for example, tapping position 1 of
                // [0,1,…] gives [0,0,…].
                if (repeatList.get(position) == 0) {
                    repeatList.set(position, 1);
                } else {
                    repeatList.set(position, 0);

                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.saveBtn:
                // At least one of the seven flags must be 1; when all are zero a toast is shown
                // and the screen stays open.
                if (repeatList.get(0) == 1 || repeatList.get(1) == 1 || repeatList.get(2) == 1 || repeatList.get(3) == 1 || repeatList.get(4) == 1 || repeatList.get(5) == 1 || repeatList.get(6) == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("repeatList", (Serializable) repeatList);
                    // Result code 2 rather than RESULT_OK, carrying the edited list under
                    // "repeatList".
                    setResult(2, intent);
                    finish();
                } else {
                    ToastUtils.showShort(RepeatActivity.this,"亲，至少选择一天！");
                }

                break;
        }

    }
}
