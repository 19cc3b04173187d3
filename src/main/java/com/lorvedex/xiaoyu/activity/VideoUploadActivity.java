/*
 * Lets the user upload a chosen local video and its cover image to a VOD service, then publish it
 * with a title, description, type, category and tags. When MyApplication.isPlayVideo is set,
 * onCreate builds the upload client, reads the MediaItem extra and calls getToken(true), whose STS
 * credentials start loadVideo. The upload callbacks store the progress and the returned video id,
 * and a Handler shows the progress on screen. getCategory and getTag fill parallel arrays that the
 * two selection dialogs read, and picking a category triggers a fresh tag fetch for that cateId.
 * submit posts the metadata only after a successful upload has set okvideoId.
 */
package com.lorvedex.xiaoyu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadClient;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.SvideoInfo;
import com.alibaba.sdk.android.vod.upload.session.VodHttpClientConfig;
import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;
import com.andbase.library.util.AbToastUtil;
import com.bumptech.glide.Glide;
import com.lorvedex.xiaoyu.MainActivity;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.MyApplication;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.bean.MediaItem;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.util.T;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class VideoUploadActivity extends BaseFragmentActivity{
    private TextView tv_submit;
    private ImageView ig_back;
    private ProgressBar tvProgress;
    private TextView tx_categor;
    private TextView tx_tag;
    private EditText vtitle;
    private EditText vdesc;
    private ImageView image;
    /**
     * Created and initialised only in onCreate's isPlayVideo branch; loadVideo and the
     * token-refresh path both use it.
     */
    VODSVideoUploadClient vodsVideoUploadClient;

    private static final String TAG = "VOD_UPLOAD";
    public static boolean VOD_RECORD_UPLOAD_PROGRESS_ENABLED = true;
    public static String VOD_REGION = "cn-shanghai";

    /**
     * The credential fields are replaced by the values from getToken's response before loadVideo
     * or refreshSTSToken reads them.
     */
    private String accessKeyId = "YOUR_ACCESS_KEY_ID";
    private String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
    /**
     * cateId and cateName are set together from the same index in show_category; the default "0"
     * is what the first getTag call sends.
     */
    private String cateId = "0";
    private String cateName = "";
    /**
     * Sent as the publish type; the radio group switches it between "original" and "reprint".
     */
    private String type = "original";
    private String expriedTime = "2018-11-01T07:43:29Z";

    /**
     * Empty until onUploadSucceed stores the service's video id; submit refuses to publish while
     * it is empty.
     */
    private String okvideoId = "";

    private String requestID = null;
    /**
     * Percentage written by the upload callbacks and read by the handler: 100 on success, -1 on
     * failure.
     */
    private long progress;
    private String videoPath;
    private String imagePath;
    private String securityToken = "YOUR_SECURITY_TOKEN";
    /**
     * Holds the chosen tags joined with commas by show_tag, e.g. "A,B,"; keeps this initial value
     * if no tag dialog is confirmed.
     */
    private String tagName = "PS";
    /**
     * category and categoryIds are parallel: index i holds a category's name and its id as text.
     */
    private String[] category;
    private String[] categoryIds;
    /**
     * tags and tagStatus are parallel; tagStatus[i] records whether tags[i] is checked and is
     * reset to all false whenever getTag receives a non-empty list.
     */
    private String[] tags;
    private boolean[] tagStatus;
    private TextView progress_bar_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_send);

        tv_submit = (TextView) findViewById(R.id.tv_submit);
        ig_back = (ImageView) findViewById(R.id.ig_back);
        tvProgress = (ProgressBar) findViewById(R.id.progress_bar_h);
        vtitle = (EditText) findViewById(R.id.vtitle);
        vdesc = (EditText) findViewById(R.id.vdesc);
        progress_bar_info = (TextView) findViewById(R.id.progress_bar_info);
        image = (ImageView) findViewById(R.id.image);

        if (MyApplication.isPlayVideo) {
            vodsVideoUploadClient = new VODSVideoUploadClientImpl(getApplicationContext());
            vodsVideoUploadClient.init();
            vodsVideoUploadClient.setRegion(VOD_REGION);
            vodsVideoUploadClient.setRecordUploadProgressEnabled(VOD_RECORD_UPLOAD_PROGRESS_ENABLED);
            // The upload source comes from the Serializable extra "itemClickGoods"; without it the
            // activity closes before any upload starts.
            MediaItem data = (MediaItem) getIntent().getExtras().getSerializable("itemClickGoods");
            if (data == null) {
                finish();
                return;
            }
            videoPath = data.getData();
            imagePath = data.getImageUrl();
            if (imagePath != null) {
                Glide.with(this).load(imagePath).into(image);
            }
            // Upload callbacks only write progress and post an empty message; this handler,
            // created on the UI thread, applies the value to the views there. A value of -1
            // reaches only the bar, and the text changes only at 100 or more.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    tvProgress.setProgress((int) progress);
                    if (progress >= 100) {
                        progress_bar_info.setText("上传完成！");
                    }
                }
            };

            // Called after the handler exists, because the upload started from the token callback
            // posts to it.
            getToken(true);
        }
        // Category and tag lists are fetched whether or not the upload branch ran; this first
        // getTag uses the default cateId.
        getCategory();
        getTag();
        RadioGroup group = (RadioGroup)this.findViewById(R.id.radiogroup);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                switch (group.getCheckedRadioButtonId()){
                    case R.id.type1:
                        type = "original";
                        break;
                    case R.id.type2:
                        type = "reprint";
                        break;
                }
            }
        });
        tx_categor = (TextView)this.findViewById(R.id.tx_categor);
        tx_categor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // category stays null until a getCategory response with a non-empty list arrives,
                // so a tap before then only shows a notice.
                if(category == null){
                    AbToastUtil.showToast(VideoUploadActivity.this, "暂无数据");
                }else{
                    show_category();
                }
            }
        });
        tx_tag = (TextView)this.findViewById(R.id.tx_tag);
        tx_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tags == null){
                    AbToastUtil.showToast(VideoUploadActivity.this, "暂无数据");

                }else{
                    show_tag();
                }
            }
        });
        ig_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

    }

    /**
     * 发布
     */
    public void submit(){
        // The checks run in order, and the first failure shows a notice and stops. cateName is
        // non-empty only after a category has been picked in show_category.
        if(okvideoId == null||okvideoId.equals("")){
            AbToastUtil.showToast(VideoUploadActivity.this, "视频还没有上传成功");
            return;
        }
        String title = vtitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            AbToastUtil.showToast(getApplication(), "请输入标题");
            return;
        }
        if (TextUtils.isEmpty(cateName)) {
            AbToastUtil.showToast(getApplication(), "请选择标签");
            return;
        }

        // userId comes from the stored login; tagName is sent as show_tag built it, including its
        // trailing comma.
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(PreferenceUser.getInstance(this).getId()));
        map.put("videoId", okvideoId);
        map.put("title", title);
        map.put("description", vdesc.getText().toString().trim());
        map.put("type", type);
        map.put("cateId", cateId);
        map.put("cateName", cateName);
        map.put("tagName", tagName);

        OkhttpUtil.okHttpPost(Urls.VIDEO_UPDATE, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(VideoUploadActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                Map map = JSONObject.parseObject(response, Map.class);
                System.out.println("===result===" + response);
                // Success here is code 0, while the token endpoint uses 200. The "code" value is
                // cast to int, so the JSON must hold it as an integer.
                int code = (int) map.get("code");
                if (code == 0) {
                    T.show(VideoUploadActivity.this,"发布成功");
                    startActivity(new Intent(VideoUploadActivity.this, MainActivity.class));
                } else {
                    Toast.makeText(VideoUploadActivity.this, (String) map.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void show_category(){
        // Captures the current array, so the click handler indexes the same array that was
        // displayed; which then maps to the same index in categoryIds.
        final String[] categories = category;
        new AlertDialog.Builder(this)
                .setTitle("选择分类")
                .setItems(categories, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cateName = categories[which];
                        cateId = categoryIds[which];
                        tx_categor.setText(cateName);
                        // Refetches tags for the new cateId, which rebuilds tags and resets every
                        // tagStatus entry to false.
                        getTag();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
    private void show_tag(){
        if(tags == null){
            AbToastUtil.showToast(VideoUploadActivity.this, "数据获取中");
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("选择标签")//设置对话框的标题
                .setMultiChoiceItems(tags, tagStatus, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        //点击的是哪一项，更新一下boolean[]内容
                        tagStatus[which] = isChecked;
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuffer tag = new StringBuffer();
                        int nums = 0;
                        // For example, with tags {A,B,C} and A and C checked, the result is "A,C,"
                        // with nums 2. Three checks give nums 3, and tagName is left unchanged.
                        for(int i=0;i< tagStatus.length;i++){
                            if(tagStatus[i]){
                                tag.append(tags[i]+",");
                                nums ++;
                            }
                        }
                        if(nums > 2){
                            AbToastUtil.showToast(VideoUploadActivity.this, "最多选择两个标签");
                            return;
                        }
                        tagName = tag.toString();
                        tx_tag.setText(tagName);
                        dialog.dismiss();
                    }
                })

                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * With init true this is the first fetch, which starts the upload. With false it is the
     * refresh requested by onSTSTokenExpried, and the new credentials go to the running client.
     */
    public void getToken(final boolean init){
        HashMap<String, String> map = new HashMap<>();
        OkhttpUtil.okHttpGet(Urls.STSTOKEN_URL, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(VideoUploadActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // The response carries STS credentials, so it is not printed
                Map map = JSONObject.parseObject(response, Map.class);
                int code = (int) map.get("code");
                // This endpoint reports success as 200; the four credential fields are read under
                // these exact keys.
                if (code == 200) {
                    accessKeyId = (String) map.get("AccessKeyId");
                    accessKeySecret = (String) map.get("AccessKeySecret");
                    securityToken = (String) map.get("SecurityToken");
                    expriedTime = (String) map.get("Expiration");
                    if(init){
                        loadVideo();
                    }else {
                        vodsVideoUploadClient.refreshSTSToken(accessKeyId, accessKeySecret, securityToken, expriedTime);
                    }

                } else {
                    Toast.makeText(VideoUploadActivity.this, (String) map.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void loadVideo() {
        // Allows up to 2 retries, with 15 000 ms connect and socket timeouts, for the upload's
        // HTTP calls.
        VodHttpClientConfig vodHttpClientConfig = new VodHttpClientConfig.Builder()
                    .setMaxRetryCount(2)
                    .setConnectionTimeout(15 * 1000)
                    .setSocketTimeout(15 * 1000)
                    .build();
        SvideoInfo svideoInfo =  new SvideoInfo();
        // The service-side title is the video file's name, e.g. /sdcard/a/clip.mp4 gives clip.mp4;
        // the user's title is sent separately by submit.
        svideoInfo.setTitle(new File(videoPath).getName());
        svideoInfo.setDesc("");
        svideoInfo.setCateId(1);
        // A part size of 1048576 bytes is 1 MiB per uploaded part; the credential fields must
        // already hold getToken's values when this runs.
        VodSessionCreateInfo vodSessionCreateInfo = new VodSessionCreateInfo.Builder()
                .setImagePath(imagePath)
                .setVideoPath(videoPath)
                .setAccessKeyId(accessKeyId)
                .setAccessKeySecret(accessKeySecret)
                .setSecurityToken(securityToken)
                .setRequestID(requestID)
                .setExpriedTime(expriedTime)
                .setIsTranscode(true)
                .setSvideoInfo(svideoInfo)
                .setPartSize(1048576)
                .setVodHttpClientConfig(vodHttpClientConfig)
                .build();
        vodsVideoUploadClient.uploadWithVideoAndImg(vodSessionCreateInfo, new VODSVideoUploadCallback() {

            @Override
            public void onUploadSucceed(String videoId, String imageUrl) {
                Log.d(TAG, "onUploadSucceed" + "videoId:" + videoId + "imageUrl" + imageUrl);
                // Storing the id here is what lets submit proceed.
                okvideoId = videoId;
                progress = 100;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onUploadFailed(String code, String message) {
                Log.d(TAG, "onUploadFailed" + "code" + code + "message" + message);
                progress = -1;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onUploadProgress(long uploadedSize, long totalSize) {
                // Integer percentage, e.g. 3145728 of 10485760 bytes gives 30.
                long percentage = uploadedSize * 100 / totalSize;
                Log.d(TAG, "onUploadProgress" + " - " + percentage + "%");
                progress = percentage;
                handler.sendEmptyMessage(0);
            }
            @Override
            public void onSTSTokenExpried() {
                Log.d(TAG, "onSTSTokenExpried");
                // Fetches fresh credentials and passes them to refreshSTSToken instead of starting
                // a second upload.
                getToken(false);
            }
            @Override
            public void onUploadRetry(String code, String message) {
                Log.d(TAG, "onUploadRetry" + "code" + code + "message" + message);
            }

            @Override
            public void onUploadRetryResume() {
                Log.d(TAG, "onUploadRetryResume");
            }
        });
    }
    /**
     * Assigned only in onCreate's upload branch, before any upload callback can post to it.
     */
    Handler handler;

    /**
     * Returns the DATA column of the first row for the URI, or null when the query returns no
     * cursor or no rows; the cursor is closed in both cases.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (null != cursor && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        if (null != cursor) {
            cursor.close();
        }
        return res;
    }

    /**
     * Returns the same layout that onCreate sets directly.
     */
    protected int getContentViewId() {
        return R.layout.activity_video_send;
    }

    public void getCategory(){
        final HashMap<String, String> map = new HashMap<>();
        OkhttpUtil.okHttpGet(Urls.VIDEO_CATEGORY_URL, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(VideoUploadActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                Map map = JSONObject.parseObject(response, Map.class);
                System.out.println("===result===" + response);
                int code = (int) map.get("code");

                // On code 0, both arrays are rebuilt from the "data" list using each item's "name"
                // and integer "id". For example, {"id":3,"name":"x"} gives "x" and "3". An empty
                // list leaves the previous arrays untouched.
                if (code == 0) {
                    ArrayList<Map<String, String>> list = new ArrayList<>();
                    list.addAll((Collection<? extends Map<String, String>>) map.get("data"));
                    if(list.size() > 0){
                        category = new String[list.size()];
                        categoryIds = new String[list.size()];
                        for(int i = 0;i< list.size();i++){
                            category[i] = list.get(i).get("name");
                            categoryIds[i] = String.valueOf((int) ((Map) list.get(i)).get("id"));
                        }
                    }
                } else {
                    Toast.makeText(VideoUploadActivity.this, (String) map.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }




    /**
     * Requests the tags for the current cateId. On code 0 with a non-empty list, both tag arrays
     * are replaced and earlier checks are lost; an empty list keeps the old ones.
     */
    public void getTag(){
        Map<String, String> map = new HashMap<>();
        map.put("categoryId", cateId);
        OkhttpUtil.okHttpGet(Urls.VIDEO_TAG_URL, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(VideoUploadActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                Map map = JSONObject.parseObject(response, Map.class);
                System.out.println("===result===" + response);
                int code = (int) map.get("code");

                if (code == 0) {
                    ArrayList<Map<String, String>> list = new ArrayList<>();
                    list.addAll((Collection<? extends Map<String, String>>) map.get("data"));
                    if(list.size() > 0){
                        tags = new String[list.size()];
                        tagStatus = new boolean[list.size()];
                        for(int i = 0;i< list.size();i++){
                            tags[i] = list.get(i).get("name");
                            tagStatus[i] = false;

                        }
                    }
                } else {
                    Toast.makeText(VideoUploadActivity.this, (String) map.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
