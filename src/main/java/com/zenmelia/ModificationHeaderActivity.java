/*
 * Lets the signed-in user change their nickname and avatar, then reports the outcome to the caller
 * through the activity result. The caller must pass non-empty "path" (the current avatar) and
 * "nick" extras; otherwise the screen closes at once. Tapping the avatar opens a bottom chooser,
 * and either camera or gallery leads through onActivityResult to a 1:1 crop. setPicToView then
 * saves the cropped bitmap as a PNG named imageName, and postPhoneService uploads it. The save
 * button posts the edited nickname through postNickName. Both uploads share one progress dialog
 * and record success in isModifyHeaderOk or isModifyNickName, which goBack packs into the result
 * intent.
 */
package com.zenmelia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.SimpleArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseActivity;
import com.base.BaseApplication;
import com.base.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.JsonParse.JsonParser;
import com.utils.LogUtils;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.ToastUtils;
import com.utils.Tools;
import com.utils.UtilSharedPreference;
import com.view.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称，头像
 */
public class ModificationHeaderActivity extends BaseActivity {
    private final static String TAG = "ModificationHeaderActivity";
    private Bitmap photo;
    private ModificationHeaderActivity context;
    private CircleImageView head;
    /**
     * Request codes told apart in onActivityResult: the gallery pick, the camera capture, and the
     * crop step that both of them lead into.
     */
    private final static int REQUEST_CODE_IMAGE = 0x3000;
    public final static int CameraRequestCode = 0x3001;
    public final static int Cutting = 0x3002;
    private Dialog dialog;
    private String oldPath;
    private String nick;
    private EditText edit_nick;
    private String imagePath;
    private TextView account_tv;
    private String filePath;
    private ImageView image_back;
    private TextView tv_save;
    /**
     * File name under BaseApplication.f_image for the current avatar attempt. It gets a fresh
     * timestamp name each time camera or gallery is chosen, and both the camera result and
     * setPicToView reuse it.
     */
    private String imageName = "";
    /**
     * Set only after the server accepts an avatar upload; goBack reads both flags.
     */
    private boolean isModifyHeaderOk;
    private boolean isModifyNickName = false;
    private AlertDialog mModifyHeadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modification_header);
        context = this;
        // Both extras are required. An empty value for either one shows a data error toast and
        // finishes the screen before any view is bound.
        oldPath = getIntent().getExtras().getString("path", "");
        nick = getIntent().getExtras().getString("nick", "");
        filePath = "";
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(nick)) {
            ToastUtils.showShort(context, "数据异常");
            ScreenSwitch.finishNormal(context);
        } else {
            // One progress dialog is shared by the avatar and nickname uploads. Each request shows
            // it in onStart and dismisses it on success or failure.
            dialog = MyDialog.getInstance().setMessageProgressDialog(context, "正在上传...");
            initView();
        }
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        tv_save = (TextView) findViewById(R.id.tv_save);
        head = (CircleImageView) findViewById(R.id.head);
        edit_nick = (EditText) findViewById(R.id.edit_nick);
        account_tv = (TextView) findViewById(R.id.account_tv);

        image_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        head.setOnClickListener(this);
        edit_nick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The save button appears only while the field is non-empty and differs from the
                // current nick. For example, editing "Tom" to "Tim" shows it, and typing back to
                // "Tom" hides it again. The comparison uses untrimmed text, so a field of spaces
                // still shows the button; onClick then trims it to empty and refuses it.
                if (s.length() > 0 && !s.toString().equals(nick)) {
                    tv_save.setVisibility(View.VISIBLE);
                } else {
                    tv_save.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ImageLoader.getInstance().displayImage(oldPath, head);
        edit_nick.setText(nick);
        // BaseApplication.user must already be set here, because its account is shown read-only.
        account_tv.setText(BaseApplication.user.getAccount());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. Each branch instead relies on data being non-null or, for the
        // camera, on the output file existing.
        switch (requestCode) {
            case REQUEST_CODE_IMAGE://相册
                if (data != null) {
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                }
                break;
            case CameraRequestCode://相机
                // The camera was told to write to this exact file in onClick, so the file's
                // presence, not the returned intent, signals a captured photo.
                File temp = new File(BaseApplication.f_image, imageName);
                if (temp.exists()) {
                    startPhotoZoom(Uri.fromFile(temp));
                }
                break;
            case Cutting://裁剪
                if (data != null) {
                    setPicToView(data);
                }
                break;
        }
    }

    /**
     * Asks a crop activity for a square (aspect 1:1) cut scaled to 160 by 160 pixels. With
     * return-data set, the crop activity hands the bitmap back in the result extras under "data",
     * which setPicToView reads.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 160);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, Cutting);
    }

    /**
     * Writes the cropped bitmap as a full-quality PNG to f_image/imageName, overwriting a camera
     * capture of the same name. It keeps the bitmap in photo for display after the upload and
     * starts the upload once the path is known.
     */
    public void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
            if (photo != null) {
                try {
                    File f = new File(BaseApplication.f_image, imageName);
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    FileOutputStream out = new FileOutputStream(f);
                    photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    imagePath = f.getAbsolutePath();
                    if (!TextUtils.isEmpty(imagePath)) {
                        LogUtils.v(TAG,"图片路径="+imagePath);
                        postPhoneService();
                    }
                } catch (Exception e) {
                    // Any failure while writing clears the stored Constants.FileName preference
                    // and calls creatFils, the same step onClick takes when f_image has gone
                    // missing, before asking the user to take the picture again.
                    UtilSharedPreference.saveString(context, Constants.FileName, "");
                    BaseApplication.getInstance().creatFils();
                    LogUtils.e(TAG, "保存图片失败=" + e.toString());
                    Tools.ShowToast(context, "图片保存失败，请重新拍照");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 提交服务器
     */
    private void postPhoneService() {
        try {
            // Sends the account id as JSON with the saved PNG as the file part. On result code
            // "00", the server's path becomes filePath and the user's image URL, the user is saved
            // to preferences, and the avatar shows the local bitmap. Any other code shows
            // errorMsg.
            JSONObject json = new JSONObject();
            json.put("accountId", BaseApplication.getInstance().getCurrentUserAccountId());
            File file = new File(imagePath);
            String jsonText = json.toString();
            String url = "http://server.example/app-client/ac-img";
            NetWorkUtils.postToService(context, url, jsonText, file, null, new NetWorkUtils.RequestCallBackListener() {
                @Override
                public void onStart(long total) {
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                }

                @Override
                public void onCancelled(Exception e) {

                }

                @Override
                public void onLoading(int total, int current, long fileCount) {

                }

                @Override
                public void onSuccess(String result) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    try {
                        SimpleArrayMap<String, Object> map = JsonParser.getUpLoadPhoto(result.trim());
                        String resultCode = (String) map.get("resultCode");
                        String errorMsg = (String) map.get("errorMsg");
                        if ("00".equals(resultCode)) {
                            filePath = (String) map.get("path");
                            isModifyHeaderOk = true;
                            BaseApplication.user.setImageUrl(filePath);
                            UtilSharedPreference.setUser(context, BaseApplication.user);
                            head.setImageBitmap(photo);
                            ToastUtils.showShort(context, "头像上传成功");
                        } else {
                            ToastUtils.showShort(context, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showShort(context, "服务器数据异常");
                    }
                }

                @Override
                public void onFailure(Exception e, String strMsg) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Tools.ShowToast(context, strMsg);
                    // On a failed upload, Tools.deleteFile is called on the local PNG, so a retry
                    // goes through a new capture or pick.
                    Tools.deleteFile(new File(imagePath));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a bottom chooser stretched to the screen width, with camera and gallery buttons. Its
     * content view is set on the window after show(), and both buttons route back to onClick.
     */
    private void showModifyHeadDialog() {
        mModifyHeadDialog = new AlertDialog.Builder(this).create();
        mModifyHeadDialog.show();
        Window window = mModifyHeadDialog.getWindow();
        window.setContentView(R.layout.layout_modify_head_dialog);

        DisplayMetrics displayMetrics = new DisplayMetrics();

        //获取屏幕 宽度
        int width = getResources().getDisplayMetrics().widthPixels;

        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = width; //宽度设置为屏幕的宽度
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);     //设置生效
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        Button btn_take_picture = (Button) window.findViewById(R.id.btn_take_picture);//选择通过摄像机取得照片
        Button btn_photo_album = (Button) window.findViewById(R.id.btn_photo_album);//选择从相册取得照片
        btn_take_picture.setOnClickListener(this);
        btn_photo_album.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                goBack();
                break;
            case R.id.tv_save:
                // This local nick shadows the field of the same name; the field is updated only in
                // isOk, once the server accepts the name.
                String nick = edit_nick.getText().toString().trim();
                if (!TextUtils.isEmpty(nick)) {
                    postNickName(nick);
                } else {
                    ToastUtils.showShort(context, "昵称不能为空！");
                }
                break;
            case R.id.head:
                showModifyHeadDialog();
                break;
            case R.id.btn_take_picture:
                // Either choice closes the chooser. If f_image is null, both picture buttons do
                // nothing more.
                mModifyHeadDialog.dismiss();
                // Before each choice, the image folder is recreated if it was deleted. A fresh
                // name is made from the millisecond clock plus ".png", so each attempt gets its
                // own file.
                if (BaseApplication.f_image != null) {
                    if (!BaseApplication.f_image.exists()) {
                        UtilSharedPreference.saveString(context, Constants.FileName, "");
                        BaseApplication.getInstance().creatFils();
                    }
                    imageName = System.currentTimeMillis() + ".png";
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The "output" extra (MediaStore.EXTRA_OUTPUT) makes the camera save the full
                    // image to this file instead of returning it in the intent.
                    cameraIntent.putExtra("output", Uri.fromFile(new File(BaseApplication.f_image, imageName)));
                    startActivityForResult(cameraIntent, CameraRequestCode);
                }
                break;
            case R.id.btn_photo_album:
                mModifyHeadDialog.dismiss();
                if (BaseApplication.f_image != null) {
                    if (!BaseApplication.f_image.exists()) {
                        UtilSharedPreference.saveString(context, Constants.FileName, "");
                        BaseApplication.getInstance().creatFils();
                    }
                    // The gallery returns its own URI. The name is set now so that the cropped
                    // result has a file to be written to in setPicToView.
                    imageName = System.currentTimeMillis() + ".png";
                    Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(albumIntent, REQUEST_CODE_IMAGE);
                }
                break;
        }
    }

    /**
     * Posts the nickname and account id as JSON without a file. Only result code "00" applies the
     * change through isOk; a failure just closes the dialog without a message.
     */
    private void postNickName(final String nickName) {
        try {
            JSONObject json = new JSONObject();
            json.put("nickName", nickName);
            json.put("accountId", BaseApplication.getInstance().getCurrentUserAccountId());
            NetWorkUtils.postToService(context, "http://server.example/app-client/ac-m", json.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
                @Override
                public void onStart(long total) {
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                }

                @Override
                public void onCancelled(Exception e) {

                }

                @Override
                public void onLoading(int total, int current, long fileCount) {

                }

                @Override
                public void onSuccess(String result) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    try {
                        SimpleArrayMap<String, Object> map = JsonParser.getModifyNickName(result.trim());
                        String resultCode = (String) map.get("resultCode");
                        String errorMsg = (String) map.get("errorMsg");
                        if ("00".equals(resultCode)) {
                            isOk(nickName);
                        } else {
                            Tools.ShowToast(context, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e, String strMsg) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updating nick here makes the text watcher compare later edits against the accepted name, and
     * lets goBack return it.
     */
    private void isOk(String nickName) {
        nick = nickName;
        BaseApplication.user.setNickName(nickName);
        UtilSharedPreference.setUser(context, BaseApplication.user);
        isModifyNickName = true;
        ToastUtils.showShort(context, "昵称修改成功");
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
    }

    /**
     * 返回修改结果并关闭页面
     */
    private boolean goBack() {
        // isModifyNickName is always put in the result, and nickname only when the name changed.
        // The header extras appear only after a successful upload: with a non-empty imagePath they
        // carry the local path and the server path, and with an empty one isModifyHeaderOk is sent
        // as false. The result code is MainActivity.MODIFICATION_HEADER rather than RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("isModifyNickName", isModifyNickName);
        if (isModifyNickName) {
            intent.putExtra("nickname", nick);
        }
        if (isModifyHeaderOk) {//头像修改也成功
            if (!TextUtils.isEmpty(imagePath)) {
                intent.putExtra("isModifyHeaderOk", isModifyHeaderOk);
                intent.putExtra("header", imagePath);
                intent.putExtra("filePath", filePath);
            } else {
                intent.putExtra("isModifyHeaderOk", false);
            }
        }
        setResult(MainActivity.MODIFICATION_HEADER, intent);
        ScreenSwitch.finishNormal(context);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cropped bitmap was shown in the avatar view, so it is recycled only here, when the
        // screen is destroyed.
        if (photo != null && !photo.isRecycled()) {
            photo.recycle();
            photo = null;
        }
        System.gc();
        imagePath = "";
        if (context != null) {
            finish();
            context = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isReturn = false;
        // The back key goes through goBack so the caller still receives the result. Returning true
        // consumes the key, so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//监听对应的按键
            LogUtils.v(TAG, "click back key");
            isReturn = goBack();
        } else {
            isReturn = super.onKeyDown(keyCode, event);
        }
        return isReturn;
    }
}
