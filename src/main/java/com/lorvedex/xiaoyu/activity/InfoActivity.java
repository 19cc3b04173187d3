/*
 * Shows and edits the signed-in user's profile. `getInfo` fills the text views from the server and
 * records the verification state. Each edit path changes a view and then calls `edit_info`: the
 * edit screen result, the sex picker and the city picker all work this way. `edit_info` posts all
 * five fields together, so the text views hold the state that gets uploaded. A new avatar is
 * picked through a bottom dialog (camera or gallery) and arrives in `onActivityResult`. `ComImg`
 * then compresses it and `updateHead` uploads it, after which the profile is fetched again.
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
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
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
import com.lorvedex.xiaoyu.view.CircleImageView;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.LocateState;
import com.zaaach.citypicker.model.LocatedCity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class InfoActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView ig_back;
    private TextView tv_name,tv_sex,tv_city,tv_job,tv_des;
    private RelativeLayout rel_name,rel_sex,rel_city,rel_job,rel_des;
    private CircleImageView ig_head;
    /**
     * The bottom dialog built by `showPhotoDialogWindow`, kept in a field so its two click
     * listeners can dismiss it after starting the camera or the gallery.
     */
    Dialog headDialog;
    /**
     * File name under the external storage root where `onActivityResult` looks for the camera
     * capture after `PictureUtil.TAKE_PHOTO` returns `RESULT_OK`.
     */
    public static final String TMP_PATH = "clip_temp.jpg";
    /**
     * Request codes for the three `EditActivity` launches; `onActivityResult` matches each one
     * together with result code 20000 to know which view to update.
     */
    public static int EDIT_NAME = 20001;
    public static int EDIT_JOB = 20002;
    public static int EDIT_DES = 20003;
    private Button btn_renzheng;
    /**
     * Copied from the server's isApproval by `getInfo`; the value 1 makes the verification button
     * only show a toast. It stays 0 until the first response arrives.
     */
    private int is_renzheng;
    /**
     * Set by `getInfo`; the value "approving" stops the button from opening `RenZhengActivity`
     * again. It is empty until a response arrives.
     */
    private String approvalStatus = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // Views are bound before the request is sent, because the response callback writes
        // straight into them.
        initData();
        getInfo();
        // Status bar colouring needs API 21; on older devices the theme's default bar is kept.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_green));
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_sex = (TextView)findViewById(R.id.tv_sex);
        tv_city = (TextView)findViewById(R.id.tv_city);
        tv_job = (TextView)findViewById(R.id.tv_job);
        tv_des = (TextView)findViewById(R.id.tv_des);
        btn_renzheng = (Button) findViewById(R.id.btn_renzheng);
        rel_name = (RelativeLayout) findViewById(R.id.rel_name);
        rel_sex = (RelativeLayout) findViewById(R.id.rel_sex);
        rel_city = (RelativeLayout) findViewById(R.id.rel_city);
        rel_job = (RelativeLayout) findViewById(R.id.rel_job);
        rel_des = (RelativeLayout) findViewById(R.id.rel_des);
        ig_head = (CircleImageView) findViewById(R.id.ig_head);
        ig_back = (ImageView) findViewById(R.id.ig_back);


        ig_head.setOnClickListener(this);
        rel_name.setOnClickListener(this);
        rel_sex.setOnClickListener(this);
        rel_city.setOnClickListener(this);
        rel_job.setOnClickListener(this);
        rel_des.setOnClickListener(this);
        btn_renzheng.setOnClickListener(this);
        ig_back.setOnClickListener(this);
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取用户信息
     */
    public void getInfo() {
        Map<String,String> map = new HashMap<>();
        // The user id comes from stored preferences, not from the intent.
        map.put("userId",String.valueOf(PreferenceUser.getInstance(this).getId()));
        OkhttpUtil.okHttpGet(Urls.INFO, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(InfoActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                System.out.println("===response==="+response);
                // The response is parsed into a raw `Map`, so "code" is cast to `Integer` and the
                // data fields to `String`.
                Map map = JSONObject.parseObject(response, Map.class);
                System.out.println("===result==="+response);

                if(((Integer)map.get("code"))==0){
                    Map data = (Map) map.get("data");
                    tv_name.setText((String)data.get("username"));
                    tv_sex.setText((String)data.get("gender"));
                    tv_city.setText((String)data.get("city"));
                    tv_job.setText((String)data.get("job"));
                    tv_des.setText((String)data.get("about"));
                    // The avatar is loaded only when the key is present and not empty; otherwise
                    // the layout's default image stays.
                    if(data.containsKey("avatar")){
                        if(!"".equals((String)data.get("avatar"))){
                            Glide.with(InfoActivity.this).load((String)data.get("avatar")).into(ig_head);
                        }
                    }
                    approvalStatus = (String) data.get("approvalStatus");
                    // isApproval arrives as a string such as "0" or "1". It is parsed, kept for
                    // `onClick`, and stored in preferences so other screens can read it.
                    is_renzheng = Integer.parseInt((String)data.get("isApproval"));
                    PreferenceUser.getInstance(InfoActivity.this).setIsRenZheng(Integer.parseInt((String)data.get("isApproval")));
                    // The verification button appears only when the login type is "member" and
                    // isApproval is "0"; every other combination hides it.
                    if("member".equals(PreferenceUser.getInstance(InfoActivity.this).getLoginType())&&"0".equals((String)data.get("isApproval"))){
                        btn_renzheng.setVisibility(View.VISIBLE);
                    }else{
                        btn_renzheng.setVisibility(View.GONE);
                    }
                }else {
                    Toast.makeText(InfoActivity.this,(String)map.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 修改用户信息
     */
    public void edit_info() {
        // Every field is sent from the current view text, not just the changed one, so each caller
        // must update its view before calling this.
        Map<String,String> map = new HashMap<>();
        map.put("userId",String.valueOf(PreferenceUser.getInstance(this).getId()));
        map.put("username",tv_name.getText().toString());
        map.put("gender",tv_sex.getText().toString());
        map.put("city",tv_city.getText().toString());
        map.put("job",tv_job.getText().toString());
        map.put("about",tv_des.getText().toString());
        OkhttpUtil.okHttpPost(Urls.EDIT_INFO, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(InfoActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                System.out.println("===response==="+response);
                Map map = JSONObject.parseObject(response, Map.class);
                System.out.println("===result==="+response);

                if(((Integer)map.get("code"))==0){
                    Toast.makeText(InfoActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(InfoActivity.this,(String)map.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 修改头像
     * @param file
     */
    public void updateHead(File file) {
        Map<String,String> map = new HashMap<>();
        map.put("userId",String.valueOf(PreferenceUser.getInstance(this).getId()));
        OkhttpUtil.okHttpUploadFile(Urls.EDIT_HEAD,file,"image","file",map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(InfoActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                System.out.println("===response==="+response);
                Map map = JSONObject.parseObject(response, Map.class);
                System.out.println("===result==="+response);

                // On success the profile is fetched again, so the avatar view loads the URL the
                // server now stores.
                if(((Integer)map.get("code"))==0){
                    Toast.makeText(InfoActivity.this,"头像上传成功",Toast.LENGTH_SHORT).show();
                    getInfo();
                }else {
                    Toast.makeText(InfoActivity.this,(String)map.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    /**
     * 弹出选择拍照和本地照片弹窗
     *
     * @param view
     */
    public void showPhotoDialogWindow(View view) {
        // Full-width sheet anchored to the bottom. The given view replaces the window content
        // after `show()`, and the layout width is set to the display width with wrapped height.
        headDialog = new AlertDialog.Builder(InfoActivity.this, R.style.MyAllUseDialogFragmentForUpdate).create();
        headDialog.setCanceledOnTouchOutside(true);
        headDialog.show();
        Window window = headDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(view);
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        headDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = headDialog.getWindow().getAttributes();
        lp.alpha = 1f;
        headDialog.getWindow().setAttributes(lp);
        window.setWindowAnimations(R.style.personal_info_bottom_dialog);
        // The view passed in must contain both `rel_camera` and `rel_photo`, or these lookups
        // return null and the listener setup fails.
        RelativeLayout camera_layout = (RelativeLayout) view.findViewById(R.id.rel_camera);
        RelativeLayout photo_layout = (RelativeLayout) view.findViewById(R.id.rel_photo);
        camera_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureUtil.doTakePhoto(InfoActivity.this);
                headDialog.dismiss();
            }
        });

        photo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection comes back to `onActivityResult` under `Urls.REQUEST_CODE`.
                ImageSelectorUtils.openPhoto(InfoActivity.this, Urls.REQUEST_CODE,true,0); // 开启图片单选
                headDialog.dismiss();
            }
        });
    }

    /**
     * 选择性别弹窗
     */
    public void showSexPickerView() {
        // The picker reports the chosen row as `options1`, an index into this list; for example,
        // index 2 puts the third entry into `tv_sex` before saving.
        List<String> list_sex = new ArrayList();
        list_sex.add("未知");
        list_sex.add("男");
        list_sex.add("女");
        //条件选择器
        OptionsPickerView optionsPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String s = list_sex.get(options1);
                tv_sex.setText(s);
                edit_info();
            }
        }).build();
        optionsPickerView.setPicker(list_sex);
        optionsPickerView.show();
    }

    /**
     * Takes a local image path, compresses it and uploads it as the new avatar.
     */
    private void ComImg(String path) {
        // The check is a substring test on the whole path, so a path such as
        // "/sdcard/webp_dir/a.jpg" is also rejected; nothing is uploaded in that case.
        if (path.contains("webp")){
            T.show(this, "此格式图片不支持上传");
            return;
        }

        try {
            // Compresses twice with the same limit of 2 MiB, using the first
            // result as the input of the second.
            File f = FileUtils.compressImg(new File(path), 2 * 1024 * 1024);
            String nPath = f.getAbsolutePath();
            File f2 = FileUtils.compressImg(new File(nPath), 2 * 1024 * 1024);
            updateHead(f2);
        } catch (IOException e) {
            e.printStackTrace();
            T.show(this, "头像上传失败");
        }
    }

    /**
     * Decodes the file at path and always returns the same path. When width < height the bitmap is
     * cut to its top square; for example, 1080x1920 becomes 1080x1080, held only in the local
     * variable. Otherwise it is rotated 90 degrees and written back over the file as PNG.
     */
    public String xuanzhaun(String path) {
        Bitmap photo1 = BitmapFactory.decodeFile(path);
        if( photo1.getWidth()<photo1.getHeight()){
            photo1 = Bitmap.createBitmap(photo1, 0, 0, photo1.getWidth(), photo1.getWidth());
        }else{
            Matrix matrix = new Matrix();
            matrix.postRotate(90); /*翻转90度*/
            int width = photo1.getWidth();
            int height = photo1.getHeight();
            photo1 = Bitmap.createBitmap(photo1, 0, 0, width, height, matrix, true);
            savePhotoToSD( photo1,path);
        }
        return path;
    }

    /**
     * Writes the bitmap to path as PNG (the quality value has no effect for PNG) and returns path,
     * or null if any exception occurs. The bitmap is recycled in `finally` either way, so callers
     * must not use it afterwards.
     */
    public static String savePhotoToSD(Bitmap bitmap, String path) {
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 20000 counts as a saved edit; the new text is read from the "content"
        // extra and then the whole profile is posted.
        if(requestCode==EDIT_NAME&&resultCode==20000){
            tv_name.setText(data.getStringExtra("content"));
            edit_info();
        }else if(requestCode==EDIT_JOB&&resultCode==20000){
            tv_job.setText(data.getStringExtra("content"));
            edit_info();
        } else if(requestCode==EDIT_DES&&resultCode==20000){
            tv_des.setText(data.getStringExtra("content"));
            edit_info();
        }

        //相机
        if (requestCode == PictureUtil.TAKE_PHOTO && resultCode == RESULT_OK) {
            // The camera result carries no path, so the capture is read from the fixed temp file
            // name.
            String filePath = Environment.getExternalStorageDirectory() + "/" + TMP_PATH;
            ComImg(filePath);
        }

        //相册
        if (requestCode == Urls.REQUEST_CODE) { // 选择照片
            // With single selection the first entry of the returned list is the chosen image.
            if (data != null) {
                ArrayList<String> images = data.getStringArrayListExtra(ImageSelectorUtils.SELECT_RESULT);
                ComImg(images.get(0));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by the cases that launch another screen; only the class and extras
        // differ.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.btn_renzheng:
                // Checks run in order: already approved, then a pending request, and only then the
                // verification screen opens.
                if(is_renzheng==1){
                    Toast.makeText(this,"已认证",Toast.LENGTH_SHORT).show();
                }else{
                    if("approving".equals(approvalStatus)){
                        Toast.makeText(this,"正在认证中",Toast.LENGTH_SHORT).show();
                    }else{
                        intent.setClass(this, RenZhengActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.ig_back:
                finish();
                break;

            case R.id.ig_head:
                // The inflated root must be a `LinearLayout` for this cast to hold.
                showPhotoDialogWindow((LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_photo, null));
                break;
            case R.id.rel_name:
                intent.setClass(this,EditActivity.class);
                intent.putExtra("content",tv_name.getText().toString());
                // The flag tells `EditActivity` which field it edits: "0" for name, "1" for job
                // and "2" for about, each paired with its own request code.
                intent.putExtra("flag","0");
                startActivityForResult(intent,EDIT_NAME);
                break;
            case R.id.rel_sex:
                showSexPickerView();
                break;
            case R.id.rel_city:
                // Opened with no located, hot or recent city lists; picking a city sets `tv_city`
                // and saves the whole profile immediately.
                CityPicker.from(this) //activity或者fragment
                        .enableAnimation(true)
                        .setAnimationStyle(0) //自定义动画
                        .setLocatedCity(null)
                        .setHotCities(null)
                        .setRecentlyCities(null)
                        .setOnPickListener(new OnPickListener() {
                            @Override
                            public void onPick(int position, City data) {
                                tv_city.setText(data.getName());
                                edit_info();
                            }

                            @Override
                            public void onLocate() {
                                //开始定位，这里模拟一下定位
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CityPicker.from(InfoActivity.this).locateComplete(new LocatedCity("南京", "", ""), LocateState.SUCCESS);
                                    }
                                }, 3000);
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(InfoActivity.this, "取消选择", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .show();
                break;
            case R.id.rel_job:
                intent.setClass(this,EditActivity.class);
                intent.putExtra("content",tv_job.getText().toString());
                intent.putExtra("flag","1");
                startActivityForResult(intent,EDIT_JOB);
                break;
            case R.id.rel_des:
                intent.setClass(this,EditActivity.class);
                intent.putExtra("content",tv_des.getText().toString());
                intent.putExtra("flag","2");
                startActivityForResult(intent,EDIT_DES);
                break;
        }
    }
}
