/*
 * Drives a profile screen that shows one of two panels depending on the stored login type, and
 * refreshes the user's name, signature, avatar and approval state from the server each time it
 * resumes while logged in. The approval state kept in fields decides which rows open their
 * activity and which only show a toast. An avatar change goes from a bottom dialog (camera or
 * gallery) to an image path. The path arrives through onActivityResult or through the local "pic"
 * broadcast. ComImg compresses the image and updateHead uploads it, and a successful upload calls
 * getInfo again to show the new avatar.
 */
package com.lorvedex.xiaoyu.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelectorUtils;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.activity.CanBaoJiActivity;
import com.lorvedex.xiaoyu.activity.CollectListActivity;
import com.lorvedex.xiaoyu.activity.HoildayActivity;
import com.lorvedex.xiaoyu.activity.InfoActivity;
import com.lorvedex.xiaoyu.activity.JianLiActivity;
import com.lorvedex.xiaoyu.activity.JobActivity;
import com.lorvedex.xiaoyu.activity.KaoQinListActivity;
import com.lorvedex.xiaoyu.activity.QianDaoListActivity;
import com.lorvedex.xiaoyu.activity.QianYueListActivity;
import com.lorvedex.xiaoyu.activity.RenZhengActivity;
import com.lorvedex.xiaoyu.activity.RenZhengBusinessActivity;
import com.lorvedex.xiaoyu.activity.SettingActivity;
import com.lorvedex.xiaoyu.activity.TaskListActivity;
import com.lorvedex.xiaoyu.activity.TaskPublishActivity;
import com.lorvedex.xiaoyu.activity.ZhaoPinPublishActivity;
import com.lorvedex.xiaoyu.app.BaseFragment;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.util.FileUtils;
import com.lorvedex.xiaoyu.util.PictureUtil;
import com.lorvedex.xiaoyu.util.T;
import com.lorvedex.xiaoyu.view.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private CircleImageView ig_head;
    private ImageView ig_setting;
    private TextView tv_name, tv_qianming;
    private RelativeLayout rel_qiandao, rel_qingjia, rel_collect, rel_task, rel_info, rel_renzheng, rel_jianli, rel_job, rel_edit_head;
    private LinearLayout linear_person,linear_business;

    private RelativeLayout rel_qianyue,rel_kaoqin_list,rel_task_publish,rel_zhaopin_publish,rel_canbao,rel_renzheng_business;

    /**
     * Parsed from "isApproval" in the last successful getInfo response. It stays 0 until that
     * response arrives, so the leave, task and job rows show the certification toast until then.
     * The certification rows treat 1 as already certified.
     */
    private int is_renzheng;
    /**
     * Compared only against "approving" in onClick. It is empty until the first response and
     * becomes null if the data lacks the key; the literal-first equals still works when it is
     * null.
     */
    private String approvalStatus = "";

    /**
     * File name under the external storage root that onActivityResult compresses after a
     * successful camera capture.
     */
    public static final String TMP_PATH = "clip_temp.jpg";
    /**
     * Kept in a field so the camera and gallery listeners can dismiss it. Each call to
     * showPhotoDialogWindow replaces it with a new dialog.
     */
    Dialog headDialog;


    /**
     * Returns a new instance with no arguments on every call.
     */
    public static MineFragment getInstance() {

        return new MineFragment();
    }

    @Nullable
    @Override
    protected View initContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    protected void bindView() {
        ig_head = (CircleImageView) searchViewById(R.id.ig_head);
        ig_setting = (ImageView) searchViewById(R.id.ig_setting);
        tv_name = (TextView) searchViewById(R.id.tv_name);
        tv_qianming = (TextView) searchViewById(R.id.tv_qianming);
        rel_qiandao = (RelativeLayout) searchViewById(R.id.rel_qiandao);
        rel_qingjia = (RelativeLayout) searchViewById(R.id.rel_qingjia);
        rel_collect = (RelativeLayout) searchViewById(R.id.rel_collect);
        rel_task = (RelativeLayout) searchViewById(R.id.rel_task);
        rel_info = (RelativeLayout) searchViewById(R.id.rel_info);
        rel_renzheng = (RelativeLayout) searchViewById(R.id.rel_renzheng);
        rel_jianli = (RelativeLayout) searchViewById(R.id.rel_jianli);
        rel_job = (RelativeLayout) searchViewById(R.id.rel_job);
        rel_edit_head = (RelativeLayout) searchViewById(R.id.rel_edit_head);
        linear_person = (LinearLayout) searchViewById(R.id.linear_person);
        linear_business = (LinearLayout) searchViewById(R.id.linear_business);
        rel_qianyue = (RelativeLayout) searchViewById(R.id.rel_qianyue);
        rel_kaoqin_list = (RelativeLayout) searchViewById(R.id.rel_kaoqin_list);
        rel_task_publish = (RelativeLayout) searchViewById(R.id.rel_task_publish);
        rel_zhaopin_publish = (RelativeLayout) searchViewById(R.id.rel_zhaopin_publish);
        rel_canbao = (RelativeLayout) searchViewById(R.id.rel_canbao);
        rel_renzheng_business = (RelativeLayout) searchViewById(R.id.rel_renzheng_business);

        // Must run after the lookups above, because it sets the visibility of linear_person and
        // linear_business.
        init();
        // Registers mReceiver for this view. onDestroyView unregisters it, so each view creation
        // is paired with one removal.
        setBoardCast();

        ig_setting.setOnClickListener(this);
        rel_qiandao.setOnClickListener(this);
        rel_qingjia.setOnClickListener(this);
        rel_collect.setOnClickListener(this);
        rel_task.setOnClickListener(this);
        rel_info.setOnClickListener(this);
        rel_renzheng.setOnClickListener(this);
        rel_jianli.setOnClickListener(this);
        rel_job.setOnClickListener(this);
        rel_edit_head.setOnClickListener(this);
        rel_qianyue.setOnClickListener(this);
        rel_kaoqin_list.setOnClickListener(this);
        rel_task_publish.setOnClickListener(this);
        rel_zhaopin_publish.setOnClickListener(this);
        rel_canbao.setOnClickListener(this);
        rel_renzheng_business.setOnClickListener(this);
    }


    /**
     * A login type of exactly "member" shows the personal panel. Any other value, including null,
     * shows the business panel, since "member".equals(null) is false.
     */
    public void init(){
        if("member".equals(PreferenceUser.getInstance(getActivity()).getLoginType())){
            linear_person.setVisibility(View.VISIBLE);
            linear_business.setVisibility(View.GONE);
        }else{
            linear_person.setVisibility(View.GONE);
            linear_business.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so edits made in the activities this screen opens show up on
        // return. When not logged in, nothing is fetched and is_renzheng keeps its last value,
        // initially 0.
        if(PreferenceUser.getInstance(getActivity()).getIs_Login()){
            getInfo();
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender puts the image path in the "path" extra; it goes straight to compression
            // and upload.
            String path = intent.getStringExtra("path");
            ComImg(path);
        }
    };

    private void setBoardCast() {
        IntentFilter filter = new IntentFilter();
        // Only intents with the action "pic" are delivered.
        filter.addAction("pic");
        // Only the app's own broadcasts (MainActivity's picture results) reach this receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration in bindView, so a receiver from a destroyed view does not keep
        // updating its old views.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    /**
     * 获取用户信息
     */
    public void getInfo() {
        // Sends the stored user id as a string, for example 42 becomes "42", to Urls.INFO as a GET
        // request.
        Map<String, String> params = new HashMap<>();
        params.put("userId", PreferenceUser.getInstance(getActivity()).getId() + "");
        OkhttpUtil.okHttpGet(Urls.INFO, params, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                // The callback can arrive after the fragment has left its activity; in that case
                // it returns without a toast.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // Without an activity the views and Glide cannot be used, so the response is
                // dropped.
                if (getActivity() == null) return;
                System.out.println("===response===" + response);
                Map<String, Object> result = JSONObject.parseObject(response, Map.class);
                System.out.println("===result===" + response);
                // A code of 0 means success; any other code shows the server's "message" instead
                // and leaves the views unchanged.
                if ((int) result.get("code") == 0) {
                    Map<String, Object> data = (Map<String, Object>) result.get("data");
                    tv_name.setText((String) data.get("username"));
                    tv_qianming.setText((String) data.get("about"));
                    // The avatar is loaded only when the key exists and is not an empty string;
                    // otherwise ig_head keeps whatever it showed before.
                    if (data.containsKey("avatar") && !"".equals((String) data.get("avatar"))) {
                        Glide.with(getActivity()).load((String) data.get("avatar")).into(ig_head);
                    }
                    approvalStatus = (String) data.get("approvalStatus");
                    // The same isApproval string is parsed twice: once for the field the click
                    // gates read, and once to store it in preferences. For example, "1" becomes 1,
                    // which the certification rows treat as done.
                    is_renzheng = Integer.parseInt((String) data.get("isApproval"));
                    PreferenceUser.getInstance(getActivity()).setIsRenZheng(Integer.parseInt((String) data.get("isApproval")));
                } else {
                    Toast.makeText(getActivity(), (String) result.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 上传头像
     */
    public void updateHead(File file) {
        Map<String, String> params = new HashMap<>();
        // The upload sends the user id alongside the file. A success toast is followed by getInfo,
        // so the new avatar URL is fetched and shown.
        params.put("userId", PreferenceUser.getInstance(getActivity()).getId() + "");
        OkhttpUtil.okHttpUploadFile(Urls.EDIT_HEAD, file, "image", "file", params, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                System.out.println("===response===" + response);
                Map<String, Object> result = JSONObject.parseObject(response, Map.class);
                System.out.println("===result===" + response);
                if ((int) result.get("code") == 0) {
                    Toast.makeText(getActivity(), "头像上传成功", Toast.LENGTH_SHORT).show();
                    // Refreshing here is the only way the new avatar reaches ig_head; the uploaded
                    // file itself is never displayed.
                    getInfo();
                } else {
                    Toast.makeText(getActivity(), (String) result.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * 更换头像
     */
    public void showPhotoDialogWindow(View view) {
        // A new dialog is built on every call. It is shown before its window is set up, and
        // setContentView afterwards replaces the dialog's own content with the passed layout.
        headDialog = new AlertDialog.Builder(getActivity(), R.style.MyAllUseDialogFragmentForUpdate).create();
        headDialog.setCanceledOnTouchOutside(true);
        headDialog.show();
        Window window = headDialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setContentView(view);
        // The window is set to the full display width with wrapped height, so together with bottom
        // gravity it sits as a sheet along the bottom edge.
        int width = window.getWindowManager().getDefaultDisplay().getWidth();
        headDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams p = headDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.alpha = 1.0f; // 设置本身透明度
        headDialog.getWindow().setAttributes(p); // 设置生效
        window.setWindowAnimations(R.style.personal_info_bottom_dialog); // 添加动画
        // Both rows must exist in the inflated layout; findViewById returns null otherwise and
        // setting their listeners would fail.
        RelativeLayout rel_camera = (RelativeLayout) view.findViewById(R.id.rel_camera);
        RelativeLayout rel_photo = (RelativeLayout) view.findViewById(R.id.rel_photo);

        rel_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The capture is started on the host activity and the dialog closes at once. The
                // result is handled by the TAKE_PHOTO branch of onActivityResult or by the "pic"
                // broadcast.
                PictureUtil.doTakePhoto(getActivity());
                headDialog.dismiss();
            }
        });
        rel_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery picker is opened with Urls.REQUEST_CODE, which onActivityResult
                // matches to read the selection.
                ImageSelectorUtils.openPhoto(getActivity(), Urls.REQUEST_CODE, true, 0);
                headDialog.dismiss();
            }
        });

    }


    /**
     * 压缩图片并上传为头像
     */
    private void ComImg(String photoPath) {
        // The check is a substring test on the whole path, so any path containing "webp" is
        // refused, even one where only a folder name contains it.
        if (photoPath.contains("webp")) {
            T.show(getActivity(), "此格式图片不支持上传");
            return;
        }
        try {
            File file = new File(photoPath);
            // The limit is 2 * 1024 * 1024 = 2,097,152 bytes. The file is compressed with it, and
            // the result is then compressed again with the same limit before the upload.
            File newPhoto = FileUtils.compressImg(file, 2 * 1024 * 1024);
            String cPah = newPhoto.getAbsolutePath();
            File newfile = new File(cPah);
            File photoFile = FileUtils.compressImg(newfile, 2 * 1024 * 1024);
            updateHead(photoFile);
        } catch (IOException e) {
            e.printStackTrace();
            T.show(getActivity(), "图片压缩失败");
        }
    }

    /**
     * 照片旋转
     */
    public String xuanzhaun(String path) {
        String picPath = path;
        // Portrait images (width < height) are cropped to a square from the top-left corner; for
        // example, 1080×1920 becomes 1080×1080. All others are rotated 90 degrees, so 1920×1080
        // becomes 1080×1920. Either result overwrites the original file, and the same path is
        // returned whether or not the save succeeded.
        Bitmap bitmap = BitmapFactory.decodeFile(picPath);
        if (bitmap.getWidth() < bitmap.getHeight()) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getWidth());
            savePhotoToSD(bitmap, path);
        } else {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            savePhotoToSD(bmp2, path);
        }
        return path;
    }

    /**
     * Writes the bitmap to photoPath as PNG, overwriting the file. It returns the path on success
     * and null on any exception. PNG is lossless, so the quality value 100 has no effect on the
     * output.
     */
    public static String savePhotoToSD(Bitmap bitmap, String photoPath) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(photoPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            return photoPath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both success and failure: the stream is closed and the bitmap is recycled.
            // The caller must not use the bitmap after this call.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if(bitmap!=null){
                    bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照返回
        if (requestCode == PictureUtil.TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            ComImg(Environment.getExternalStorageDirectory() + "/" + TMP_PATH);
        }

        // The gallery branch does not check resultCode and relies on data being non-null. Only the
        // first selected path is compressed and uploaded.
        if (requestCode == Urls.REQUEST_CODE) {
            if (data != null) {
                ComImg(data.getStringArrayListExtra(ImageSelectorUtils.SELECT_RESULT).get(0));
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public void onClick(View view) {
        // A single Intent is created per click. Each case sets its target class before starting
        // it, and a gated case returns without starting anything.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.rel_qiandao:
                intent.setClass(getActivity(), QianDaoListActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rel_qingjia:
                // Only exactly 0 blocks entry here; 1 and any other parsed value open the
                // activity.
                if(is_renzheng==0){
                    Toast.makeText(getActivity(),"请先进行残疾认证",Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setClass(getActivity(), HoildayActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rel_collect:
                intent.setClass(getActivity(), CollectListActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.ig_setting:
                intent.setClass(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rel_edit_head:
                // The photo layout is inflated without a parent, and its root is cast to
                // LinearLayout before being handed to the dialog.
                showPhotoDialogWindow((LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_photo, null));
                break;
            case R.id.rel_task:
                if(is_renzheng==0){
                    Toast.makeText(getActivity(),"请先进行残疾认证",Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setClass(getActivity(), TaskListActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rel_info:
                intent.setClass(getActivity(), InfoActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rel_renzheng:
                // Both certification rows follow the same order. A value of 1 reports "already
                // certified". Otherwise an "approving" status reports "in progress". Any other
                // status opens the matching form, so a user can submit again after a status other
                // than "approving".
                if (is_renzheng == 1) {
                    Toast.makeText(getActivity(), "已认证", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if ("approving".equals(approvalStatus)) {
                        Toast.makeText(getActivity(), "正在认证中", Toast.LENGTH_SHORT).show();
                        return;
                    }else{
                        intent.setClass(getActivity(), RenZhengActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
                break;
            case R.id.rel_renzheng_business:
                // Same checks as the personal row. The only difference is the form it opens, the
                // business certification activity.
                if (is_renzheng == 1) {
                    Toast.makeText(getActivity(), "已认证", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if ("approving".equals(approvalStatus)) {
                        Toast.makeText(getActivity(), "正在认证中", Toast.LENGTH_SHORT).show();
                        return;
                    }else{
                        intent.setClass(getActivity(), RenZhengBusinessActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
                break;
            case R.id.rel_jianli:
                intent.setClass(getActivity(), JianLiActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rel_job:
                if(is_renzheng==0){
                    Toast.makeText(getActivity(),"请先进行残疾认证",Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setClass(getActivity(), JobActivity.class);
                getActivity().startActivity(intent);
                break;

            // The rows from here on belong to the business panel and open their activities without
            // any certification check.
            case R.id.rel_qianyue:
                intent.setClass(getActivity(), QianYueListActivity.class);
                getActivity().startActivity(intent);
                break;


            case R.id.rel_kaoqin_list:
                intent.setClass(getActivity(), KaoQinListActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rel_task_publish:
                intent.setClass(getActivity(), TaskPublishActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rel_zhaopin_publish:
                intent.setClass(getActivity(), ZhaoPinPublishActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rel_canbao:
                intent.setClass(getActivity(), CanBaoJiActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }
}
