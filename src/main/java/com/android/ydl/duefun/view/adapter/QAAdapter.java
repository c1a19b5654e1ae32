/*
 * Lists question-and-answer pairs, each a JSON object with question and answer strings, as rows of
 * two text views. Rows are recycled through a Holder kept in the view tag, and getCount reports 0
 * when the list is null.
 */
package com.android.ydl.duefun.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ydl.duefun.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QAAdapter extends BaseAdapter
{
	class Holder
	{
		TextView tvQuestion;
		TextView tvAnswer;
	}
	
	private LayoutInflater inflater;
	private Context ct;
	private List<JSONObject> items;
	
	public QAAdapter(Context ct, List<JSONObject> items)
	{
		this.inflater = LayoutInflater.from(ct);
		this.ct = ct;
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items == null ? 0 : items.size();
	}

	@Override
	public JSONObject getItem(int position)
	{
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder = null;
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_qa, null);
			holder = new Holder();
			holder.tvQuestion = (TextView) convertView.findViewById(R.id.qa_list_tv_question);
			holder.tvAnswer= (TextView) convertView.findViewById(R.id.qa_list_tv_answer);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		
		// A null entry is skipped, so its row keeps the texts of whatever item the recycled view
		// showed before.
		JSONObject json = items.get(position);
		if(json != null)
		{
			try
			{
				holder.tvQuestion.setText(json.getString("question"));
				holder.tvAnswer.setText(json.getString("answer"));
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		return convertView;
	}
}
