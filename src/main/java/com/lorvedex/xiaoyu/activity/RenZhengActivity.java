/*
 * Collects a certificate number and a photo of the certificate, then submits both in two requests.
 * Tapping the picture area opens a bottom dialog that offers the camera or a gallery pick.
 * onActivityResult passes the chosen path to ComImg, which compresses it into mfile. On submit,
 * UpdateImg uploads mfile and stores the returned value in img_pic. Only then does it call idImg,
 * which posts the user id, the number and img_pic. mfile and img_pic are the state shared across
 * this chain.
 */
package com.lorvedex.xiaoyu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelectorUtils;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RenZhengActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Button btn_submit;
    private ImageView ig_back, ig_pic;
    private EditText et_code;
    private RelativeLayout rel_pic;
    /**
     * Holds the most recently shown picker dialog, so the option click listeners can dismiss it.
     */
    Dialog headDialog;
    LinearLayout linear_add;
    /**
     * Empty until an upload succeeds. idImg sends whatever this holds at the moment it runs.
     */
    private String img_pic = "";

    //压缩后待上传的图片文件
    private File mfile;
    /**
     * File name under the external storage root from which the camera result is read in
     * onActivityResult.
     */
    public static final String TMP_PATH = "clip_temp.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renzheng);
        initData();
        // 只针对5.0以上&&沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window win = this.getWindow();
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.setStatusBarColor(getResources().getColor(R.color.main_green));
        }

    }

    /**
     * rel_pic and ig_pic open the same picker dialog, so tapping either the placeholder or the
     * preview lets the user pick again.
     */
    private void initData() {
        btn_submit = (Button) findViewById(R.id.btn_submit);
        et_code = (EditText) findViewById(R.id.et_code);
        rel_pic = (RelativeLayout) findViewById(R.id.rel_pic);
        ig_back = (ImageView) findViewById(R.id.ig_back);
        ig_pic = (ImageView) findViewById(R.id.ig_pic);
        linear_add = (LinearLayout) findViewById(R.id.linear_add);
        rel_pic.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        ig_back.setOnClickListener(this);
        ig_pic.setOnClickListener(this);

    }

    /**
     * Only defers to super, so nothing is reloaded when the user returns from a picker.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Final step of submission, called only from UpdateImg's success callback. The user id comes
     * from stored preferences and is converted with String.valueOf. On code 0 the activity
     * finishes. Otherwise the server message is shown and mfile stays set, so tapping submit again
     * uploads the file again.
     */
    public void idImg() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(PreferenceUser.getInstance(this).getId()));
        params.put("idcard", et_code.getText().toString());
        params.put("idImg", img_pic);
        OkhttpUtil.okHttpPost(Urls.RENZHENG, params, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                final Map result = JSONObject.parseObject(response, Map.class);
                System.out.println("===result===" + response);
                if ((Integer) result.get("code") == 0) {
                    Toast.makeText(RenZhengActivity.this, "认证已提交", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(RenZhengActivity.this, (String) result.get("message"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(RenZhengActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Sends mfile as a multipart upload with no extra form fields. The reply's data field replaces
     * img_pic before idImg runs, which keeps the two requests in order.
     */
    public void UpdateImg() {
        HashMap<String, String> params = new HashMap<>();
        OkhttpUtil.okHttpUploadFile(Urls.UPDATE_PIC, mfile, "image", "file", params, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                final Map result = JSONObject.parseObject(response, Map.class);
                System.out.println("===result===" + response);
                if ((Integer) result.get("code") == 0) {
                    // data is cast to String, so the server has to return the stored image
                    // reference as a string.
                    img_pic = (String) result.get("data");

                    idImg();
                } else {
                    Toast.makeText(RenZhengActivity.this, (String) result.get("message"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(RenZhengActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public   void showPhotoDialogWindow(View contentView) {
        // The dialog is shown first, and the live window is configured afterwards: content view,
        // bottom gravity, full display width and the slide animation.
        headDialog = new AlertDialog.Builder(this, R.style.MyAllUseDialogFragmentForUpdate).create();
        headDialog.setCanceledOnTouchOutside(true);
        headDialog.show();
        Window window = headDialog.getWindow();
        //设置显示位置
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(contentView);
        WindowManager windowManager = window.getWindowManager();
        // Width comes from the default display, so the sheet spans the screen while its height
        // wraps the content.
        int width = windowManager.getDefaultDisplay().getWidth();
        headDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置透明度
        WindowManager.LayoutParams lp = headDialog.getWindow().getAttributes();
        // An alpha of 1.0 keeps the dialog fully opaque.
        lp.alpha = 1.0f;//0.0-1.0
        headDialog.getWindow().setAttributes(lp);
        window.setWindowAnimations(R.style.personal_info_bottom_dialog);

        RelativeLayout rel_camera = (RelativeLayout) contentView.findViewById(R.id.rel_camera);
        RelativeLayout rel_photo = (RelativeLayout) contentView.findViewById(R.id.rel_photo);
        // Each option launches its picker and then dismisses the dialog. Results come back through
        // onActivityResult, under PictureUtil.TAKE_PHOTO for the camera and Urls.REQUEST_CODE for
        // the gallery.
        rel_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureUtil.doTakePhoto(RenZhengActivity.this);
                headDialog.dismiss();
            }
        });

        rel_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageSelectorUtils.openPhoto(RenZhengActivity.this, Urls.REQUEST_CODE, true, 0);
                headDialog.dismiss();
            }
        });

    }

    /**
     * Rejects any path containing "webp" before compressing. The file is compressed twice with a 2
     * MB target, the second pass working on the output of the first. On IOException mfile is
     * cleared, so no earlier picture is submitted in its place.
     */
    private void ComImg(String image) {
        // contains matches anywhere in the path, so a folder name that includes "webp" also blocks
        // the image. mfile keeps its previous value on this return.
        if (image.contains("webp")) {
            T.show(this, "此格式图片不支持上传");
            return;
        }
        File file = null;
        File file2 = null;
        try {
            file = FileUtils.compressImg(new File(image), 2 * 1024 * 1024);
            String filename = file.getAbsolutePath();
            file2 = FileUtils.compressImg(new File(filename), 2 * 1024 * 1024);
            // mfile is set only after both passes succeed. An IOException in either pass skips
            // this line and reaches the catch instead.
            mfile = file2;

        } catch (IOException e) {
            e.printStackTrace();
            mfile = null;
            T.show(this, "图片处理失败，请重新选择");
        }


    }

    public String xuanzhaun(String tmpPath) {
        //读取原图
        Bitmap bm = BitmapFactory.decodeFile(tmpPath);
        //先读取图片的宽和高
        int minus = bm.getWidth() - bm.getHeight();
        if (minus < 0) {
            //高大于宽的时候按宽截取
            Bitmap cutBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getWidth());
        } else {
            //宽不小于高的时候，先对原图进行旋转
            Matrix m = new Matrix();    //新建矩阵
            m.postRotate(90);              //将矩阵旋转90度

            Bitmap rotateBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);  //获得旋转之后的图片

            //将旋转之后的图片保存到本地
            String headPortraitPath = savePhotoToSD(rotateBitmap, tmpPath);
            return tmpPath;
        }
        return tmpPath;
    }

    /***
     * 保存方法
     */
    public static String savePhotoToSD(Bitmap bmp, String tmpPath) {
        FileOutputStream fileOutputStream = null;
        try {
            // 创建文件
            fileOutputStream = new FileOutputStream(tmpPath);
            // 把位图输出到指定的文件中（指定了写入格式；压缩质量是100；文件输出流）
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (bmp != null) {
                    bmp.recycle();      //保存完毕之后释放bitmap的资源
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tmpPath;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //拍照回来后压缩
        if (requestCode == PictureUtil.TAKE_PHOTO && resultCode == RESULT_OK) {
            // The capture is read from TMP_PATH at the external storage root and then compressed.
            // This branch loads no preview into ig_pic.
            ComImg(Environment.getExternalStorageDirectory() + "/" + TMP_PATH);
        }
        // Only data is checked here, not resultCode; when data is null nothing happens. The first
        // selected path is previewed, the add prompt is hidden, and that same path is compressed.
        if (requestCode == Urls.REQUEST_CODE) {
            if (data != null) {
                //获取选择器返回的数据
                ArrayList<String> images = data.getStringArrayListExtra(
                        ImageSelectorUtils.SELECT_RESULT);
                Glide.with(this).load(new File(images.get(0)))
                        .into(ig_pic);
                ig_pic.setVisibility(View.VISIBLE);
                linear_add.setVisibility(View.GONE);
                ComImg(images.get(0));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The number must be non-empty first, and then mfile must exist. For example, a
            // picture that failed compression leaves mfile null, so the upload prompt appears
            // instead. Only when both pass does UpdateImg start the upload-then-submit chain.
            case R.id.btn_submit:
                if (et_code.getText().toString().length() == 0) {
                    T.show(this, "请输入残疾人证号");
                } else if (null == mfile) {
                    T.show(this, "请上传残疾人证");
                } else {
                    UpdateImg();
                }
                break;
            case R.id.ig_back:
                finish();
                break;
            case R.id.ig_pic:
                LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_photo, null);
                showPhotoDialogWindow((View) contentView);
                break;
            case R.id.rel_pic:
                // contentView is the variable declared in the previous case, reused here because
                // switch cases share one scope. A fresh layout is still inflated for every dialog.
                contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_photo, null);
                showPhotoDialogWindow(contentView);

                break;
        }
    }
}
