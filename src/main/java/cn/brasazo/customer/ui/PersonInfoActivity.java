/*
 * Shows and edits the signed-in user's profile. onCreate lays out the rows, sends the profile
 * request and prepares a camera target file, and onRequestFinished fills the rows and caches the
 * returned UserInfo in AppContext. Tapping the avatar opens a bottom popup that checks storage
 * permission and then starts the camera or the gallery. Either image goes through
 * ClipImageActivity, and the cropped file is uploaded by updateUserInfo, as is a nickname coming
 * back from NickNameActivity. A successful update calls getUserInfo again, so the rows are
 * refreshed from the server.
 */
package cn.brasazo.customer.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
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
import org.brasazo.ones.base.utils.SharedPreferenceUtil;
import org.brasazo.ones.base.utils.ToastUtils;
import org.brasazo.ones.base.widgets.CircleImageView;

/**
 * 个人信息页
 */
public class PersonInfoActivity extends ActionBarActivity implements View.OnClickListener{
    private TextImgLayoutInfo nickname;
    private TextImgLayoutInfo name,branches,faCode,company;
    private RelativeLayout imageLayout;
    private TextImgLayoutInfo phone;
    private CircleImageView personIcon;

    /**
     * These request codes route results: 100–102, 105 and PHONE=1 come back through
     * onActivityResult, and 103 and 104 through onRequestPermissionsResult. They must stay
     * distinct, because both callbacks switch on the code alone.
     */
    private final int REQUEST_CAPTURE=100;
    private final int REQUEST_PICK=101;
    private final int REQUEST_CROP_PHOTO=102;
    private final int READ_EXTERNAL_STORAGE_REQUEST_CODE=103;
    private final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE=104;
    private final int UPDATE_NICKNAME=105;
    private final int PHONE=1;

    private File tempFile;//拍照临时存储文件
    /**
     * Set to false only when the profile reply has code -3, and never set back to true in this
     * class, so row taps stay blocked for the rest of this page's life.
     */
    private boolean isOnClick=true;//该用户是否可点击;  false不可点击


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_person_info);
        setActionBarTitle(R.string.personInfo);
        initViews();
        createCameraTempFile(savedInstanceState);
    }

    private void initViews(){
        nickname=(TextImgLayoutInfo)findViewById(R.id.nickname);
        company=(TextImgLayoutInfo)findViewById(R.id.company);
        imageLayout=(RelativeLayout) findViewById(R.id.personImg);
        personIcon=(CircleImageView)findViewById(R.id.persionIcon);
        nickname.setText(getResources().getString(R.string.nickname));

        phone=(TextImgLayoutInfo)findViewById(R.id.phone_layout);
        phone.setText(getResources().getString(R.string.binding_phone));
        // The cached login name is shown as the bound phone. Masking keeps the first three and
        // last four digits of an 11-digit run, so 12345678901 becomes 123****8901; text without
        // such a run is shown unchanged.
        String phoneString=SharedPreferenceUtil.getString(this,"userName");
        if(!TextUtils.isEmpty(phoneString)){
            phoneString=phoneString.replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2");
            phone.setRightText(""+phoneString);
        }else{
            phone.setRightText(getResources().getString(R.string.un_binding_phone));
        }
        phone.setVisibility(View.GONE);

        name=(TextImgLayoutInfo)findViewById(R.id.name_layout);
        branches=(TextImgLayoutInfo)findViewById(R.id.branches);
        faCode=(TextImgLayoutInfo)findViewById(R.id.faCode);

        name.setText(getResources().getString(R.string.register_text_true_name));
        branches.setText(getResources().getString(R.string.subsidiary));
        faCode.setText(getResources().getString(R.string.faCode));
        company.setText(getResources().getString(R.string.company));

        // These four server-filled rows hide their next marker, and initListener gives them no
        // click listener.
        company.setHiddenNext();
        name.setHiddenNext();
        branches.setHiddenNext();
        faCode.setHiddenNext();

        // The profile request goes out before the listeners are attached. Its reply arrives later
        // in onRequestFinished, so isOnClick is still true for any tap made before then.
        getUserInfo();
        initListener();
    }

    private void initListener(){
        nickname.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        phone.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        if(requestCode==WRITE_EXTERNAL_STORAGE_REQUEST_CODE){
            if(grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
                gotoCarema();
            }
        }else if(requestCode==READ_EXTERNAL_STORAGE_REQUEST_CODE){
            if(grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
                gotoPhoto();
            }
        }
    }

    @Override
    public void onClick(View v){
        // The intent starts out aimed at NickNameActivity; the phone case retargets this same
        // intent to PhoneActivity.
        Intent intent=new Intent();
        intent.setClass(this,NickNameActivity.class);
        switch (v.getId()){
            case R.id.nickname:
                if(isOnClick){
                    // Type "0" is passed to NickNameActivity, and onActivityResult reads a
                    // "nickname" extra from its result under UPDATE_NICKNAME.
                    intent.putExtra("type","0");
                    startActivityForResult(intent,UPDATE_NICKNAME);
                }
                break;
            case R.id.personImg:
                if(isOnClick)
                    uploadHeadImage();
                break;
            case R.id.phone_layout:
                if(isOnClick){
                    intent.setClass(this,PhoneActivity.class);
                    intent.putExtra("type","1");
                    startActivityForResult(intent,PHONE);
                }
                break;
        }
    }

    /**
     * Builds the bottom popup that offers camera, gallery or cancel. Each button dismisses it
     * after acting, and every closing path runs the dismiss listener, which undoes the dimming set
     * below.
     */
    private void uploadHeadImage(){
        View popView= LayoutInflater.from(this).inflate(R.layout.layout_popupwindow,null);
        TextView item_camera=(TextView)popView.findViewById(R.id.btn_camera);
        TextView item_photo=(TextView)popView.findViewById(R.id.btn_photo);
        TextView item_cancel=(TextView)popView.findViewById(R.id.btn_cancel);

        final PopupWindow popupWindow=new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with setOutsideTouchable lets a tap outside the popup
        // close it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setOutsideTouchable(true);
        View parentView= LayoutInflater.from(this).inflate(R.layout.activity_main,null);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM,0,0);
        //设置背景透明度
        final WindowManager.LayoutParams params=getWindow().getAttributes();
        params.alpha=0.5f;
        getWindow().setAttributes(params);
        //关闭popupWindow时透明度恢复为完全不透明
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha=1f;
                getWindow().setAttributes(params);
            }
        });

        item_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                //权限申请
                int hasWrite= ContextCompat.checkSelfPermission(
                        PersonInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // Without write permission the camera is not started now;
                // onRequestPermissionsResult calls gotoCarema once the permission is granted. The
                // popup is dismissed in both branches.
                if(hasWrite!=PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(PersonInfoActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                }else{
                    gotoCarema();
                }
                popupWindow.dismiss();
            }
        });
        item_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hasRead= ContextCompat.checkSelfPermission(
                        PersonInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                // The gallery follows the same pattern: gotoPhoto runs here, or later from
                // onRequestPermissionsResult under code 103.
                if(hasRead!=PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(PersonInfoActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            READ_EXTERNAL_STORAGE_REQUEST_CODE);
                }else{
                    gotoPhoto();
                }
                popupWindow.dismiss();
            }
        });
        item_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Opens a chooser over apps that can pick from external images; the selected Uri comes back as
     * the result data under REQUEST_PICK.
     */
    private void gotoPhoto(){
        Intent intent =new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "请选择图片"),REQUEST_PICK);
    }

    private void gotoCarema(){
        // The folder may not exist yet: storage can be unwritable when the page opens.
        checkDirPath(tempFile.getParent());
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(Build.VERSION.SDK_INT> Build.VERSION_CODES.M){
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,FileProvider.getUriForFile(this,getApplicationContext().getPackageName()+".provider",tempFile));
        }else{
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));
        }
        startActivityForResult(captureIntent, REQUEST_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // The camera app can run long enough for this activity to be destroyed. Saving the File
        // keeps its path, so a new timestamped name is not made and onActivityResult reads the
        // file the camera wrote.
        outState.putSerializable("tempFile",tempFile);
    }

    /**
     * A fresh target is named from the current time in milliseconds plus ".jpg" under the external
     * storage "image" folder, and that folder is created if it is absent. The file itself is not
     * created here; the camera writes it.
     */
    private void createCameraTempFile(Bundle savedInstanceState){
        if(savedInstanceState!=null&&savedInstanceState.containsKey("tempFile")){
            tempFile=(File)savedInstanceState.getSerializable("tempFile");
        }else{
            tempFile=new File(checkDirPath(Environment.getExternalStorageDirectory().getPath()+"/image/"), System.currentTimeMillis()+".jpg");
        }
    }

    /**
     * Creates the directory and any missing parents, then returns the same path so the call can be
     * used inline. A null or empty path returns "" without touching the file system.
     */
    private static String checkDirPath(String dirPath){
        if(TextUtils.isEmpty(dirPath)){
            return "";
        }

        File file=new File(dirPath);
        if(!file.exists()){
            file.mkdirs();
        }
        return dirPath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results chain together here: camera and gallery both feed gotoClipActivity, whose crop
        // result under REQUEST_CROP_PHOTO is shown and uploaded. A non-OK result in any case, such
        // as the user backing out, does nothing.
        switch (requestCode){
            case PHONE:
                if(resultCode==RESULT_OK&&data!=null){
                    String phoneString=data.getStringExtra("phoneNum");
                    phoneString=phoneString.replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2");
                    phone.setRightText(""+phoneString);
                }
                break;
            case REQUEST_CAPTURE:
                if(resultCode==RESULT_OK){
                    // The captured image is read from tempFile rather than from data, because with
                    // EXTRA_OUTPUT set the camera writes there.
                    Uri uri=Uri.fromFile(tempFile);
                    gotoClipActivity(uri);
                }
                break;
            case REQUEST_PICK:
                if(resultCode==RESULT_OK){
                    Uri originalUri=data.getData();
                    gotoClipActivity(originalUri);
                }
                break;
            case REQUEST_CROP_PHOTO:
                if(resultCode==RESULT_OK){
                    Uri uri=data.getData();
                    // The crop result carries its image as a Uri. It is resolved to a file path
                    // because BitmapFactory decodes from a path and updateUserInfo uploads a File.
                    if(uri==null){
                        return;
                    }
                    String path=getRealFilePathFromUri(getApplicationContext(),uri);
                    Bitmap bitmap= BitmapFactory.decodeFile(path);
                    // The avatar is updated on screen before the upload, so it shows the crop
                    // while the request runs.
                    personIcon.setImageBitmap(bitmap);
                    /**
                     * 上传服务器代码 path
                     */
                   updateUserInfo(null,new File(path));
                }
                break;
            case UPDATE_NICKNAME:
                if(resultCode==RESULT_OK&&data!=null){
                    // Only the nickname is sent here; with a null file, no "headImage" part is
                    // added.
                    updateUserInfo(data.getStringExtra("nickname"),null);
                }
                break;
        }
    }

    /**
     * "nickname" is always sent. An empty argument falls back to the cached nickname, or "" if
     * that is empty too. The file is optional and goes as "headImage". The reply comes back as
     * flag UPDATE_PERSON_INFO_INT.
     */
    private void updateUserInfo(String nickname,File file){
        Map<String,String> params=new HashMap<>();
        if(!TextUtils.isEmpty(nickname)){
            params.put("nickname",nickname);
        }else{
            // This UserInfo was cached by the last successful profile reply, so an avatar-only
            // update resends the nickname shown on the page.
            UserInfo userInfo=AppContext.getInstance().getUserInfo();
            params.put("nickname",TextUtils.isEmpty(userInfo.getNickname())?"":userInfo.getNickname());
        }

        Map<String, File> fileParams=new HashMap<>();
        if(file!=null)
            fileParams.put("headImage",file);

        // On code 0, onRequestFinished reloads the profile.
        mRequestTask.addHttpPostFileRequest(HttpUrlUtils.UPDATE_PERSON_INFO_INT,
                HttpUrlUtils.UPDATE_PERSON_INFO_URL,params,fileParams,this);
    }

    /**
     * Flag GET_PERSON_INFO_INT. Unlike PersonInfoOtherActivity, no userId is sent.
     */
    private void getUserInfo(){
        Map<String,String> params=new HashMap<>();
        // rootKey is the simple class name "UserInfo", and onRequestFinished checks the reply's
        // bodyObject against that type.
        params.put("token",AppContext.getInstance().getToken());
        params.put("rootKey",UserInfo.class.getSimpleName());
        mRequestTask.addHttpPostRequest(HttpUrlUtils.GET_PERSON_INFO_INT,
                HttpUrlUtils.GET_PERSON_INFO_URL,params,this);
    }

    @Override
    public void onRequestFinished(int flag, ResponseResult result){
        super.onRequestFinished(flag,result);
        switch (flag){
            case HttpUrlUtils.GET_PERSON_INFO_INT:
                // Codes 0 and -3 both fill the rows, and -3 also blocks taps through isOnClick.
                // Any other code only shows the server message.
                if(result.code==0||result.code==-3){
                    if(result.code==-3)isOnClick=false;
                    BaseObject baseObject=result.bodyObject;
                    // The UserInfo is cached in AppContext before the views are filled, and
                    // updateUserInfo relies on that cache for its nickname fallback.
                    if(baseObject instanceof UserInfo){
                        UserInfo userInfo=(UserInfo)baseObject;
                        AppContext.getInstance().saveUserInfo(userInfo);
                        if(userInfo!=null){
                            mGlideUtils.loadImage(getImgUrl(userInfo.getHeadImgUrl()),mContext,personIcon,0.1f,R.drawable.head_default);
                            // Empty or null fields are shown as "", so each row's text is replaced
                            // on every reload.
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
                    // A successful update fetches the profile again, which refreshes both the rows
                    // and the cached UserInfo.
                    getUserInfo();
                }else{
                    ToastUtils.showToastLong(""+result.getMsg());
                }
                break;
        }
    }


    /**
     * Sends the image Uri as the intent data to ClipImageActivity, with REQUEST_CROP_PHOTO as the
     * request code. A null Uri is ignored.
     */
    public void gotoClipActivity(Uri uri){
        if(uri==null)return;
        Intent intent=new Intent();
        intent.setClass(this,ClipImageActivity.class);
        intent.setData(uri);
        startActivityForResult(intent,REQUEST_CROP_PHOTO);
    }

    public static String getRealFilePathFromUri(Context context, Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

}
