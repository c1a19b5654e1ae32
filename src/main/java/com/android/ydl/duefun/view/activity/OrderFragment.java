/*
 * Shows six category tiles, each of which opens OrderListActivity with an integer "type" extra.
 * The codes 1 to 6 are the ones OrderListActivity turns into its list titles.
 */
package com.android.ydl.duefun.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.ydl.duefun.R;

public class OrderFragment extends BaseFragment {

    public OrderFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The inflated layout is handed to init; the tiles are then looked up through contentView,
		// which is also the view returned.
		init(inflater.inflate(R.layout.fragment_order, container, false));
		
		contentView.findViewById(R.id.order_layout_jiuba).setOnClickListener(this);
		contentView.findViewById(R.id.order_layout_shuiliao).setOnClickListener(this);
		contentView.findViewById(R.id.order_layout_yezong).setOnClickListener(this);
		contentView.findViewById(R.id.order_layout_ktv).setOnClickListener(this);
		contentView.findViewById(R.id.order_layout_yule).setOnClickListener(this);
		contentView.findViewById(R.id.order_layout_jianshen).setOnClickListener(this);
		
		return contentView;
	}

	@Override
	public void onClick(View view) {
		// super.onClick runs first for every click; an id not matched below starts no activity.
		super.onClick(view);
		Intent it;
		switch (view.getId()) {
		// order_layout_jiuba sends type 4, which OrderListActivity titles as the list of all
		// orders rather than a single category.
		case R.id.order_layout_jiuba:
			it = new Intent(ct, OrderListActivity.class);
			it.putExtra("type", 4);
			startActivity(it);
			break;
		case R.id.order_layout_shuiliao:
			it = new Intent(ct, OrderListActivity.class);
			it.putExtra("type", 1);
			startActivity(it);
			break;
		case R.id.order_layout_yezong:
			it = new Intent(ct, OrderListActivity.class);
			it.putExtra("type", 3);
			startActivity(it);
			break;
		case R.id.order_layout_ktv:
			it = new Intent(ct, OrderListActivity.class);
			it.putExtra("type", 2);
			startActivity(it);
			break;
		case R.id.order_layout_yule:
			it = new Intent(ct, OrderListActivity.class);
			it.putExtra("type", 6);
			startActivity(it);
			break;
		case R.id.order_layout_jianshen:
			it = new Intent(ct, OrderListActivity.class);
			it.putExtra("type", 5);
			startActivity(it);
			break;
		}
	}

}
