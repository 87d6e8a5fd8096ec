/*
 * Shows the feedback layout under a title taken from a string resource, and looks up the contact
 * EditText and the feedback button into local variables.
 */
package cn.brasazo.customer.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.garvodor.ZhongYiTrain.R;

import org.brasazo.ones.base.activity.ActionBarActivity;

/**
 * 意见反馈
 */
public class FeedbackActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_feedback);
        setActionBarTitle(getResources().getString(R.string.feedback));
        EditText mContact= (EditText) findViewById(R.id.feedbook_ed);
        Button btn= (Button) findViewById(R.id.feedback_btn);
    }
}
