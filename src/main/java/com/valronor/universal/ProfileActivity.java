/*
 * Shows and edits the signed-in user's profile. onCreate builds the views, then initData posts a
 * type "1" request with the stored id and token and fills the screen from the reply;
 * submitUserInfo later posts the edited fields back as type "2". The text fields change only
 * through the dialogs and bottom menu that onClick opens. A new picture goes album pick, then crop
 * into the shared cache file mDestination, then onActivityResult hands the cropped path to
 * uploadImage, which uploads it on a background thread. The returned URL is kept in images or
 * bacund for the next submit, and imageType, set at pick time, tells uploadImage which of the two
 * the crop belongs to.
 */
package com.valronor.universal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.valronor.universal.model.UserProfile;
import com.valronor.universal.utils.GlideEngine;
import com.valronor.universal.utils.PreferencesUtils;
import com.valronor.universal.utils.UploadUtil;
import com.google.gson.Gson;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate and used wherever a Context or a dialog owner is needed,
     * including inside the runOnUiThread blocks posted from the upload threads.
     */
    Context context;

    private LinearLayout profileBack;

    private LinearLayout profileChooseImages;
    private LinearLayout profileChooseBackground;

    private ImageView profileImages;
    private ImageView profileBackground;

    private EditText profileNickName;
    private EditText profileRealName;
    private EditText profileSex;
    private EditText profileSign;
    private EditText profilePhone;

    private Button profileSubmit;

    /**
     * Request codes for the two album picks; onActivityResult switches on them to tell an avatar
     * pick from a background pick, so they must stay distinct from each other and from
     * UCrop.REQUEST_CROP.
     */
    final int imageCode = 2021;
    final int backgroundCode = 2022;

    /**
     * One cache file receives every crop, so each crop overwrites the last one; this works because
     * each crop result is uploaded as soon as it arrives.
     */
    private Uri mDestination;

    /**
     * Stays 0 until a pick succeeds, then becomes 1 for the avatar or 2 for the background. It is
     * set before the crop starts and read when the crop result comes back; uploadImage does
     * nothing while it is 0.
     */
    int imageType = 0;

    private UserProfile userProfile = null;
    // 提交信息时
    private String images;
    /**
     * Holds the URL from a successful background upload, as images does for the avatar;
     * submitUserInfo falls back to the loaded profile value when it is empty.
     */
    private String bacund;
    private String title;
    private String real_title;
    private String sex;
    private String autograph;
    private String wx;
    /**
     * Starts as null, but submitUserInfo sets wx, qq and wb to "1" before every request, so the
     * initial value is never sent.
     */
    private String wb = null;
    private String qq;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profils);
        context = this;
        // UCrop writes its JPEG output to this file in the app cache directory, and the path of
        // the output is what gets uploaded.
        mDestination = Uri.fromFile(new File(context.getCacheDir(), "cropImage.jpeg"));


        // initView must run first, because the profile reply started by initData is written into
        // the views that initView looks up.
        initView();
        initData();
    }

    private void initView() {

        profileBack = findViewById(R.id.profile_back);
        profileBack.setOnClickListener(this);

        profileChooseImages = findViewById(R.id.profile_choose_images);
        profileImages = findViewById(R.id.profile_images);
        profileChooseBackground = findViewById(R.id.profile_choose_background);
        profileBackground = findViewById(R.id.profile_background);
        profileNickName = findViewById(R.id.profile_nickname);
        profileRealName = findViewById(R.id.profile_real_name);
        profileSex = findViewById(R.id.profile_sex);
        profileSign = findViewById(R.id.profile_sign);
        profilePhone = findViewById(R.id.profile_phone);
        profileSubmit = findViewById(R.id.profile_submit);

        // TYPE_NULL together with the null key listeners below keeps the keyboard from editing
        // these fields; their text changes only through the dialogs set up in onClick.
        // profilePhone gets no click listener, so it only shows the masked number.
        profileNickName.setInputType(InputType.TYPE_NULL);
        profileRealName.setInputType(InputType.TYPE_NULL);
        profileSex.setInputType(InputType.TYPE_NULL);
        profileSign.setInputType(InputType.TYPE_NULL);
        profilePhone.setInputType(InputType.TYPE_NULL);

        profileChooseImages.setOnClickListener(this);
        profileChooseBackground.setOnClickListener(this);
        profileNickName.setKeyListener(null);
        profileRealName.setKeyListener(null);
        profileSex.setKeyListener(null);
        profileSign.setKeyListener(null);
        profileNickName.setOnClickListener(this);
        profileRealName.setOnClickListener(this);
        profileSex.setOnClickListener(this);
        profileSign.setOnClickListener(this);
        profileSubmit.setOnClickListener(this);
    }

    private void initData() {

        // With no stored USER_INFO the value is empty, and the JSONObject constructor throws on it,
        // so no profile request is made.
        String userInfo = PreferencesUtils.getString(ProfileActivity.this, ConfigURL.USER_INFO, "");

        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            // getString throws if "id" or "token" is missing; that lands in the outer catch and no
            // request is sent, just as with an empty value.
            String user_id = jsonObject.getString("id");
            String token = jsonObject.getString("token");

            // Type "1" asks for the profile. The reply arrives on the callback, and only a state
            // of 200 fills the screen.
            OkGo.<String>post(ConfigURL.USER_PROFILE)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "1")
                    .params("user_id", user_id)
                    .params("token", token)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试个人信息返回", body);
                            try {
                                JSONObject replyObj = new JSONObject(body);
                                int state = replyObj.getInt("state");
                                String msg = replyObj.getString("msg");
                                // An error reply may come without "data", so it is read with opt
                                // and the state check still shows its msg.
                                JSONObject userProfileData = replyObj.optJSONObject("data");

                                if (state == 200) {
                                    Gson gson = new Gson();
                                    // userProfile is set only on state 200; submitUserInfo sends
                                    // nothing while it is null.
                                    userProfile = gson.fromJson(userProfileData.toString(), UserProfile.class);
                                    setUserProfileData(userProfile);
                                } else {
                                    TipDialog.show(ProfileActivity.this, msg, TipDialog.TYPE.ERROR);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setUserProfileData(UserProfile userProfile) {
        // The avatar is loaded as a bitmap and center-cropped, and setResource is overridden so
        // the view gets a circular RoundedBitmapDrawable instead of the plain square bitmap.
        Glide.with(context).asBitmap().load(userProfile.getImages()).centerCrop().into(new BitmapImageViewTarget(profileImages) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                profileImages.setImageDrawable(circularBitmapDrawable);
            }
        });
        Glide.with(context).load(userProfile.getBacund()).into(profileBackground);
        // Empty title or real name values are shown as blank text.
        profileNickName.setText(TextUtils.isEmpty(userProfile.getTitle()) ? "" : userProfile.getTitle());
        profileRealName.setText(TextUtils.isEmpty(userProfile.getReal_title()) ? "" : userProfile.getReal_title());

        // Sex code 0 shows blank, 1 shows the first menu label, and any other nonzero code shows
        // the second. submitUserInfo maps the labels back, so a loaded 2 goes out again as "2".
        if (userProfile.getSex() == 0) {
            profileSex.setText("");
        } else {
            profileSex.setText((userProfile.getSex() == 1) ? "男" : "女");
        }

        profileSign.setText(TextUtils.isEmpty(userProfile.getAutograph()) ? "" : userProfile.getAutograph());

        // Masking keeps the first three characters, puts four asterisks in place of indexes 3 to
        // 6, and keeps everything from index 7 on; for example, 12345678901 becomes 123****8901.
        String phoneNumber = PreferencesUtils.getString(context, ConfigURL.USER_PHONE);
        if (!TextUtils.isEmpty(phoneNumber)) {
            String startString = phoneNumber.substring(0, 3);
            String endString = phoneNumber.substring(7);
            phoneNumber = startString + "****" + endString;
            profilePhone.setText(phoneNumber);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; each listener set in initView lands on one of
        // these cases.
        switch (v.getId()) {
            case R.id.profile_back:
                finish();
                break;
            case R.id.profile_choose_images:
                // The result of this pick comes back to onActivityResult under imageCode, which
                // starts the square crop; the background pick below comes back under
                // backgroundCode.
                EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                        .setFileProviderAuthority("com.valronor.academic.sample.fileprovider")
                        .start(imageCode);
                break;
            case R.id.profile_choose_background:
                EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                        .setFileProviderAuthority("com.valronor.academic.sample.fileprovider")
                        .start(backgroundCode);
                break;
            case R.id.profile_nickname:
                openInputDialog("昵称", "请输入昵称", profileNickName);
                break;
            case R.id.profile_real_name:
                openInputDialog("真实姓名", "请输入真实姓名", profileRealName);
                break;
            case R.id.profile_sex:
                String[] sex = new String[]{"男", "女"};
                // The chosen label is written straight into the field, and submitUserInfo later
                // turns it into the numeric sex code.
                BottomMenu.show((AppCompatActivity) context, sex, (text, index) -> {
                    profileSex.setText(text);
                }).setTitle("请选择性别");
                break;
            case R.id.profile_sign:
                openInputDialog("签名", "请输入签名", profileSign);
                break;
            case R.id.profile_submit:
                submitUserInfo();
                break;

        }
    }

    private void submitUserInfo() {

        // images and bacund stay empty unless an upload in this screen succeeded; in that case the
        // values loaded from the profile are sent back unchanged. If the profile load never
        // succeeded, userProfile is still null and nothing is sent, so the blank fields do not
        // overwrite the profile.
        if (userProfile == null) {
            TipDialog.show(ProfileActivity.this, "个人信息未加载，无法提交", TipDialog.TYPE.ERROR);
            return;
        }
        if (TextUtils.isEmpty(images)) {
            images = userProfile.getImages();
        }

        if (TextUtils.isEmpty(bacund)) {
            bacund = userProfile.getBacund();
        }

        // Nickname, real name and signature are sent exactly as shown, so a field left blank is
        // sent as an empty string.
        title = profileNickName.getText().toString();
        real_title = profileRealName.getText().toString();

        // Empty text maps to "0", and the two menu labels map to "1" and "2"; any other text
        // leaves sex at whatever an earlier submit set it to.
        String s = profileSex.getText().toString();
        if (TextUtils.isEmpty(s)) {
            sex = "0";
        } else if (s.equals("男")) {
            sex = "1";
        } else if (s.equals("女")) {
            sex = "2";
        }


        autograph = profileSign.getText().toString();

        // wx, qq and wb are sent as "1" on every submit; no control on this screen changes them.
        wx = "1";
        qq = "1";
        wb = "1";

        // The id and token are read again here, as in initData; if they are missing, the parse
        // throws, the outer catch logs it, and no request is made.
        String userInfo = PreferencesUtils.getString(ProfileActivity.this, ConfigURL.USER_INFO, "");

        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            String user_id = jsonObject.getString("id");
            String token = jsonObject.getString("token");

            // Type "2" writes the profile, and it carries every field each time, including images
            // and bacund, which hold either new upload URLs or the loaded values.
            OkGo.<String>post(ConfigURL.USER_PROFILE)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "2")
                    .params("user_id", user_id)
                    .params("token", token)
                    .params("images", images)
                    .params("bacund", bacund)
                    .params("title", title)
                    .params("real_title", real_title)
                    .params("sex", sex)
                    .params("autograph", autograph)
                    .params("wx", wx)
                    .params("qq", qq)
                    .params("wb", wb)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试修改信息返回", body);
                            try {
                                JSONObject replyObj = new JSONObject(body);
                                int state = replyObj.getInt("state");
                                String msg = replyObj.getString("msg");

                                if (state == 200) {
                                    // On success the tip stays for 2000 ms, and its dismiss
                                    // listener closes the activity; any other state shows the
                                    // server msg and keeps the screen open.
                                    TipDialog.show(ProfileActivity.this, "提交成功", TipDialog.TYPE.SUCCESS).setTipTime(2000)
                                            .setOnDismissListener(() -> {
                                                ProfileActivity.this.finish();
                                            });
                                } else {
                                    TipDialog.show(ProfileActivity.this, msg, TipDialog.TYPE.ERROR);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The OK listener copies the entered string into the given view, which is how nickname, real
     * name and signature get their text.
     */
    private void openInputDialog(String title, String hint, TextView textView) {
        InputDialog.show((AppCompatActivity) context, title, hint, "确定", "取消").setOnOkButtonClickListener((baseDialog, v, inputStr) -> {
            textView.setText(inputStr);

            return false;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UCrop.REQUEST_CROP must differ from the pick request codes imageCode and backgroundCode;
        // otherwise a crop result would be read as a new album pick.
        switch (requestCode) {
            case imageCode:
                if (RESULT_OK == resultCode) {
                    imageType = 1;
                    // Only the first returned photo is used, even if the album returned several.
                    ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS);
                    Uri sourceUri = resultPhotos.get(0).uri;
                    // The avatar is cropped at 1:1 under a circle mask, and the background below
                    // is cropped at 16:9.
                    startCircleCropActivity(sourceUri, 1, 1);
                }
                break;
            case backgroundCode:
                if (RESULT_OK == resultCode) {
                    imageType = 2;
                    ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS);
                    Uri sourceUri = resultPhotos.get(0).uri;
                    startCropActivity(sourceUri, 16, 9);
                }
                break;
            case UCrop.REQUEST_CROP:
                if (RESULT_OK == resultCode) {
                    // UCrop.getOutput gives back the URI of mDestination.
                    Uri uri = UCrop.getOutput(data);
                    // Decoding the encoded path turns the file URI into a plain filesystem path,
                    // for example %20 back into a space, so that new File(path) in uploadImage
                    // finds the crop.
                    uploadImage(Uri.decode(uri.getEncodedPath()));
                }
                break;
        }
    }

    /**
     * imageType picks the branch. Each branch shows a wait dialog, then runs the blocking upload
     * on a new thread because the call returns the response body directly. All dialog and view
     * updates go back through runOnUiThread.
     */
    private void uploadImage(String path) {
        if (imageType == 1) {
            WaitDialog.show((AppCompatActivity) context, "头像上传中...");
            new Thread(() -> {

                try {
                    File file = new File(path);
                    String string = UploadUtil.getInstance().upload(ConfigURL.UPLOAD_IMAGES, file).string();
                    Log.d("上传头像返回结果", string);
                    JSONObject jsonObject = new JSONObject(string);
                    // Upload replies report "status", not the "state" used by the profile replies,
                    // and carry the stored URL in "tup".
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    if (status == 200) {
                        // Storing the URL here is what makes the next submitUserInfo send the new
                        // avatar instead of the loaded one.
                        images = jsonObject.getString("tup");
                        runOnUiThread(() -> {
                            TipDialog.show((AppCompatActivity) context, "头像上传成功", TipDialog.TYPE.SUCCESS).setTipTime(2000)
                                    .setOnDismissListener(() -> {
                                        // The new avatar is drawn only after the success tip is
                                        // dismissed, using the same circular drawable as
                                        // setUserProfileData.
                                        Glide.with(context).asBitmap().load(images).centerCrop().into(new BitmapImageViewTarget(profileImages) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                                circularBitmapDrawable.setCircular(true);
                                                profileImages.setImageDrawable(circularBitmapDrawable);
                                            }
                                        });
                                    });
                        });
                    } else {
                        runOnUiThread(() -> TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.ERROR));
                    }

                } catch (IOException | JSONException e) {
                    // On an I/O or JSON failure the error tip replaces the wait dialog.
                    e.printStackTrace();
                    runOnUiThread(() -> TipDialog.show((AppCompatActivity) context, "头像上传失败", TipDialog.TYPE.ERROR));
                }
            }).start();

        } else if (imageType == 2) {
            WaitDialog.show((AppCompatActivity) context, "背景上传中...");
            new Thread(() -> {

                try {
                    File file = new File(path);
                    String string = UploadUtil.getInstance().upload(ConfigURL.UPLOAD_IMAGES, file).string();
                    Log.d("上传背景返回结果", string);
                    JSONObject jsonObject = new JSONObject(string);
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    if (status == 200) {
                        // As with the avatar, this URL replaces the loaded background on the next
                        // submit.
                        bacund = jsonObject.getString("tup");
                        runOnUiThread(() -> {
                            TipDialog.show((AppCompatActivity) context, "背景上传成功", TipDialog.TYPE.SUCCESS).setTipTime(2000)
                                    .setOnDismissListener(() -> {
                                        // The background is shown with Glide's default fitting,
                                        // with no rounding, after the tip is dismissed.
                                        Glide.with(context).load(bacund).into(profileBackground);
                                    });
                        });
                    } else {
                        runOnUiThread(() -> TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.ERROR));
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    // Failures show the error tip in place of the wait dialog; bacund keeps its
                    // previous value, so a submit still sends the old background.
                    runOnUiThread(() -> TipDialog.show((AppCompatActivity) context, "背景上传失败", TipDialog.TYPE.ERROR));
                }
            }).start();

        }

    }

    /**
     * 开始剪裁图片
     *
     * @param sourceUri 源图片uri
     * @param x         宽度比例
     * @param y         高度比例
     */
    public void startCropActivity(Uri sourceUri, int x, int y) {
        // JPEG at quality 100 with the bottom controls hidden leaves only the fixed aspect ratio
        // to crop with. withMaxResultSize caps the output at 512 by 512, so a 16:9 background
        // comes out no larger than 512 by 288.
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        options.setHideBottomControls(true);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        options.setShowCropGrid(false);
        //设置源uri及目标uri
        UCrop.of(sourceUri, mDestination)
                //长宽比
                .withAspectRatio(x, y)
                //图片大小
                .withMaxResultSize(512, 512)
                .withOptions(options)
                .start(this);
    }

    /**
     * 开始剪裁图片（圆形遮罩）
     *
     * @param sourceUri 源图片uri
     * @param x         宽度比例
     * @param y         高度比例
     */
    public void startCircleCropActivity(Uri sourceUri, int x, int y) {
        // Unlike startCropActivity, this hides the crop frame and dims the image outside a circle.
        // The saved file is still a square JPEG up to 512 by 512, and the round look on screen
        // comes from the RoundedBitmapDrawable used when it is displayed.
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        options.setHideBottomControls(true);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        options.setShowCropFrame(false);
        options.setShowCropGrid(false);
        options.setCircleDimmedLayer(true);
        //设置源uri及目标uri
        UCrop.of(sourceUri, mDestination)
                //长宽比
                .withAspectRatio(x, y)
                //图片大小
                .withMaxResultSize(512, 512)
                .withOptions(options)
                .start(this);
    }

}
