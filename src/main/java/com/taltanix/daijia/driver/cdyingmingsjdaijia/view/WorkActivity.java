/*
 * Inflates activity_work and exposes three callbacks that toggle two views: a bar shown when the
 * network is lost and hidden when it reconnects, and a mark shown when a new notice arrives. The
 * callbacks rely on onCreate having already looked up both views.
 */
package com.taltanix.daijia.driver.cdyingmingsjdaijia.view;

import android.os.Bundle;
import android.view.View;

import com.taltanix.daijia.driver.app.R;

public class WorkActivity extends BaseActivity {
    private View noNetBar;
    private View newNoticeMark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);
        noNetBar = findViewById(R.id.no_net_bar);
        newNoticeMark = findViewById(R.id.new_notice_mark);
    }

    public void onNetDisconnected() {
        noNetBar.setVisibility(View.VISIBLE);
    }

    public void onNetConnected() {
        noNetBar.setVisibility(View.GONE);
    }

    public void onNewNotice() {
        newNoticeMark.setVisibility(View.VISIBLE);
    }
}
