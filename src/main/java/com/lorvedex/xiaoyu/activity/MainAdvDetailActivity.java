/*
 * Shows one article in a WebView and lets the user like it, collect it or share it. The link, id,
 * picture and title arrive as intent extras. initData loads the link and wires the four buttons to
 * onClick. Like and collect send POST requests with the stored user id and the article id. The
 * isLike and isCollect flags decide whether the next tap adds or cancels. Sharing opens a bottom
 * dialog whose buttons build QQ, Qzone or WeChat messages from the same id, picture and title.
 */
package com.lorvedex.xiaoyu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainAdvDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Receives the intent's link in initData and loads it once; later taps never reload the page.
     */
    private WebView webview;
    /**
     * The empty default holds only until initData replaces it with the intent extra "link".
     */
    private String link = "";
    /**
     * The article id, sent as articleId in all four like and collect requests and appended to
     * every share target address.
     */
    private String id = "";
    /**
     * Image address passed to the QQ and Qzone shares; the WeChat share uses a bundled logo
     * instead.
     */
    private String pic = "";
    private TextView tv_title;
    private TextView tv_time;
    private TextView tv_num;
    private ImageView ig_share;
    private ImageView ig_collect;
    private ImageView ig_back;
    private TextView tv_zan;
    /**
     * 0 makes the next collect tap send collect(); any other value sends collectCancel(). Only the
     * success branches of those two calls set it to 1 or 0.
     */
    private int isCollect;
    /**
     * 0 selects zan() on the next tap and any other value selects zanCancel(). zan sets it to 1
     * and zanCancel to 0, each only on a success code.
     */
    private int isLike;

    /**
     * Created in initData and used only by qqShare and qqQzoneShare, so those need initData to
     * have run first.
     */
    private Tencent mTencent;
    private String shareContent = "";
    /**
     * Replaced on every share tap. The four share methods dismiss it, which works because they are
     * reached only from buttons inside the dialog just shown.
     */
    Dialog shareDialog;
    /**
     * The same key goes to both createWXAPI and registerApp, so creation and registration use one
     * value.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Set by regToWx during onCreate and read only by wechatShare when it sends the request.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_content);
        // Registration runs before initData, so the WeChat client is registered before any share
        // button can be tapped.
        regToWx();
        initData();
        //沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21. The translucent-status flag is cleared
            // and system-bar drawing is enabled so the chosen colour actually shows behind the
            // status bar.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_green));
        }
    }

    /**
     * Binds the views, reads the intent extras, configures and loads the WebView, then routes all
     * four buttons to this activity's onClick.
     */
    private void initData() {
        tv_title = findViewById(R.id.tv_title);
        tv_time = findViewById(R.id.tv_time);
        webview = findViewById(R.id.webview);
        tv_num = findViewById(R.id.tv_num);
        tv_zan = findViewById(R.id.tv_zan);
        ig_share = findViewById(R.id.ig_share);
        ig_collect = findViewById(R.id.ig_collect);
        ig_back = findViewById(R.id.ig_back);

        link = getIntent().getStringExtra("link");
        id = getIntent().getStringExtra("id");
        pic = getIntent().getStringExtra("pic");
        // A missing extra gives setText(null), which a TextView shows as empty text, so both a
        // missing and an empty title hide the view below. The share methods still read their title
        // from this view, so a hidden title shares as empty text.
        tv_title.setText(getIntent().getStringExtra("title"));
        if ("".equals(tv_title.getText().toString())) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
        }
        // Uses the application context, so the instance is not bound to this activity's lifetime.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        // Wide viewport with overview mode fits the page to the screen width, and the
        // single-column layout reflows text. JavaScript and DOM storage let scripted pages run.
        // The app cache lives in the app's cache directory with a limit of 8 × 1024 × 1024 =
        // 8,388,608 bytes.
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDomStorageEnabled(true);//设置适应Html5 的一些方法
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        // The load comes after all settings are applied, so the first request already uses them.
        webview.loadUrl(link);
        System.out.println("===link===" + link);
        // Each listener is this activity, and onClick tells the buttons apart by view id.
        ig_back.setOnClickListener(this);
        ig_collect.setOnClickListener(this);
        tv_zan.setOnClickListener(this);
        ig_share.setOnClickListener(this);
    }

    /**
     * 注册到微信
     */
    private void regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, APP_ID);

        //将应用的appId注册到微信
        api.registerApp(APP_ID);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private int getScreenWidthDip() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (null == display) {
                return 0;
            }

            display.getMetrics(outMetrics);
            return px2dip(outMetrics.widthPixels);
        }
        return 0;

    }

    public int px2dip(float pxValue) {
        final float scale = this.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    private static String processImgSrc(String html) {
        Document doc = Jsoup.parse(html);
        Elements es = doc.select("img[src]");
        for (Element element : es) {
            String imgUrl = element.attr("src");
            if (!imgUrl.trim().startsWith("/")) {
                continue;
            }
            element.attr("src", Urls.HTML_PUC + imgUrl);
        }
        return doc.toString();
    }

    private String getHtmlData(String bodyHTML) {
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, " +
                "user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
        return head + "<body>" + bodyHTML + "</body></html>";
    }

    /**
     * Each call builds a new dialog around the given view. show() comes before the window setup so
     * that setContentView replaces the AlertDialog's default content with the share layout.
     * setLayout then stretches it to the full display width at the bottom edge.
     */
    public void showPhotoDialogWindow(View view) {
        shareDialog = new AlertDialog.Builder(this, R.style.MyAllUseDialogFragmentForUpdate).create();
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(view);

        // Width of the default display in pixels, used so the sheet spans the whole screen.
        int width = window.getWindowManager().getDefaultDisplay().getWidth();
        shareDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
        // Alpha 1.0 keeps the sheet fully opaque.
        lp.alpha = 1.0f;
        shareDialog.getWindow().setAttributes(lp);
        window.setWindowAnimations(R.style.personal_info_bottom_dialog);
        // The view must contain these four ids; a missing one returns null, and the
        // setOnClickListener below would throw.
        TextView tv_qq = view.findViewById(R.id.tv_qq);
        TextView tv_qzone = view.findViewById(R.id.tv_qzone);
        TextView tv_wx = view.findViewById(R.id.tv_wx);
        TextView tv_quan = view.findViewById(R.id.tv_quan);

        tv_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qqShare();
            }
        });
        tv_qzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qqQzoneShare();
            }
        });
        tv_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 0 sends to a single chat; the next button passes 1 for the timeline.
                wechatShare(0);
            }
        });
        tv_quan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatShare(1);
            }
        });
    }

    /**
     * Shares as the default QQ type, with title, link and image. The link is the share page
     * address plus the article id. The SDK reports the outcome through ShareUiListener, and the
     * sheet closes right after the call returns.
     */
    private void qqShare() {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, tv_title.getText().toString());
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://share.example/index/article/share?id=" + id);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, pic);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "小渔");
        mTencent.shareToQQ(this, params, new ShareUiListener());
        shareDialog.dismiss();
    }

    /**
     * Qzone takes its images as a list, so the single picture is wrapped in a one-element
     * ArrayList. The share type is passed as the literal 0 instead of a named constant.
     */
    public void qqQzoneShare() {
        final Bundle params = new Bundle();
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, 0);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, tv_title.getText().toString());
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, "http://share.example/index/article/share?id=" + id);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(pic);
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
        mTencent.shareToQzone(this, params, new ShareUiListener());
        shareDialog.dismiss();
    }

    /**
     * 微信分享网页
     *
     * @param flag 0：分享到微信好友，1：分享到微信朋友圈
     */
    private void wechatShare(int flag) {
        // The page object carries the same share address as the QQ paths, built from the article
        // id.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://share.example/index/article/share?id=" + id;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = tv_title.getText().toString();
        // The thumbnail is decoded from the bundled logo on every call, not downloaded from pic.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags the request so the WeChat reply can be matched to
        // it.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Only flag 0 selects a chat session; any other value, for example 1 or 5, selects the
        // timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
        shareDialog.dismiss();
    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Posts the user id stored by PreferenceUser together with the article id. On a success code
     * it sets isLike and increments the visible count; otherwise it shows the server's message. A
     * network failure only shows a toast and leaves the flag and count unchanged.
     */
    public void zan() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(PreferenceUser.getInstance(this).getId()));
        map.put("articleId", id);
        System.out.println("===param===" + map.toString());
        OkhttpUtil.okHttpPost(Urls.ZAN, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(MainAdvDetailActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response1===" + response);
                Map map = JSONObject.parseObject(response, Map.class);
                // The reply must hold an integer code: the cast unboxes the parsed value, so a
                // missing code fails here before any branch runs.
                int code = (int) map.get("code");
                if (code == 0) {
                    Toast.makeText(MainAdvDetailActivity.this, "已赞", Toast.LENGTH_SHORT).show();
                    isLike = 1;
                    // tv_zan must hold a plain integer here; any other text makes parseInt
                    // throw. For example "12" becomes "13". The count changes locally once the
                    // server has taken the like.
                    int likeNum = Integer.parseInt(tv_zan.getText().toString());
                    likeNum += 1;
                    tv_zan.setText("" + likeNum);
                } else {
                    // The server's message field is shown as is; a null message gives a toast with
                    // no text.
                    String msg = (String) map.get("message");
                    Toast.makeText(MainAdvDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * The mirror of zan against the cancel endpoint. On success it clears isLike and lowers the
     * shown count by one; failure leaves both untouched.
     */
    public void zanCancel() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(PreferenceUser.getInstance(this).getId()));
        map.put("articleId", id);
        System.out.println("===param===" + map.toString());
        OkhttpUtil.okHttpPost(Urls.ZAN_CANCEL, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(MainAdvDetailActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response1===" + response);
                Map map = JSONObject.parseObject(response, Map.class);
                int code = (int) map.get("code");
                if (code == 0) {
                    Toast.makeText(MainAdvDetailActivity.this, "已取消点赞", Toast.LENGTH_SHORT).show();
                    isLike = 0;
                    // Needs the same plain-integer text as the like path; for example "12" becomes
                    // "11".
                    int likeNum = Integer.parseInt(tv_zan.getText().toString());
                    likeNum -= 1;
                    tv_zan.setText("" + likeNum);
                } else {
                    String msg = (String) map.get("message");
                    Toast.makeText(MainAdvDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the same user and article pair to the collect endpoint. Success sets isCollect to 1
     * and swaps the icon to the selected drawable. Any other code shows the server message and
     * keeps both the flag and the icon.
     */
    public void collect() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(PreferenceUser.getInstance(this).getId()));
        map.put("articleId", id);
        System.out.println("===param===" + map.toString());
        OkhttpUtil.okHttpPost(Urls.COLLECT, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(MainAdvDetailActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // Back may have closed the screen first; Glide throws for a destroyed activity.
                if (isDestroyed()) return;
                System.out.println("===response1===" + response);
                Map map = JSONObject.parseObject(response, Map.class);
                int code = (int) map.get("code");
                if (code == 0) {
                    Toast.makeText(MainAdvDetailActivity.this, "已收藏", Toast.LENGTH_SHORT).show();
                    isCollect = 1;
                    // Glide is tied to this activity, so the icon load follows its lifecycle.
                    Glide.with(MainAdvDetailActivity.this).load(R.drawable.icon_detail_collect_select).into(ig_collect);
                } else {
                    String msg = (String) map.get("message");
                    Toast.makeText(MainAdvDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Undoes collect(): on success it sets isCollect back to 0 and restores the unselected icon
     * drawable.
     */
    public void collectCancel() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(PreferenceUser.getInstance(this).getId()));
        map.put("articleId", id);
        System.out.println("===param===" + map.toString());
        OkhttpUtil.okHttpPost(Urls.COLLECT_CANCEL, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(MainAdvDetailActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // Back may have closed the screen first; Glide throws for a destroyed activity.
                if (isDestroyed()) return;
                System.out.println("===response1===" + response);
                Map map = JSONObject.parseObject(response, Map.class);
                int code = (int) map.get("code");
                if (code == 0) {
                    Toast.makeText(MainAdvDetailActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
                    isCollect = 0;
                    Glide.with(MainAdvDetailActivity.this).load(R.drawable.icon_detail_collect).into(ig_collect);
                } else {
                    String msg = (String) map.get("message");
                    Toast.makeText(MainAdvDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * When the user is logged out, taps on collect and like do nothing, with no request and no
     * message. Back and share work regardless of login.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ig_back:
                finish();
                break;
            case R.id.ig_collect:
                if (PreferenceUser.getInstance(this).getIs_Login()) {
                    // The flag changes with the icon, only when the server answers with success.
                    if (isCollect == 0) {
                        collect();
                    } else {
                        collectCancel();
                    }
                }
                break;
            case R.id.tv_zan:
                if (PreferenceUser.getInstance(this).getIs_Login()) {
                    // isLike starts at 0 on every launch because nothing here loads the real
                    // state, so the first tap always sends a like request. The flag and the
                    // count change only when the server answers with success.
                    if (isLike == 0) {
                        zan();
                    } else {
                        zanCancel();
                    }
                }
                break;
            case R.id.ig_share:
                // A fresh share layout is inflated with no parent on every tap, so each dialog
                // gets its own view and its own listeners.
                LinearLayout mRootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
                showPhotoDialogWindow(mRootView);
                break;
        }
    }

    /**
     * Only the QQ and Qzone calls pass this listener; WeChat's sendReq takes none, so WeChat
     * results never reach these toasts.
     */
    private class ShareUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            Toast.makeText(MainAdvDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(MainAdvDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(MainAdvDetailActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
        }
    }
}
