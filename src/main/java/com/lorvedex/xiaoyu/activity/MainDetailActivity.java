/*
 * Shows one article. The id, picture, category and optional title come from the launching Intent,
 * and getDetail fetches the article with the stored user id. Its reply fills the title, time, read
 * count, like count and collect icon, and loads the HTML body into the WebView after slash-rooted
 * image paths are made absolute and the body is wrapped in a viewport page. onClick toggles likes
 * and collects, choosing the add or cancel request from the isLike and isCollect flags; a like
 * change refetches the whole detail, while a collect change only swaps the icon. The share dialog
 * sends a link built from the id to QQ, Qzone, a WeChat chat or the WeChat timeline.
 */
package com.lorvedex.xiaoyu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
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

public class MainDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView ig_back, ig_share, ig_collect;
    private TextView tv_title, tv_time, tv_num, tv_zan;
    private WebView webview;
    /**
     * Set from the Intent extras in initData. id goes into every request and into the share link,
     * type is sent only as cid with the detail request, and pic is the image only for QQ and Qzone
     * shares.
     */
    private String id = "",type = "",pic = "";
    /**
     * Both flags are 0 until a detail response arrives, and they are only filled in when the user
     * is logged in; a successful like, unlike, collect or uncollect reply sets them.
     */
    private int isLike, isCollect;
    /**
     * Created in initData and used only by qqShare and qqQzoneShare.
     */
    private Tencent mTencent;
    /**
     * Created and registered in regToWx, which onCreate runs before any click can reach
     * wechatShare.
     */
    private IWXAPI api;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Replaced by a new dialog on every share click. Each share method dismisses it after handing
     * off the request, so those methods rely on showPhotoDialogWindow having run first.
     */
    Dialog shareDialog;
    private String shareContent = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before getDetail, because getDetail reads id and type and its reply
        // writes into the views that initData looks up.
        setContentView(R.layout.activity_main_content);
        regToWx();
        initData();
        getDetail();
        // Colouring the status bar needs API 21; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_green));
        }

    }

    private void initData() {
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_time = (TextView)findViewById(R.id.tv_time);
        webview = (WebView)findViewById(R.id.webview);
        tv_num = (TextView)findViewById(R.id.tv_num);
        tv_zan = (TextView)findViewById(R.id.tv_zan);
        ig_share = (ImageView)findViewById(R.id.ig_share);
        ig_collect = (ImageView)findViewById(R.id.ig_collect);
        ig_back = (ImageView)findViewById(R.id.ig_back);
        // A missing extra gives null. The HashMap accepts it as a value, and string concatenation
        // in the share links would write the text null.
        id = getIntent().getStringExtra("id");
        pic = getIntent().getStringExtra("pic");
        type = getIntent().getStringExtra("type");
        // setText with a null title shows an empty string, so the check below treats a missing
        // title like an empty one.
        tv_title.setText(getIntent().getStringExtra("title"));
        // If the caller passes no title the header stays hidden until getDetail sets the server
        // title and checks it again.
        if ("".equals(tv_title.getText().toString())){
            tv_title.setVisibility(View.GONE);
        }else {
            tv_title.setVisibility(View.VISIBLE);
        }
        mTencent =Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        WebSettings webSettings = webview.getSettings();
        //允许加载js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //支持内容重新布局
        webSettings.setLoadWithOverviewMode(true);
        // 使用localStorage则必须打开
        webSettings.setDomStorageEnabled(true);
        // The app cache is limited to 1024 * 1024 * 8 = 8,388,608 bytes and is kept under the
        // app's private cache directory.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        // This activity handles all four clicks in onClick, switching on the view id.
        ig_back.setOnClickListener(this);
        ig_collect.setOnClickListener(this);
        tv_zan.setOnClickListener(this);
        ig_share.setOnClickListener(this);
    }
    @Override
    protected void onResume(){
        super.onResume();
    }
    //分享
    private void regToWx() {
        //微信分享初始化
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        //注册到微信
        api.registerApp(APP_ID);
    }
    //把以斜杠开头的图片地址补全为完整地址
    private static String processImgSrc(String html){
        // Jsoup wraps the fragment in its own html, head and body, so the returned string is a
        // full document that getHtmlData then nests inside another body. For example,
        // src="/upload/a.jpg" becomes Urls.HTML_PUC followed by /upload/a.jpg. A src that is
        // absolute, or relative without a leading slash, is left as it is. The trim is used only
        // for the test, so the prefix is added to the untrimmed value.
        Document doc = Jsoup.parse(html);
        Elements elements = doc.select("img[src]");
        for(Element element:elements) {
            String src = element.attr("src");
            if (src.trim().startsWith("/")){
                //如果src开头是斜杠
                element.attr("src", Urls.HTML_PUC+ src);
            }
        }
        return doc.toString();
    }

    /**
     * Wraps the body in a page whose viewport matches the device width with user scaling off. Its
     * CSS caps every image at the screen width and keeps its aspect ratio.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; width:auto; height:auto;}</style>" +
                "</head><body>";
        String foot = "</body></html>";
        return head + bodyHTML + foot;
    }
    /**
     * Builds a fresh bottom sheet on each call and stores it in shareDialog. The view must be the
     * inflated dialog_share layout, because the four share entries are looked up by id inside it.
     */
    public void showPhotoDialogWindow(View view) {
        shareDialog = new AlertDialog.Builder(this, R.style.MyAllUseDialogFragmentForUpdate).create();
        shareDialog.setCanceledOnTouchOutside(true);
        // The window is configured after show() because AlertDialog installs its own layout when
        // first shown, and that layout would replace a view set earlier.
        shareDialog.show();
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(view);
        // Full display width with wrapped height, so the sheet spans the screen edge to edge along
        // the bottom.
        int dialogWidth = window.getWindowManager().getDefaultDisplay().getWidth();
        shareDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
        lp.alpha = 1f;
        shareDialog.getWindow().setAttributes(lp);
        window.setWindowAnimations(R.style.personal_info_bottom_dialog);
        TextView tv_qq = (TextView) view.findViewById(R.id.tv_qq);
        TextView tv_qzone = (TextView) view.findViewById(R.id.tv_qzone);
        TextView tv_wx = (TextView) view.findViewById(R.id.tv_wx);
        TextView tv_quan = (TextView) view.findViewById(R.id.tv_quan);
        // The first two entries go to QQ and Qzone; wechatShare gets 0 for a chat and 1 for the
        // timeline.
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
     * Sends a QQ link card with req_type 1, the current title text, the share page for id, and pic
     * as the image. The dialog closes straight after the call, and the outcome arrives later
     * through ShareUiListener. If the detail has not loaded yet, the title may be empty.
     */
    private void qqShare() {
        // 分享的消息类型
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title",tv_title.getText().toString());
        params.putString("targetUrl", "http://app.example/index/article/share?id="+id);
        params.putString("imageUrl", pic);
        params.putString("appName","小渔");
        mTencent.shareToQQ(MainDetailActivity.this, params, new ShareUiListener());
        shareDialog.dismiss();
    }
    /**
     * Qzone takes its image as a list, so pic becomes a one-element ArrayList. Otherwise it uses
     * the same title and link as qqShare, with req_type 0.
     */
    public void qqQzoneShare() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 0);
        params.putString("title",tv_title.getText().toString());// 标题
        params.putString("targetUrl", "http://app.example/index/article/share?id="+id);//目标链接URL
        ArrayList<String> imgUrlList = new ArrayList<String>();
        imgUrlList.add(pic);
        params.putStringArrayList("imageUrl", imgUrlList);
        mTencent.shareToQzone(MainDetailActivity.this, params, new ShareUiListener());
        shareDialog.dismiss();
    }

    /**
     * flag 0 sends to a WeChat chat and any other value to the timeline. The thumbnail is always
     * the bundled logo rather than pic. The transaction is the current time in milliseconds, which
     * tags the request.
     */
    private void wechatShare(int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://app.example/index/article/share?id="+id;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = tv_title.getText().toString();

        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo);
        msg.setThumbImage(thumb);

        final SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = msg;
        request.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(request);

        shareDialog.dismiss();
    }

    /**
     * Returns the current time in milliseconds, prefixed by type when type is not null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Fetches the article for id and cid with the stored user id and fills the screen from the
     * reply. It runs again after every successful like or unlike, so the count comes from the
     * server.
     */
    public void getDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("userId",String.valueOf(PreferenceUser.getInstance(this).getId()));
        map.put("articleId", id);
        map.put("cid",type);
        System.out.println("===param===" + map.toString());
        OkhttpUtil.okHttpGet(Urls.MAIN_CONTENT, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(MainDetailActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                // Back may have closed the screen first; Glide throws for a destroyed activity.
                if (isDestroyed()) return;
                System.out.println("===response1===" + response);
                // The reply is parsed into a plain Map. Code 0 means success, and data then holds
                // the article; any other code shows message. The (int) casts unbox the numbers, so
                // the reply must carry code and likeNum, and also isLike and isCollect for
                // logged-in users.
                Map<String, Object> data = JSONObject.parseObject(response, Map.class);
                if ((int)data.get("code") == 0) {
                    Map<String,Object> map = (Map<String, Object>) data.get("data");
                    tv_title.setText((String)map.get("title"));
                    // Checked again here because initData may have hidden the header when no title
                    // was passed.
                    tv_title.setVisibility("".equals(tv_title.getText().toString()) ? View.GONE : View.VISIBLE);
                    tv_time.setText((String)map.get("publish_time"));
                    shareContent = (String)map.get("shareContent");
                    // The page is loaded with a null base URL, so it has no server origin; that is
                    // why processImgSrc makes slash-rooted image paths absolute first. Without
                    // content, the WebView keeps its previous page.
                    if (map.containsKey("content")){
                        String imgUrl = processImgSrc((String) map.get("content"));
                        String htmlData = getHtmlData(imgUrl);
                        webview.loadDataWithBaseURL(null, "" + htmlData, "text/html", "utf-8", null);
                    }
                    if (map.containsKey("reading")){
                        // A reading of 12 shows as "12人浏览".
                        tv_num.setText((int) map.get("reading")+"人浏览");
                    }
                    tv_zan.setText(""+(int)map.get("likeNum"));
                    if (PreferenceUser.getInstance(MainDetailActivity.this).getIs_Login()) {
                        isLike = (int) map.get("isLike");
                        isCollect = (int) map.get("isCollect");
                        // Only the collect state changes an icon here; the like state is shown
                        // only through the count in tv_zan.
                        if (isCollect == 0) {
                            Glide.with(MainDetailActivity.this).load(R.drawable.icon_detail_collect).into(ig_collect);
                        }else {
                            Glide.with(MainDetailActivity.this).load(R.drawable.icon_detail_collect_select).into(ig_collect);
                        }
                    }
                }else {
                    Toast.makeText(MainDetailActivity.this,(String)data.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts a like. On code 0 it sets isLike to 1 and refetches the detail so tv_zan shows the
     * server's new count. getDetail's own callback checks for a destroyed activity before it
     * touches Glide.
     */
    public void zan() {
        Map<String, String> map = new HashMap<>();
        map.put("userId",String.valueOf(PreferenceUser.getInstance(this).getId()));
        map.put("articleId", id);
        System.out.println("===param===" + map.toString());
        OkhttpUtil.okHttpPost(Urls.ZAN, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(MainDetailActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                System.out.println("===response1===" + response);
                Map<String, Object> data = JSONObject.parseObject(response, Map.class);
                if ((int)data.get("code") == 0) {
                    Toast.makeText(MainDetailActivity.this,"已赞",Toast.LENGTH_SHORT).show();
                    isLike = 1;
                    getDetail();
                }else {
                    Toast.makeText(MainDetailActivity.this,(String)data.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Works like zan but posts to ZAN_CANCEL: success sets isLike back to 0 and refetches the
     * detail so the count drops.
     */
    public void zanCancel() {
        Map<String, String> map = new HashMap<>();
        map.put("userId",String.valueOf(PreferenceUser.getInstance(this).getId()));
        map.put("articleId", id);
        System.out.println("===param===" + map.toString());
        OkhttpUtil.okHttpPost(Urls.ZAN_CANCEL, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(MainDetailActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                System.out.println("===response1===" + response);
                Map<String, Object> data = JSONObject.parseObject(response, Map.class);
                if ((int)data.get("code") == 0) {
                    Toast.makeText(MainDetailActivity.this,"已取消点赞",Toast.LENGTH_SHORT).show();
                    isLike = 0;
                    getDetail();
                }else {
                    Toast.makeText(MainDetailActivity.this,(String)data.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts a collect. On success it only updates isCollect and the icon locally, with no refetch
     * of the detail.
     */
    public void collect() {
        Map<String, String> map = new HashMap<>();
        map.put("userId",String.valueOf(PreferenceUser.getInstance(this).getId()));
        map.put("articleId", id);
        System.out.println("===param===" + map.toString());
        OkhttpUtil.okHttpPost(Urls.COLLECT, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(MainDetailActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                // Back may have closed the screen first; Glide throws for a destroyed activity.
                if (isDestroyed()) return;
                System.out.println("===response1===" + response);
                Map<String, Object> data = JSONObject.parseObject(response, Map.class);
                if ((int)data.get("code") == 0) {
                    Toast.makeText(MainDetailActivity.this,"已收藏",Toast.LENGTH_SHORT).show();
                    isCollect = 1;
                    Glide.with(MainDetailActivity.this).load(R.drawable.icon_detail_collect_select).into(ig_collect);
                }else {
                    Toast.makeText(MainDetailActivity.this,(String)data.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Works like collect but posts to COLLECT_CANCEL: success clears isCollect and restores the
     * plain icon.
     */
    public void collectCancel() {
        Map<String, String> map = new HashMap<>();
        map.put("userId",String.valueOf(PreferenceUser.getInstance(this).getId()));
        map.put("articleId", id);
        System.out.println("===param===" + map.toString());
        OkhttpUtil.okHttpPost(Urls.COLLECT_CANCEL, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(MainDetailActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                // Back may have closed the screen first; Glide throws for a destroyed activity.
                if (isDestroyed()) return;
                System.out.println("===response1===" + response);
                Map<String, Object> data = JSONObject.parseObject(response, Map.class);
                if ((int)data.get("code") == 0) {
                    Toast.makeText(MainDetailActivity.this,"已取消收藏",Toast.LENGTH_SHORT).show();
                    isCollect = 0;
                    Glide.with(MainDetailActivity.this).load(R.drawable.icon_detail_collect).into(ig_collect);
                }else {
                    Toast.makeText(MainDetailActivity.this,(String)data.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // One listener for four views; any other id matches no case and does nothing.
        switch (view.getId()){
            case R.id.ig_back:
                finish();
                break;
            // Nothing happens for guests. The flag changes only when the server confirms, so a
            // failed request leaves it as it was.
            case R.id.ig_collect:
                if (PreferenceUser.getInstance(this).getIs_Login()) {
                    if (isCollect == 0) {
                        collect();
                    } else {
                        collectCancel();
                    }
                }
                break;
            case R.id.ig_share:
                //填充对话框的布局
                LinearLayout inflate = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
                showPhotoDialogWindow(inflate);
                break;
            // Same toggle pattern as collect: a failed call leaves isLike as it was.
            case R.id.tv_zan:
                if (PreferenceUser.getInstance(this).getIs_Login()) {
                    if (isLike == 0) {
                        zan();
                    } else {
                        zanCancel();
                    }
                }
                break;
        }
    }

    /**
     * Receives the QQ and Qzone share outcome and shows a toast for success, error or cancel;
     * wechatShare does not pass it.
     */
    private class ShareUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            Toast.makeText(MainDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(MainDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(MainDetailActivity.this, "分享取消", Toast.LENGTH_SHORT).show();

        }
    }
}
