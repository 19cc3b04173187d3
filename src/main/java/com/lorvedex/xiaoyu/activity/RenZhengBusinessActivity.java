/*
 * Lets a business submit its licence number and a licence photo for certification. Tapping the
 * picture area opens a bottom sheet to take a photo or pick one from the album. onActivityResult
 * previews the chosen image, compresses it into mfile and swaps the add hint for the preview.
 * Submitting chains two requests: UpdateImg uploads mfile to UPDATE_PIC, and only on its success
 * does idImg send the returned image reference to RENZHENG_BUSINESS. idImg sends that reference
 * together with the user id and licence number, and success toasts and closes the screen.
 */
package com.lorvedex.xiaoyu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelectorUtils;
import com.lorvedex.xiaoyu.MainActivity;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.util.FileUtils;
import com.lorvedex.xiaoyu.util.PictureUtil;
import com.lorvedex.xiaoyu.util.T;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/** Business certification: licence number and photo, uploaded (UPDATE_PIC) and then submitted. */
public class RenZhengBusinessActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView ig_pic;
    private EditText et_code;
    private LinearLayout linear_add;
    /**
     * Kept as a field so the sheet's click handlers can dismiss it after starting the camera or
     * album.
     */
    private Dialog headDialog;
    /**
     * Holds the image reference returned by the upload; it is empty until UpdateImg succeeds, and
     * idImg sends whatever it holds.
     */
    private String img_pic = "";
    /**
     * The compressed photo to upload; null until an image has been chosen and compressed, which
     * onClick checks before submitting.
     */
    private File mfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renzheng_business);
        et_code = (EditText) findViewById(R.id.et_code);
        ig_pic = (ImageView) findViewById(R.id.ig_pic);
        linear_add = (LinearLayout) findViewById(R.id.linear_add);
        findViewById(R.id.rel_pic).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.ig_back).setOnClickListener(this);
        MainActivity.setStatusBarColor(this);
    }

    /**
     * Posts the licence number under the key idcard and the uploaded image under idImg; it is
     * called from UpdateImg's success branch after img_pic is set.
     */
    public void idImg() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(PreferenceUser.getInstance(this).getId()));
        params.put("idcard", et_code.getText().toString());
        params.put("idImg", img_pic);
        OkhttpUtil.okHttpPost(Urls.RENZHENG_BUSINESS, params, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                Map result = JSONObject.parseObject(response, Map.class);
                if ((Integer) result.get("code") == 0) {
                    Toast.makeText(RenZhengBusinessActivity.this, "认证已提交", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(RenZhengBusinessActivity.this, (String) result.get("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(RenZhengBusinessActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uploads mfile with no extra form fields. A code of 0 stores the data string in img_pic and
     * chains straight into idImg, so certification is only submitted right after a successful
     * upload.
     */
    public void UpdateImg() {
        OkhttpUtil.okHttpUploadFile(Urls.UPDATE_PIC, mfile, "image", "file", new HashMap<String, String>(), new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                Map result = JSONObject.parseObject(response, Map.class);
                if ((Integer) result.get("code") == 0) {
                    img_pic = (String) result.get("data");
                    idImg();
                } else {
                    Toast.makeText(RenZhengBusinessActivity.this, (String) result.get("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(RenZhengBusinessActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The camera / album sheet, shown like RenZhengActivity's. */
    public void showPhotoDialogWindow(View contentView) {
        // show() comes first, and the window's gravity, content, full display width and
        // bottom-sheet animation are applied afterwards.
        headDialog = new AlertDialog.Builder(this, R.style.MyAllUseDialogFragmentForUpdate).create();
        headDialog.setCanceledOnTouchOutside(true);
        headDialog.show();
        Window window = headDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(contentView);
        window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.personal_info_bottom_dialog);
        contentView.findViewById(R.id.rel_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureUtil.doTakePhoto(RenZhengBusinessActivity.this);
                headDialog.dismiss();
            }
        });
        contentView.findViewById(R.id.rel_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the album selector with Urls.REQUEST_CODE, which onActivityResult matches
                // to read the selection.
                ImageSelectorUtils.openPhoto(RenZhengBusinessActivity.this, Urls.REQUEST_CODE, true, 0);
                headDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // image stays null when neither branch applies, e.g. a cancelled camera shot or an album
        // result without data, and the method returns with nothing changed.
        String image = null;
        if (requestCode == PictureUtil.TAKE_PHOTO && resultCode == RESULT_OK) {
            // The camera result carries no path, so the photo is read back from the fixed
            // RenZhengActivity.TMP_PATH under external storage.
            image = Environment.getExternalStorageDirectory() + "/" + RenZhengActivity.TMP_PATH;
        }
        if (requestCode == Urls.REQUEST_CODE && data != null) {
            // Only the first selected path is used.
            image = data.getStringArrayListExtra(ImageSelectorUtils.SELECT_RESULT).get(0);
        }
        if (image == null) {
            return;
        }
        // Any path containing "webp" anywhere is rejected with a prompt before preview or
        // compression.
        if (image.contains("webp")) {
            T.show(this, "此格式图片不支持上传");
            return;
        }
        Glide.with(this).load(new File(image)).into(ig_pic);
        ig_pic.setVisibility(View.VISIBLE);
        linear_add.setVisibility(View.GONE);
        try {
            // Compressed against a 2 * 1024 * 1024 = 2,097,152 byte limit; if this throws, the
            // trace is printed and mfile keeps its earlier value even though the preview already
            // shows the new image.
            mfile = FileUtils.compressImg(new File(image), 2 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The licence number is checked first, then the photo; only when both pass does
                // submission start with the upload.
                if (et_code.getText().toString().length() == 0) {
                    T.show(this, "请输入营业执照号");
                } else if (null == mfile) {
                    T.show(this, "请上传营业执照");
                } else {
                    UpdateImg();
                }
                break;
            case R.id.ig_back:
                finish();
                break;
            case R.id.rel_pic:
                showPhotoDialogWindow(LayoutInflater.from(this).inflate(R.layout.layout_photo, null));
                break;
        }
    }
}
