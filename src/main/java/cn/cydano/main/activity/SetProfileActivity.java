/*
 * Collects a newly logged-in user's profile and completes the login only once the server accepts
 * it. main() wires the views, pre-fills the avatar and nickname from the UserBean passed by
 * forward(), and opens an age confirmation dialog; declining it closes the screen. Saving
 * validates the nickname, uploads a newly picked avatar through an UploadStrategy, and calls
 * submit(). submit() checks the other fields and sends them with MainHttpUtil.setUserProfile. On
 * success, getBaseInfo() marks the login complete, posts LoginSuccessEvent and opens MainActivity,
 * while the back button clears the stored login and logs out of the IM client.
 */
package cn.cydano.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.cydano.common.CommonAppConfig;
import cn.cydano.common.CommonAppContext;
import cn.cydano.common.activity.AbsActivity;
import cn.cydano.common.bean.UserBean;
import cn.cydano.common.event.LoginSuccessEvent;
import cn.cydano.common.glide.ImgLoader;
import cn.cydano.common.http.HttpCallback;
import cn.cydano.common.interfaces.CommonCallback;
import cn.cydano.common.interfaces.ImageResultCallback;
import cn.cydano.common.upload.FileUploadManager;
import cn.cydano.common.upload.UploadBean;
import cn.cydano.common.upload.UploadCallback;
import cn.cydano.common.upload.UploadStrategy;
import cn.cydano.common.utils.DialogUitl;
import cn.cydano.common.utils.ProcessImageUtil;
import cn.cydano.common.utils.ToastUtil;
import cn.cydano.common.utils.WordUtil;
import cn.cydano.im.utils.ImMessageUtil;
import cn.cydano.main.R;
import cn.cydano.main.dialog.CommonConfirmDialogFragment;
import cn.cydano.main.http.MainHttpUtil;
import cn.cydano.main.utils.CityUtil;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/*
真正的初始化资料， 有了这里，才算真正的登录成功。
 */
public class SetProfileActivity extends AbsActivity implements View.OnClickListener {

    private ImageView mAvatar;
    private EditText mNickname;
    private TextView mConstellation;
    private RadioGroup mRgSelectSex;
    private View mBtnSave;
    /**
     * Created once in main(), and its callback must be set before chooseAvatar() triggers the
     * camera or album, because the picked file only reaches mAvatarFile through that callback.
     */
    private ProcessImageUtil mImageUtil;
    /**
     * Stays null until an image is picked; while it exists on disk, save() always uploads it first
     * instead of checking mAvatarFileUrl.
     */
    private File mAvatarFile;
    /**
     * Kept from the latest createUploadImpl callback and used only inside uploadAvatarImage().
     */
    private UploadStrategy mUploadStrategy;
    /**
     * Shared by uploadAvatarImage() and submit(): the upload path replaces it with a new dialog,
     * and submit() creates one only if it is still null, so one field covers both steps and
     * onDestroy().
     */
    private Dialog mLoading;
    /**
     * Taken from the UserBean; a value of 0 makes save() demand a newly uploaded avatar even when
     * a URL already exists.
     */
    private int mLoginType;
    /**
     * Sent unchanged as the sex value; it stays 2 unless the radio group reports the boy button.
     */
    private int mSexVal = 2;//1男 2女
    /**
     * Empty until it is filled from the UserBean or replaced by the remote file name after a
     * successful upload; submit() sends it as the avatar.
     */
    private String mAvatarFileUrl = "";
    /**
     * Holds the picked date with the dashes removed, in the yyyyMMdd form that calculateAge()
     * expects; it stays empty until a date is confirmed, and submit() rejects that.
     */
    private String mBirthdayVal = "";//生日
    /**
     * Province, city and zone stay null until the address picker fires, and submit() passes them
     * on whether or not they are set.
     */
    private String mProvinceVal;//省
    private String mCityVal;//市
    private String mZoneVal;//区县
    /**
     * Built lazily on the first chooseXinZuo() call and reused after that.
     */
    private String[] mStarArray;
    private EditText mHeight;//身高
    private EditText mWeight;//体重
    private TextView mCity;//居住城市
    private TextView mIntro;//介绍
    private TextView mIntroNum;//介绍字数
    private TextView mBirthday;//生日
    private int mMainType;
    /**
     * Both values come from the launching intent and are only passed on to MainActivity.forward()
     * after a successful save.
     */
    private boolean isShowRecommend;

    /**
     * The three extra keys must match the ones main() reads back, or the defaults (null user,
     * false, 0) are used instead.
     */
    public static void forward(Context context, UserBean u, boolean isShowRecommend, int main_type) {
        Intent intent = new Intent(context, SetProfileActivity.class);
        intent.putExtra("userBean", u);
        intent.putExtra("showRecommend", isShowRecommend);
        intent.putExtra("MainType", main_type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_profile;
    }

    @Override
    protected void main() {
        setTitle(WordUtil.getString(R.string.set_profile));
        mAvatar = findViewById(R.id.avatar);
        mNickname = findViewById(R.id.nickname);
        mRgSelectSex = findViewById(R.id.rg_select_sex);
        mBtnSave = findViewById(R.id.btn_save);
        mHeight = findViewById(R.id.height);
        mWeight = findViewById(R.id.weight);
        mCity = findViewById(R.id.select_city);
        mConstellation = findViewById(R.id.select_constellation);
        mIntro = findViewById(R.id.intro);
        mIntroNum = findViewById(R.id.intro_num);
        mBirthday = findViewById(R.id.birthday);
        mCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCity();
            }
        });
        mConstellation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseXinZuo();
            }
        });
        mBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseBirthday();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mImageUtil = new ProcessImageUtil(this);
        mImageUtil.setImageResultCallback(new ImageResultCallback() {
            @Override
            public void beforeCamera() {

            }

            @Override
            public void onSuccess(File file) {
                if (file != null) {
                    ImgLoader.display(mContext, file, mAvatar);
                    mAvatarFile = file;
                }
            }

            @Override
            public void onFailure() {

            }
        });
        // Reads the launch extras after the listeners are set, so the views exist before they are
        // filled.
        Intent intent = getIntent();
        UserBean u = intent.getParcelableExtra("userBean");
        mMainType = intent.getIntExtra("MainType", 0);
        isShowRecommend = intent.getBooleanExtra("showRecommend", false);
        // Without a UserBean, the login type stays 0 and the avatar URL stays empty, so saving
        // requires a new avatar.
        if (u != null) {
            mLoginType = u.getLoginType();
            mAvatarFileUrl = u.getAvatar();
            if (!TextUtils.isEmpty(mAvatarFileUrl)) {
                ImgLoader.display(mContext, mAvatarFileUrl, mAvatar);
            }
            String nickName = u.getUserNiceName();
            mNickname.setText(nickName);
            // Places the cursor after the pre-filled nickname.
            mNickname.setSelection(nickName.length());
        }
        // Only two button ids change mSexVal; any other checked id leaves the previous value.
        mRgSelectSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_select_girl) {
                    mSexVal = 2;
                } else if (checkedId == R.id.rb_select_boy) {
                    mSexVal = 1;
                }
            }
        });
        mIntro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mIntroNum != null) {
                    // Shows the current length against 100, for example "37/100"; this only
                    // updates the counter and does not limit the text.
                    mIntroNum.setText(s.length() + "/100");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 如果没有头像，则设置默认头像
        if (TextUtils.isEmpty(mAvatarFileUrl)) {
            // The default avatar is looked up by resource name in the "cn.cydano.qingyu" package,
            // so that package must contain a mipmap named app_logo for this image to show.
            Glide.with(this).load(CommonAppContext.sInstance.getResources().getIdentifier("app_logo", "mipmap", "cn.cydano.qingyu")).into(mAvatar);
        }
        // 年龄确认框
        getCommonConfirmDialogFragment().show(getSupportFragmentManager(), "CommonConfirmDialogFragment");
    }

    /**
     * Handles the back, save and avatar views registered in main(); the city, constellation and
     * birthday views use their own listeners.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            save();
        } else if (id == R.id.avatar) {
            chooseAvatar();
        } else if (id == R.id.btn_back) {
            // Backing out clears the stored login and logs out of the IM client, so a user who
            // leaves before the profile is saved is not left logged in.
            CommonAppConfig.getInstance().clearLoginInfo();
            ImMessageUtil.getInstance().logoutImClient();
            finish();
        }
    }

    /*
    获取年龄确认提示框
     */
    private CommonConfirmDialogFragment getCommonConfirmDialogFragment() {
        // The agree callback does nothing, so agreeing only closes the dialog; the cancel callback
        // finishes the activity.
        CommonConfirmDialogFragment commonConfirmDialogFragment = new CommonConfirmDialogFragment();
        commonConfirmDialogFragment.setDialogContent("年龄确认", "本应用中的内容含有适合 18 岁及以上人群使用本应用的相关功能。您是否已满 18 周岁？", "确认已满 18 岁", "否");
        commonConfirmDialogFragment.setAgreeCallback(new CommonCallback<Boolean>() {
            @Override
            public void callback(Boolean bean) {
            }
        });
        commonConfirmDialogFragment.setCancelCallback(new CommonCallback<Boolean>() {
            @Override
            public void callback(Boolean bean) {
                finish();
            }
        });
        return commonConfirmDialogFragment;
    }

    // 点击保存进行了先校验， 然后再执行保存
    private void save() {
        // 校验昵称
        String nickName = mNickname.getText().toString().trim();
        // Checks the nickname first, and submit() checks it again because the upload path reaches
        // submit() asynchronously.
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.show(R.string.set_profile_nickname);
            return;
        }
        // 如果已经将头像从本地保存起来了，必须等待上传成功才可以，所以上传
        if (mAvatarFile != null && mAvatarFile.exists()) {
            // After a successful upload, uploadAvatarImage() calls submit() itself, so returning
            // here avoids submitting twice.
            uploadAvatarImage();
            return;
        }
        // 校验头像
        boolean requireAvatar = (mLoginType == 0 || TextUtils.isEmpty(mAvatarFileUrl));
        // For example, with mLoginType 0 and no picked file, this check always fails, so the user
        // must pick an avatar before the profile can be saved.
        if (requireAvatar) {
            ToastUtil.show(R.string.set_profile_avatar_required);
            return;
        }
        submit();
    }

    // 选择头像：拍照或从相册选取
    private void chooseAvatar() {
        // The tag is the resource id of the chosen entry: the camera entry asks for camera
        // permission, and any other entry asks for storage permission and opens the album.
        DialogUitl.showStringArrayDialog(mContext, new Integer[]{
                        R.string.camera,
                        R.string.alumb,
                }, new DialogUitl.StringArrayDialogCallback() {
                    @Override
                    public void onItemClick(String text, int tag) {
                        if (tag == R.string.camera) {
                            checkCameraPermission(new Runnable() {
                                @Override
                                public void run() {
                                    mImageUtil.getImageByCamera();
                                }
                            }, "申请相机权限", "通过手机拍摄照片来修改当前头像，展现更真实的你");
                        } else {
                            checkStoragePermission(new Runnable() {
                                @Override
                                public void run() {
                                    mImageUtil.getImageByAlumb();
                                }
                            }, "申请相册访问权限", "从手机相册中选取图片到个人资料中来修改当前头像，展现更真实的你");
                        }
                    }
                }
        );
    }

    // 上传头像
    private void uploadAvatarImage() {
        // The dialog is shown before the upload strategy is created, so the user waits through
        // both the creation and the upload.
        mLoading = DialogUitl.loadingDialog(mContext);
        mLoading.show();
        FileUploadManager.getInstance().createUploadImpl(mContext, new CommonCallback<UploadStrategy>() {
            @Override
            public void callback(UploadStrategy bean) {
                // A null strategy means no upload could start; the dialog is closed here because
                // no onFinish callback will follow.
                if (bean == null) {
                    mLoading.dismiss();
                    ToastUtil.show(WordUtil.getString(R.string.upload_type_error));
                    return;
                }
                mUploadStrategy = bean;
                List<UploadBean> list = new ArrayList<>();
                // Only the single picked file is uploaded.
                list.add(new UploadBean(mAvatarFile));
                mUploadStrategy.upload(list, true, new UploadCallback() {
                    @Override
                    public void onFinish(List<UploadBean> list, boolean success) {
                        // submit() runs only on a successful upload with at least one result; the
                        // first result's remote name becomes the avatar URL sent to the server.
                        // Otherwise the loading dialog closes and the failure is shown.
                        mLoading.dismiss();
                        if (success && list != null && list.size() > 0) {
                            mAvatarFileUrl = list.get(0).getRemoteFileName();
                            submit();
                        } else {
                            ToastUtil.show("头像上传失败");
                        }
                    }
                });
            }
        });
    }

    // 提交数据到服务器
    private void submit() {
        // Validates in a fixed order and stops at the first failure with its own toast, so the
        // user sees one problem at a time.
        String nickname = mNickname.getText().toString().trim();
        String birthday = mBirthdayVal;
        String height = mHeight.getText().toString().trim();
        String weight = mWeight.getText().toString().trim();
        String city = mCity.getText().toString().trim();
        String constellation = mConstellation.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.show(R.string.set_profile_nickname);
            return;
        }
        if (TextUtils.isEmpty(birthday)) {
            ToastUtil.show("请选择生日");
            return;
        }
        // 验证年龄
        int age = calculateAge(birthday);
        // calculateAge() returns 0 for a badly formed date, so such input is rejected here as
        // underage.
        if (age < 18 || age > 100) {
            ToastUtil.show("年龄必须在 18 岁到 100 岁之间");
            return;
        }
        if (TextUtils.isEmpty(height)) {
            ToastUtil.show(R.string.user_height_tip);
            return;
        }
        if (TextUtils.isEmpty(weight)) {
            ToastUtil.show(R.string.user_weight_tip);
            return;
        }
        // The city and constellation views still hold their placeholder text until a choice is
        // made, so a match with that resource string means nothing was picked.
        if (WordUtil.getString(R.string.user_select_city).equals(city)) {
            ToastUtil.show(R.string.user_select_city_tip);
            return;
        }
        if (WordUtil.getString(R.string.user_select_constellation).equals(constellation)) {
            ToastUtil.show(R.string.user_select_constellation_tip);
            return;
        }
        String intro = mIntro.getText().toString().trim();
        if (TextUtils.isEmpty(intro)) {
            ToastUtil.show(R.string.user_intro_tip);
            return;
        }
        // Reuses the upload's dialog when one exists, so a single field still reaches this dialog
        // from onFinish() and onDestroy().
        if (mLoading == null) {
            mLoading = DialogUitl.loadingDialog(mContext);
        }
        mLoading.show();
        // Height and weight are sent as whole numbers parsed from the text fields; the request tag
        // that onDestroy() cancels is "setUserProfile".
        MainHttpUtil.setUserProfile(mAvatarFileUrl, nickname, Integer.parseInt(height), Integer.parseInt(weight), mSexVal, birthday, constellation,
                mProvinceVal, mCityVal, mZoneVal, intro, new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        // Code 0 with a non-empty info array counts as success; anything else
                        // shows the server message and leaves the user on this screen.
                        if (code == 0 && info.length > 0) {
                            //保存成功
                            getBaseInfo();
                        } else {
                            ToastUtil.show(msg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (mLoading != null) {
                            mLoading.dismiss();
                        }
                    }
                });
    }

    // 获取基本信息
    private void getBaseInfo() {
        // Login is finalised only when the base info call returns a non-null first result;
        // otherwise the activity stays open with nothing shown.
        MainHttpUtil.getBaseInfo(new CommonCallback<Object[]>() {
            @Override
            public void callback(Object[] args) {
                if (args[0] != null) {
                    // Opens MainActivity before finish(), so the user never lands on an empty
                    // task; the flag and values are the ones read from the launch intent.
                    MainActivity.forward(mContext, true, isShowRecommend, mMainType);
                    // Rewrites the login info with the current uid and token plus true, the step
                    // that makes the login count as complete.
                    CommonAppConfig.getInstance().setLoginInfo(CommonAppConfig.getInstance().getUid(), CommonAppConfig.getInstance().getToken(), true);
                    EventBus.getDefault().post(new LoginSuccessEvent());
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
        // Cancels a pending profile request so its callbacks do not run against a closed activity.
        MainHttpUtil.cancel("setUserProfile");
        super.onDestroy();
    }

    /**
     * Fills mConstellation from a picker built on the twelve xingzuo_00 to xingzuo_11 strings.
     */
    private void chooseXinZuo() {
        if (mStarArray == null) {
            mStarArray = new String[]{
                    WordUtil.getString(R.string.xingzuo_00),
                    WordUtil.getString(R.string.xingzuo_01),
                    WordUtil.getString(R.string.xingzuo_02),
                    WordUtil.getString(R.string.xingzuo_03),
                    WordUtil.getString(R.string.xingzuo_04),
                    WordUtil.getString(R.string.xingzuo_05),
                    WordUtil.getString(R.string.xingzuo_06),
                    WordUtil.getString(R.string.xingzuo_07),
                    WordUtil.getString(R.string.xingzuo_08),
                    WordUtil.getString(R.string.xingzuo_09),
                    WordUtil.getString(R.string.xingzuo_10),
                    WordUtil.getString(R.string.xingzuo_11),
            };
        }
        DialogUitl.showXinZuoDialog(this, mStarArray, new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int position, String option) {
                if (mConstellation != null) {
                    // Keeps only the text before the first "(", so the view shows the part of the
                    // option before the bracket.
                    mConstellation.setText(option.substring(0, option.indexOf("(")));
                }
            }
        });

    }

    /**
     * Uses CityUtil's cached list when it has entries; otherwise it loads the list from assets
     * behind a loading dialog and shows the picker only if the loaded list is non-null.
     */
    private void chooseCity() {
        ArrayList<Province> cityList = CityUtil.getInstance().getCityList();
        if (cityList == null || cityList.size() == 0) {
            final Dialog loading = DialogUitl.loadingDialog(mContext);
            loading.show();
            CityUtil.getInstance().getCityListFromAssets(new CommonCallback<ArrayList<Province>>() {
                @Override
                public void callback(ArrayList<Province> list) {
                    loading.dismiss();
                    if (list != null) {
                        showChooseCityDialog(list);
                    }
                }
            });
        } else {
            showChooseCityDialog(cityList);
        }
    }

    private void chooseBirthday() {
        DialogUitl.showDatePickerDialog(this, new DialogUitl.DataPickerCallback() {
            @Override
            public void onConfirmClick(String dateStr) {
                if (!TextUtils.isEmpty(dateStr)) {
                    // Turns the picker's dashed date into yyyyMMdd for calculateAge() and the
                    // request, while the view keeps the dashed form.
                    mBirthdayVal = dateStr.replace("-", "");
                    if (mBirthday != null) {
                        mBirthday.setText(dateStr);
                    }
                }
            }
        });
    }

    /*
    根据生日计算年龄
    参数格式必须是 yyyyMMdd（例如：19900101）
     */
    private int calculateAge(String birthday) {
        // Any input that is not exactly 8 characters, or that fails to parse, gives 0, which
        // submit() treats as too young.
        if (TextUtils.isEmpty(birthday) || birthday.length() != 8) {
            return 0;
        }
        try {
            int year = Integer.parseInt(birthday.substring(0, 4));
            int month = Integer.parseInt(birthday.substring(4, 6));
            int day = Integer.parseInt(birthday.substring(6, 8));
            Calendar today = Calendar.getInstance();
            int currentYear = today.get(Calendar.YEAR);
            int currentMonth = today.get(Calendar.MONTH) + 1;
            int currentDay = today.get(Calendar.DAY_OF_MONTH);

            // For example, if the birth year is 18 before the current year and the birthday falls
            // one day after today in the same month, the age is 18 here, drops to 17 below, and is
            // rejected.
            int age = currentYear - year;

            // 如果生日还没到，年龄减1
            if (currentMonth < month || (currentMonth == month && currentDay < day)) {
                age--;
            }

            return age;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The picker opens on the values picked earlier or, if none, on the province, city and
     * district stored in CommonAppConfig.
     */
    private void showChooseCityDialog(ArrayList<Province> list) {
        String province = mProvinceVal;
        String city = mCityVal;
        String zone = mZoneVal;
        DialogUitl.showCityChooseDialog(this, list,
                TextUtils.isEmpty(province) ? CommonAppConfig.getInstance().getProvince() : province,
                TextUtils.isEmpty(city) ? CommonAppConfig.getInstance().getCity() : city,
                TextUtils.isEmpty(zone) ? CommonAppConfig.getInstance().getDistrict() : zone,
                new AddressPicker.OnAddressPickListener() {
                    @Override
                    public void onAddressPicked(Province provinceBean, City cityBean, County zoneBean) {
                        String province = provinceBean.getAreaName();
                        String city = cityBean.getAreaName();
                        String zone = zoneBean.getAreaName();
                        // Stores the three parts separately for the request and shows them joined
                        // without separators.
                        mProvinceVal = province;
                        mCityVal = city;
                        mZoneVal = zone;
                        if (mCity != null) {
                            mCity.setText(province + city + zone);
                        }
                    }
                });
    }


}
