/*
 * Shows another user's profile read-only. onCreate reads the "userid" long extra, and initViews
 * sets up the labelled rows with their next markers hidden and sends the profile request for that
 * id at once. onRequestFinished then fills the rows from the returned UserInfo. A reply code of -3
 * still fills the rows but shows no_permission_text, code 0 hides it, and any other code only
 * shows the server message in a toast. No row gets a click listener.
 */
package cn.brasazo.customer.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.UserInfo;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.widgets.TextImgLayoutInfo;

import com.garvodor.ZhongYiTrain.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.BaseObject;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.ToastUtils;
import org.brasazo.ones.base.widgets.CircleImageView;

/**
 * 个人信息页
 */
public class PersonInfoOtherActivity extends ActionBarActivity implements View.OnClickListener{
    private TextImgLayoutInfo nickname;
    private TextImgLayoutInfo name,branches,faCode,company;
    private RelativeLayout imageLayout;
    private TextImgLayoutInfo phone;
    private CircleImageView personIcon;

    private TextView no_permission_text;
    private final int REQUEST_CAPTURE=100;
    private final int REQUEST_PICK=101;
    private final int REQUEST_CROP_PHOTO=102;
    private final int READ_EXTERNAL_STORAGE_REQUEST_CODE=103;
    private final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE=104;
    private final int UPDATE_NICKNAME=105;
    private final int PHONE=1;

    private File tempFile;//拍照临时存储文件
    /**
     * Id of the profile being viewed; it is fixed in onCreate and reused by every reload.
     */
    private long userId;

    private boolean isOnClick=true;//该用户是否可点击

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_person_info_other);
        setActionBarTitle(R.string.personInfo);
        // A missing "userid" extra yields 0, which is still sent in the request as "0".
        userId=getIntent().getLongExtra("userid",0);
        initViews();
    }

    private void initViews(){
        nickname=(TextImgLayoutInfo)findViewById(R.id.nickname);
        company=(TextImgLayoutInfo)findViewById(R.id.company);
        imageLayout=(RelativeLayout) findViewById(R.id.personImg);
        personIcon=(CircleImageView)findViewById(R.id.persionIcon);
        nickname.setText(getResources().getString(R.string.nickname));

        phone=(TextImgLayoutInfo)findViewById(R.id.phone_layout);
        phone.setText(getResources().getString(R.string.login_text_phone));
        phone.setVisibility(View.GONE);

        name=(TextImgLayoutInfo)findViewById(R.id.name_layout);
        branches=(TextImgLayoutInfo)findViewById(R.id.branches);
        faCode=(TextImgLayoutInfo)findViewById(R.id.faCode);
        no_permission_text=(TextView) findViewById(R.id.no_permission_text);

        name.setText(getResources().getString(R.string.register_text_true_name));
        branches.setText(getResources().getString(R.string.subsidiary));
        faCode.setText(getResources().getString(R.string.faCode));
        company.setText(getResources().getString(R.string.company));

        nickname.setHiddenNext();
        // Unlike PersonInfoActivity, the nickname and phone rows also hide their next marker here.
        phone.setHiddenNext();
        company.setHiddenNext();
        name.setHiddenNext();
        branches.setHiddenNext();
        faCode.setHiddenNext();

        getUserInfo(userId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putSerializable("tempFile",tempFile);
    }

    /**
     * Sends the same request as PersonInfoActivity.getUserInfo plus the viewed user's id as
     * decimal text, so id 42 is sent as "42".
     */
    private void getUserInfo(long userid){
        Map<String,String> params=new HashMap<>();
        params.put("token",AppContext.getInstance().getToken());
        params.put("userId", String.valueOf(userid));
        params.put("rootKey",UserInfo.class.getSimpleName());
        mRequestTask.addHttpPostRequest(HttpUrlUtils.GET_PERSON_INFO_INT,
                HttpUrlUtils.GET_PERSON_INFO_URL,params,this);
    }

    @Override
    public void onRequestFinished(int flag, ResponseResult result){
        super.onRequestFinished(flag,result);
        switch (flag){
            case HttpUrlUtils.GET_PERSON_INFO_INT:
                // Because code 0 hides no_permission_text, a later successful reload clears a
                // notice shown by an earlier -3 reply.
                if(result.code==0||result.code==-3){
                    if(result.code==-3){
                        isOnClick=false;
                        no_permission_text.setVisibility(View.VISIBLE);
                    }else{
                        no_permission_text.setVisibility(View.GONE);
                    }
                    BaseObject baseObject=result.bodyObject;
                    // The result is not written to AppContext, so viewing another user leaves the
                    // signed-in user's cached profile unchanged.
                    if(baseObject instanceof UserInfo){
                        UserInfo userInfo=(UserInfo)baseObject;
                        if(userInfo!=null){
                            mGlideUtils.loadImage(getImgUrl(userInfo.getHeadImgUrl()),mContext,personIcon,0.1f,R.drawable.head_default);
                            nickname.setRightText(TextUtils.isEmpty(userInfo.getNickname())?"":userInfo.getNickname());
                            company.setRightText(TextUtils.isEmpty(userInfo.getSubCompany())?"":userInfo.getSubCompany());
                            name.setRightText(TextUtils.isEmpty(userInfo.getName())?"":userInfo.getName());
                            branches.setRightText(TextUtils.isEmpty(userInfo.getBranches())?"":userInfo.getBranches());
                            faCode.setRightText(TextUtils.isEmpty(userInfo.getFaCode())?"":userInfo.getFaCode());
                        }
                    }
                }else{
                    ToastUtils.showToastLong(""+result.getMsg());
                }
                break;
            case HttpUrlUtils.UPDATE_PERSON_INFO_INT:
                if(result.code==0){
                    // A successful update reloads the same userId.
                    getUserInfo(userId);
                }else{
                    ToastUtils.showToastLong(""+result.getMsg());
                }
                break;
        }
    }


}
