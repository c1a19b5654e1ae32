/*
 * Lets the user pick or type a search keyword and returns it to the caller as the "keyword" extra
 * with RESULT_OK. History is stored in DueFunSp as one string in which each keyword is followed by
 * a "▓" separator, with three sample entries as the default. It is split on load, saved with the
 * new keyword at the front on confirm, and emptied by the clear footer.
 */
package com.android.ydl.duefun.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunSp;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.adapter.KeywordAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 关键字
 */
public class KeywordActivity extends BaseActivity {
	private ListView lvHis;
	private EditText edtKey;
	private KeywordAdapter adapter;
	private List<String> items;
	private LinearLayout loFooter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyword);
		initActionBar("关键字", null);
		// 展示历史记录网格
		lvHis = (ListView) findViewById(R.id.keyword_lv_his);
		String[] keys = DueFunSp.getString("sp.search.key.his", "酒店▓桑拿浴▓体育中心▓").split("▓");
		items = new ArrayList<String>();
		// Splitting drops empty pieces; for example, "a▓b▓" gives a and b, and "▓" alone gives
		// nothing.
		for(String key : keys) if(!"".equals(key)) items.add(key);

		adapter = new KeywordAdapter(ct, items);
		// The footer with the clear action is added only when there is history to clear.
		if(items.size() > 0){
			loFooter = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.footer_keyword_list, null);
			lvHis.addFooterView(loFooter);
			loFooter.setOnClickListener(this);
		}
		
		lvHis.setAdapter(adapter);
		lvHis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String text = items.get(position);
				if(text != null){
					Intent it = new Intent();
					it.putExtra("keyword", text);
					setResult(Activity.RESULT_OK, it);
				}
				// Finishes either way; a null entry closes without setting a result.
				finish();
			}
		});
		
		edtKey = (EditText) findViewById(R.id.keyword_edt_search);
		setRight("确定");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.action_bar_layout_right:
			String key = edtKey.getText().toString();
			if("".equals(key)){
				ToastUtil.showMessage(ct, "请输入或选择关键字");
				return;
			}
			
			// 把当前数据保存
			String keys = "";
			// The new keyword goes first, followed by the old ones; for example, key c with items
			// a and b saves "c▓a▓b▓".
			keys += key + "▓";
			for(String str : items) keys += str + "▓";
			DueFunSp.putString("sp.search.key.his", keys);
			
			Intent it = new Intent();
			it.putExtra("keyword", key);
			setResult(Activity.RESULT_OK, it);
			finish();
			break;
		case R.id.keyword_layout_clear:
			items.clear();
			// Stored as a lone separator, which loads back as an empty list.
			DueFunSp.putString("sp.search.key.his", "▓");
			adapter.notifyDataSetChanged();
			loFooter.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}
}
