/*
 * Shows the about screen and fills the version line with the installed version name.
 */
package cn.brasazo.customer.ui;

import android.os.Bundle;
import android.widget.TextView;

import cn.brasazo.customer.utils.EquipmentUtil;

import com.garvodor.ZhongYiTrain.R;

import java.util.Map;

import org.brasazo.ones.base.activity.ActionBarActivity;

/**
 * 关于我们：应用名称和版本号。
 */
public class AboutActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_about);
        setActionBarTitle(R.string.about);
        TextView tvVersion = findViewById(R.id.tv_version);
        Map<String, Object> version = EquipmentUtil.getVersionCode(this);
        // If the map has no "VersionName" entry, the text reads "版本 " followed by nothing.
        Object name = version.get("VersionName");
        tvVersion.setText("版本 " + (name == null ? "" : name));
    }
}
