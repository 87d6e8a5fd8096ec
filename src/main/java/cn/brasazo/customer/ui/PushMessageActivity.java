/*
 * Shows the push-message screen as a list inside a pull-to-refresh layout. The list rows are the
 * local strings "0" to "9" handed to PushMessageAdapter; no request is made here.
 */
package cn.brasazo.customer.ui;

import android.os.Bundle;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.PushMessageAdapter;
import cn.brasazo.customer.utils.RefreshLayoutUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.List;

import org.brasazo.ones.base.activity.ActionBarActivity;

/**
 * 推送消息页
 */

public class PushMessageActivity extends ActionBarActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.refresh_listview_layout);
        setActionBarTitle(getResources().getString(R.string.push_message));
        initViews();
    }
    private void initViews(){
        BGARefreshLayout mBgaRefreshLayout = findViewById(R.id.mBGARefreshLayout);
        ListView listView = findViewById(R.id.listview);
        RefreshLayoutUtils.getInstance().init(this,mBgaRefreshLayout,true);
        List<String> ss = new ArrayList<>();
        // Builds exactly ten entries.
        for (int i=0;i<10;i++){
            ss.add(""+i);
        }
        PushMessageAdapter adapter=new PushMessageAdapter(this,ss,R.layout.item_push_message);
        listView.setAdapter(adapter);
    }
}
