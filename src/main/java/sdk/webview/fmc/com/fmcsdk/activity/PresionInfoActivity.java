/*
 * Shows the signed-in user's profile screen, filling it from the User saved in preferences, and
 * lets the user edit phone, email, password and avatar through dialogs that hand the work to
 * PresionInfoPresenter; the presenter's results come back through the PresionInfoView callbacks
 * here. An avatar change runs as a chain of activity results: the camera (request 2) or a gallery
 * pick (request 1) leads to a crop request (3), whose output file tempsrcavatar.jpg is re-encoded
 * and then uploaded. Logout first uploads each stored "h5_image" record. Success and error
 * callbacks are counted in uploadsFinished against recordList, and logoutSuccess runs once the
 * count reaches the list size. A hidden test-URL row appears after a set sequence of taps on three
 * rows.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.bean.H5UploadImage;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.interfaces.PresionInfoView;
import sdk.webview.fmc.com.fmcsdk.presenter.PresionInfoPresenter;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;
import sdk.webview.fmc.com.fmcsdk.view.AvatarSelectDialog;
import sdk.webview.fmc.com.fmcsdk.view.ChangePasswordDialog;
import sdk.webview.fmc.com.fmcsdk.view.CircleImageView;
import sdk.webview.fmc.com.fmcsdk.view.EditTextDialog;
import sdk.webview.fmc.com.fmcsdk.view.MarqueeTextView;
import sdk.webview.fmc.com.fmcsdk.view.UploadIamgeDialog;

/**
 * One onClick serves every clickable row and dispatches on the view id, so a new row needs both a
 * listener in findView and a branch there.
 */
public class PresionInfoActivity extends BaseActivity<PresionInfoView, PresionInfoPresenter> implements PresionInfoView, View.OnClickListener {

    TitleBar titlebar;
    TextView tvPhone;
    RelativeLayout rlPhone;
    TextView tvEmail;
    RelativeLayout rlEmail;
    RelativeLayout rlModifyPassword;
    CircleImageView myAvatar;
    TextView tvFullname;
    TextView tvAccount;
    TextView tvPost;
    MarqueeTextView tvDepartment;
    TextView tvPhoneFlag;
    ImageView ivPhoneArrow;
    TextView tvEmailFlag;
    TextView tvLogout;
    /**
     * These tap counters for the hidden test row are never reset, so they add up over the whole
     * life of this activity instance.
     */
    int departmentTaps = 0, postTaps = 0, nameTaps = 0;
    RelativeLayout testUrl;
    RelativeLayout rlDepartmentFlag;
    /**
     * Crop output location, set by startPhotoZoom and read back by setPicToView, so a crop must
     * have been started before its result is handled.
     */
    private Uri uritempFile;
    /**
     * Snapshot of the pending image records taken when logout is confirmed; its size is the target
     * that uploadsFinished must reach.
     */
    private List<Record> recordList;
    /**
     * Number of upload callbacks, success or error, since showUploadDialog reset it to zero.
     */
    private int uploadsFinished;
    private UploadIamgeDialog iamgeDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_presion_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Must run before anything below, which uses the view fields it assigns.
        findView();
        titlebar.setTitle(getString(R.string.presion_setting));
        titlebar.setRightImage(R.mipmap.setting);
        titlebar.setRightImgOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getViewContext(), SettingActivity.class));
            }
        });

        // setUserInfo also starts the async avatar fetch, so the avatar appears later than the
        // text fields.
        final User user = PreferencesHelper.getData(User.class);
        User.Record record = user.getRecord();
        setUserInfo(record);

        final SystemSetting systemSetting = PreferencesHelper.getData(SystemSetting.class);
        String mobile_font_color = systemSetting.getRecord().getMOBILE_FONT_COLOR();
        // The stored color is given to Color.parseColor, for example "#FF0000"; a null or empty
        // value keeps the layout's default logout color.
        if (!TextUtils.isEmpty(mobile_font_color)) {
            tvLogout.setTextColor(Color.parseColor(mobile_font_color));
        }

    }

    private void findView() {
        titlebar = findViewById(R.id.titlebar);
        tvPhone = findViewById(R.id.tv_phone);
        rlPhone = findViewById(R.id.rl_phone);
        tvEmail = findViewById(R.id.tv_email);
        rlEmail = findViewById(R.id.rl_email);
        rlModifyPassword = findViewById(R.id.rl_modify_password);
        myAvatar = findViewById(R.id.my_avatar);
        tvFullname = findViewById(R.id.tv_fullname);
        tvAccount = findViewById(R.id.tv_account);
        tvPost = findViewById(R.id.tv_post);
        tvDepartment = findViewById(R.id.tv_department);
        tvPhoneFlag = findViewById(R.id.tv_phone_flag);
        ivPhoneArrow = findViewById(R.id.iv_phone_arrow);
        tvEmailFlag = findViewById(R.id.tv_email_flag);
        tvLogout = findViewById(R.id.tv_logout);
        testUrl = findViewById(R.id.test_url);
        rlDepartmentFlag = findViewById(R.id.rl_department_flag);
        RelativeLayout rl_post_flag = findViewById(R.id.rl_post_flag);
        RelativeLayout rl_name  = findViewById(R.id.rl_name);
        RelativeLayout rl_icon = findViewById(R.id.rl_icon);


        rlPhone.setOnClickListener(this);
        rlEmail.setOnClickListener(this);
        rlModifyPassword.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        testUrl.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        rlDepartmentFlag.setOnClickListener(this);

        rl_post_flag.setOnClickListener(this);
        rl_name.setOnClickListener(this);
        rl_icon.setOnClickListener(this);
        // The avatar row is hidden when "ISSHOWAVATAR" is "0" or missing, because the default is
        // "0"; any other stored value shows it.
        if(sharedPrefs.getString("ISSHOWAVATAR" ,"0").equals("0") ){
            rl_icon.setVisibility(View.GONE);
        }else{
            rl_icon.setVisibility(View.VISIBLE);
        }

        boolean isSdk = sharedPrefs.getBoolean("IS_SDK", false);
        // In SDK mode the logout entry is made INVISIBLE, so it still takes up its space in the
        // layout.
        if (isSdk) {
            tvLogout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected PresionInfoPresenter createPresenter() {
        return new PresionInfoPresenter();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_department_flag) {
            departmentTaps++;
            // The test row is revealed only on a department tap, when post was tapped exactly once
            // and name and department more than 15 times each. For example: post once, name 16
            // times, then the 16th department tap shows it. Because postTaps only grows, a second
            // post tap makes the row unreachable for this instance.
            if (postTaps == 1 && departmentTaps > 15 && nameTaps > 15) {
                testUrl.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.rl_post_flag) {
            postTaps++;
        } else if (id == R.id.rl_name) {
            nameTaps++;
        } else if (id == R.id.tv_phone || id == R.id.rl_phone) {
            // The dialog stays open after rejected input so the user can correct it, and it is
            // dismissed only once the value has been handed to the presenter.
            final EditTextDialog editTextDialog = new EditTextDialog(this, getString(R.string.phone), getString(R.string.hint_setting_phone));
            editTextDialog.show();
            editTextDialog.setClicklistener(new EditTextDialog.ClickListenerInterface() {

                @Override
                public void doConfirm(String content) {
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(PresionInfoActivity.this, context.getString(R.string.wrongful_phone), Toast.LENGTH_SHORT).show();
                    } else if (content.length() <= 4) {
                        Toast.makeText(PresionInfoActivity.this, getString(R.string.wrongful_phone), Toast.LENGTH_SHORT).show();
                    } else {
                        // The screen and the saved user are updated later, in
                        // modifyUserInfoSuccess, and not here.
                        presenter.modifyUserInfo("phone", content);
                        editTextDialog.dismiss();
                    }
                }

                @Override
                public void doCancel() {
                    editTextDialog.dismiss();
                }
            });
        } else if (id == R.id.rl_email) {
            final EditTextDialog editTextDialog = new EditTextDialog(this, getString(R.string.email), getString(R.string.hint_setting_email));
            editTextDialog.show();
            editTextDialog.setClicklistener(new EditTextDialog.ClickListenerInterface() {
                @Override
                public void doConfirm(String content) {
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(PresionInfoActivity.this, getString(R.string.wrongful_email), Toast.LENGTH_SHORT).show();
                    } else {
                        boolean isMatch = content.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
                        if (!isMatch) {
                            Toast.makeText(PresionInfoActivity.this, getString(R.string.wrongful_email), Toast.LENGTH_SHORT).show();
                        } else {
                            presenter.modifyUserInfo("email", content);
                            editTextDialog.dismiss();
                        }
                    }
                }

                @Override
                public void doCancel() {
                    editTextDialog.dismiss();
                }
            });
        } else if (id == R.id.rl_modify_password) {
            final ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog(this);
            changePasswordDialog.show();
            changePasswordDialog.setClicklistener(new ChangePasswordDialog.ClickListenerInterface() {
                @Override
                public void doConfirm(String initialPassword, String newPassword, String againPassword) {
                    // The three strings go to the presenter unchecked, and the dialog closes
                    // whatever the presenter's outcome.
                    presenter.modifyPassword(initialPassword, newPassword, againPassword);
                    changePasswordDialog.dismiss();
                }

                @Override
                public void doCancel() {
                    changePasswordDialog.dismiss();
                }
            });
        } else if (id == R.id.rl_icon) {
            showAvatarDialog();
        } else if (id == R.id.test_url) {
            // Opens H5Activity without its header, on the URL stored under "h5_test", which is
            // empty if none was stored.
            Intent intent = new Intent(this, H5Activity.class);
            intent.putExtra("h5_title", "输入测试地址");
            intent.putExtra("hideH5Header", true);
            intent.putExtra("h5_url", sharedPrefs.getString("h5_test", ""));
            startActivity(intent);
        } else if (id == R.id.tv_logout) {
            // 是否有还未提交的工单
            String isDBdataNotUpload = sharedPrefs.getString("uploadedOfflineData", "0");
            // An "uploadedOfflineData" value of "1" only switches the warning text; the same
            // confirm dialog and logout path follow either way.
            String message;
            if (isDBdataNotUpload.equals("1")) {
                message = getString(R.string.unsubmitted_task_message);
            } else {
                message = getString(R.string.is_logout);
            }

            showLogoutDialog(message);
        }

    }

    /**
     * Starts one upload per record all at once, with the list index passed as its position. The
     * counter is reset first so that callbacks from these uploads count from zero.
     */
    private void showUploadDialog(List<Record> list) {
        iamgeDialog = new UploadIamgeDialog(PresionInfoActivity.this, getString(R.string.uploading_the_picture));
        iamgeDialog.show();
        uploadsFinished = 0;
        for (int i=0; i< list.size() ; i++) {
            presenter.uploadDBImg(list.get(i), i);
        }
    }


    //退出登录提示
    private void showLogoutDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_prompt);
        builder.setMessage(message);
        // Not cancelable, so the dialog can only be closed with its two buttons.
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Pending records are read at confirm time; with none, logout happens straight
                // away, with no upload dialog.
                recordList = DBManager.getDBManager(PresionInfoActivity.this).getRecords("h5_image", null);
                if (recordList.size() > 0) {
                    showUploadDialog(recordList);
                } else {
                    logoutSuccess();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private void showAvatarDialog() {
        final AvatarSelectDialog avatarSelectDialog = new AvatarSelectDialog(this);
        avatarSelectDialog.show();
        avatarSelectDialog.setClicklistener(new AvatarSelectDialog.ClickListenerInterface() {
            @Override
            public void takePhoto() {
                // Samsung devices take the photo with the in-app CameraActivity and other devices
                // use Utility.startPhotoActivity. Both use request code 2 and the file name
                // tempsrcavatar.jpg, which onActivityResult relies on to find the photo.
                if (Build.BRAND.equalsIgnoreCase("samsung")) {
                    Intent intent = new Intent(PresionInfoActivity.this, CameraActivity.class);
                    intent.putExtra("imagename", "tempsrcavatar.jpg");
                    startActivityForResult(intent, 2);
                } else {
                    Utility.startPhotoActivity(PresionInfoActivity.this, 2, "tempsrcavatar.jpg");
                }
                avatarSelectDialog.dismiss();
            }

            @Override
            public void selectAlubm() {
                // A gallery pick returns its chosen image URI under request code 1.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
                avatarSelectDialog.dismiss();
            }
        });
    }

    private void setUserInfo(User.Record record) {
        // The result of this async call arrives in getIconUrlSuccess or getIconUrlError.
        presenter.getIconUrl();
        tvFullname.setText(record.getUserName());
        tvAccount.setText(record.getLoginId());
        // Phone and email replace the layout's placeholder text only when they are non-empty,
        // while post and department are set even when empty.
        if (!TextUtils.isEmpty(record.getPhone())) {
            tvPhone.setText(record.getPhone());
        }
        if (!TextUtils.isEmpty(record.getEmail())) {
            tvEmail.setText(record.getEmail());
        }
        tvPost.setText(record.getEmployeeType());
        tvDepartment.setText(record.getDepartment());

    }

    @Override
    public void modifyUserInfoSuccess(String type, String content) {
        // The saved user is reloaded, one field is changed, and the user is saved back so that the
        // next init shows the new value. Any type other than "phone" or "email" saves the record
        // unchanged.
        User userinfo = UserHelper.getSavedUser();
        User.Record record = userinfo.getRecord();
        if (type.equals("phone")) {
            tvPhone.setText(content);
            record.setPhone(content);

        } else if (type.equals("email")) {
            tvEmail.setText(content);
            record.setEmail(content);

        }
        userinfo.setRecord(record);
        UserHelper.saveUser(userinfo);


    }

    @Override
    public void uploadImgForClientSuccess() {
        // Shows the local file that was just uploaded; if the file is missing, the current avatar
        // is left as it is.
        File file = new File(ImageUtils.getImagePath("tempsrcavatar.jpg", this));
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                myAvatar.setImageBitmap(bitmap);
            } else {
                myAvatar.setImageResource(R.mipmap.icon_default_avatar);
            }
        }
    }

    @Override
    public void uploadImgForClientOnError() {
        ToastMessage(R.string.iamge_upload_failure);
        myAvatar.setImageResource(R.mipmap.icon_default_avatar);
    }

    @Override
    public void uploadDBImgOnError() {
        // The progress dialog closes on the first error, but later callbacks are still counted, so
        // logout still follows once all uploads have reported.
        if (iamgeDialog.isShowing()) {
            iamgeDialog.dismiss();
        }
        ToastMessage(R.string.iamge_upload_failure);
        uploadFinished();
    }

    @Override
    public void uploadDBImgsuccess(Record record, int position) {
        // The local image record is deleted only after its upload succeeds, and only then is it
        // counted.
        Utility.deleteH5Image(this, record);
        uploadFinished();
    }

    // Logout, failed uploads included, waits until every record's upload has finished.
    private void uploadFinished() {
        // With three records where two succeed and one fails, the third callback of either kind
        // brings the count to 3, and logoutSuccess runs exactly once.
        if (++uploadsFinished == recordList.size()) {
            if (iamgeDialog.isShowing()) {
                iamgeDialog.dismiss();
            }
            logoutSuccess();
        }
    }

    @Override
    public void getIconUrlSuccess(String base64Avatar) {
        //1.base64转为图片
        //2.判断文件是否存在
        //3.设置图片
        ImageUtils.base64ToBitmap(base64Avatar, ImageUtils.getImagePath("srcavatar.jpg", this));
        String path = ImageUtils.getImagePath("srcavatar.jpg", this);
        File file = new File(path);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                myAvatar.setImageResource(R.mipmap.icon_default_avatar);
            } else {
                myAvatar.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void getIconUrlError() {
        // On a fetch error the last locally cropped avatar, tempsrcavatar.jpg, is shown if it
        // exists; otherwise the current image stays.
        String path = ImageUtils.getImagePath("tempsrcavatar.jpg", this);
        File file = new File(path);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                myAvatar.setImageResource(R.mipmap.icon_default_avatar);
            } else {
                myAvatar.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the camera, crop and upload chain stops at that step.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // The camera path writes tempsrcavatar.jpg itself, so the returned intent is
                    // not used here. CameraActivity (Samsung) writes it into the H5 image folder.
                    File temp = new File(Build.BRAND.equalsIgnoreCase("samsung")
                            ? ImageUtils.getH5ImagePath("tempsrcavatar.jpg", this) : ImageUtils.getImagePath("tempsrcavatar.jpg", this));
                    startPhotoZoom(Uri.fromFile(temp));
                    break;
                case 1:
                    // The URI returned by the gallery picker goes straight to the crop step.
                    startPhotoZoom(data.getData());
                    break;
                case 3:
                    // The intent is only checked for null; setPicToView reads the cropped image
                    // from uritempFile, not from this intent.
                    if (data != null) {
                        setPicToView(data);
                    }
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order: end the token on the server, reset the offline flag, close the H5 screen, go to
     * login, then post LOGOUT_CLOSE_GPS on RxBus for listeners that stop location tracking.
     */
    public void logoutSuccess() {
        presenter.logout();
        hideLoading();
        sharedPrefs.edit().putString("uploadedOfflineData", "0").apply();
        // H5Activity.instance is a static reference that may be null when no H5 screen is open.
        if (H5Activity.instance != null) {
            H5Activity.instance.finish();
        }
        // The login screen is started before the RxBus post, matching the order the comment above
        // gives.
        Utility.startLoginActivityOrClearData(context);
        H5UploadImage h5UploadImage = new H5UploadImage();
        h5UploadImage.setUploadImageType("LOGOUT_CLOSE_GPS");
        RxBus.getDefault().send(h5UploadImage);

    }

    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a square (1:1) crop at 150 by 150 pixels, written as JPEG to
        // tempsrcavatar.jpg through the "output" extra, with its result returned under request
        // code 3. On non-Samsung camera captures, the crop input and output are the same file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The read and write grants let the crop app open the input URI and write the output URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        uritempFile = Uri.parse("file://" + ImageUtils.getImagePath("tempsrcavatar.jpg", this));
        intent.putExtra("output", uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }

    private void setPicToView(Intent picdata) {
        FileOutputStream fos = null;
        try {
            Bitmap photo;
            // try-with-resources closes the input stream as soon as the cropped bitmap has been
            // decoded.
            try (InputStream in = getContentResolver().openInputStream(uritempFile)) {
                photo = BitmapFactory.decodeStream(in);
            }
            XLog.i("uritempFile" + uritempFile);
            XLog.i("picdata" + photo);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The bitmap is re-encoded as JPEG at quality 100. The old file is deleted and written
            // again at the same path that uploadImgForClient and uploadImgForClientSuccess read.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] bt = stream.toByteArray();
            File avatarFile = new File(ImageUtils.getImagePath("tempsrcavatar.jpg", this));
            if (avatarFile.exists()) {
                avatarFile.delete();
            }
            fos = new FileOutputStream(avatarFile);
            fos.write(bt);
        } catch (FileNotFoundException e) {
            ToastMessage("没有输出文件");
            return;
        } catch (IOException e) {
            ToastMessage(R.string.iamge_upload_failure);
            return;
        } finally {
            if (fos != null) {
                try {
                    // A failure while closing the stream is ignored and does not stop the upload
                    // request below.
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        // The upload is requested only when reading and writing above succeeded.
        presenter.uploadImgForClient();
    }

    /**
     * Copies the image at the given file path into tempsrcavatar.jpg as a re-encoded JPEG. The
     * upload request after the finally block runs whether or not the copy succeeded, and an
     * IOException other than a missing file passes silently.
     */
    private void updateToIcon(String path) {
        FileOutputStream fos = null;
        try {
            Bitmap photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse("file://" + path)));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] bt = stream.toByteArray();
            File avatarFile = new File(ImageUtils.getImagePath("tempsrcavatar.jpg", this));
            if (avatarFile.exists()) {
                avatarFile.delete();
            }
            fos = new FileOutputStream(avatarFile);
            fos.write(bt);
        } catch (FileNotFoundException e) {
            ToastMessage("没有输出文件");
        } catch (IOException e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        presenter.uploadImgForClient();
    }

}
