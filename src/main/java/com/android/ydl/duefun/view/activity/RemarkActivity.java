/*
 * Lets the user set a remark name for a friend whose id arrives as the "friendId" extra,
 * defaulting to 0 when it is absent. The action bar's right button sends the text with request
 * code 10063. On success the text goes back to the caller as the "nickname" extra with RESULT_OK
 * and the screen closes. On failure the server message is toasted and the screen stays open.
 */
package com.android.ydl.duefun.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ToastUtil;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RemarkActivity extends BaseActivity implements View.OnClickListener{
    EditText etRemark;
    long friendId = 0; // 好友id


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark);

        etRemark = (EditText) findViewById(R.id.etRemark);

        initActionBar("备注", "完成");
        setRight("完成");

        friendId = getIntent().getLongExtra("friendId", 0);
    }

    @Override
    public void onClick(View arg0) {
        super.onClick(arg0);
        switch (arg0.getId()) {
            case R.id.action_bar_layout_right:
                // Only an empty field is rejected. The text is not trimmed, so a remark of only
                // spaces passes.
                if (etRemark.getText().toString().length() == 0) {
                    ToastUtil.showMessage(ct, "请填写备注");
                    return;
                }

                RequestTask req = new RequestTask(ct, 10063, new RequestListener() {

                    @Override
                    public void responseResult(JSONObject json) {
                        ToastUtil.showMessage(ct, "备注成功");
                        Intent i = new Intent();
                        // The caller receives exactly the untrimmed text that was sent as
                        // "nickname".
                        i.putExtra("nickname", etRemark.getText().toString());
                        setResult(Activity.RESULT_OK, i);
                        finish();
                    }

                    @Override
                    public void responseException(String errorMsg) {
                        ToastUtil.showMessage(ct, errorMsg);
                    }
                }, true, null);
                req.execute(
                        new BasicNameValuePair("friendId", friendId+""),
                        new BasicNameValuePair("nickname", etRemark.getText().toString())
                );

                break;
            default:
                break;
        }
    }

}
