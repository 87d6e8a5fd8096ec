/*
 * Hosts the main screen as four tabs, in the order index, messages, find and my, with the action
 * bar hidden, and listens for a forced-offline broadcast for as long as the activity lives.
 */
package cn.brasazo.customer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.fragment.FindFragment;
import cn.brasazo.customer.fragment.IndexFragment;
import cn.brasazo.customer.fragment.MsgExamFragment;
import cn.brasazo.customer.fragment.MyFragment;

import com.garvodor.ZhongYiTrain.R;

import org.brasazo.ones.base.activity.TabHostActivity;

public class MainActivity extends TabHostActivity {
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBaseActionBar().hide();
        addTabHost();
    }

    private void addTabHost() {
        addTabBar(R.drawable.selector_main_index, new IndexFragment());
        addTabBar(R.drawable.selector_main_msg, new MsgExamFragment());
        addTabBar(R.drawable.selector_main_find, new FindFragment());
        addTabBar(R.drawable.selector_main_my, new MyFragment());
        // The receiver is registered once the tabs exist and stays registered until onDestroy.
        initBroadcast();
    }

    /**
     * 注册账号强制下线广播
     */
    private void initBroadcast(){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast that reaches this receiver shows the offline dialog; the intent's
                // contents are not checked.
                AppContext.getInstance().showOfflineDialog();
            }
        };
        IntentFilter filter = new IntentFilter("com.zhongyi.forced.offline");
        registerReceiver(receiver,filter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver set up during onCreate; this pairing relies on initBroadcast
        // having run, which addTabHost always does.
        unregisterReceiver(receiver);
    }
}
