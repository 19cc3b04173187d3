/*
 * Loads and renders one detail page whose id comes from the "id" intent extra. `getInfo` fetches
 * the title and HTML content. `processImgSrc` turns relative image sources into absolute URLs and
 * filters the markup through Jsoup's relaxed allow-list plus style attributes. `getHtmlData` wraps
 * it in a page with mobile viewport and image-fitting CSS, and the result is loaded into the
 * `WebView` with no base URL.
 */
package com.lorvedex.xiaoyu.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class JiDiInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView ig_back;
    private String id = ""; // 详情id
    private TextView tv_title;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jidi_info);
        initData();
        getInfo();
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
        webview = (WebView) findViewById(R.id.webview);
        ig_back = (ImageView) findViewById(R.id.ig_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        webview.getSettings().setJavaScriptEnabled(true);

        WebSettings ws = webview.getSettings();
        ws.setJavaScriptEnabled(true);
        //支持通过JS打开新的窗口
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        //将图片调整到适合webview的大小
        ws.setLoadWithOverviewMode(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT );
        // 设置可以支持缩放
        ws.setBuiltInZoomControls(true);
        ws.setDomStorageEnabled(true);
        // App cache is capped at 1024*1024*8 = 8,388,608 bytes and kept in the app's cache
        // directory.
        ws.setAppCacheMaxSize(1024*1024*8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        ws.setAppCachePath(appCachePath);
        ws.setAllowFileAccess(true);
        ws.setAppCacheEnabled(true);
        ws.setDomStorageEnabled(true);


        // Replaces the empty default; `getStringExtra` yields null when the extra is absent, and
        // that value is then sent as baseId.
        id = getIntent().getStringExtra("id");

        ig_back.setOnClickListener(this);
    }
    /**
     * 为相对路径的图片地址补全域名
     * */
    private static String processImgSrc(String data){
        Document parse = Jsoup.parse(data);
        Elements select = parse.select("img[src]");
        for (Element e : select) {
            String attr = e.attr("src").trim();
            // Protocol-relative sources get the scheme; root-relative ones get the host.
            if (attr.startsWith("//")) {
                e.attr("src", "http:" + attr);
            } else if (attr.startsWith("/")) {
                e.attr("src", Urls.HTML_PUC + attr);
            }
        }

        // Only the body is kept and filtered, with style allowed on every tag. Sources are
        // rewritten first because the relaxed allow-list keeps img src only with an http or https
        // scheme.
        return Jsoup.clean(parse.body().html(), Whitelist.relaxed().addAttributes(":all", "style"));
    }
    /**
     * The viewport fixes the page to device width with user scaling off. The CSS caps images at
     * the container width while keeping their aspect ratio.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<html>" +
                "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, " +
                "user-scalable=no\">" +
                " <style>img{max-width: 100%; width:auto; height:auto;}</style>" +
                "</head>";
        return head + "<body>" + bodyHTML + "</body></html>";
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取信息
     */
    public void getInfo() {
        Map<String,String> map = new HashMap<>();
        map.put("baseId",id);
        System.out.println("===param==="+map.toString());
        OkhttpUtil.okHttpGet(Urls.JIDI_INFO, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(JiDiInfoActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                System.out.println("===response==="+response);
                Map map = JSONObject.parseObject(response, Map.class);
                System.out.println("===result==="+response);

                if(((Integer)map.get("code"))==0){
                    Map info = (Map) map.get("data");
                    // The title is cast to `CharSequence`, so a non-string value here would fail
                    // the cast.
                    tv_title.setText((CharSequence)info.get("title"));
                    String result = processImgSrc((String)info.get("content"));
                    final String mimeType = "text/html";
                    final String encoding = "utf-8";
                    String html = getHtmlData(result);
                    // The base URL is null, so relative links cannot resolve; this is why image
                    // sources are made absolute beforehand.
                    webview.loadDataWithBaseURL(null,html,mimeType, encoding, null);
                }else {
                    Toast.makeText(JiDiInfoActivity.this,(String)map.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens the source URL on the calling thread and decodes it into a `Drawable` sized to its
     * intrinsic bounds. Any exception, including a bad URL or a failed read, returns null.
     */
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            try {
                URL url = new URL(source);
                drawable = Drawable.createFromStream(url.openStream(), "");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    @Override
    public void onClick(View v) {
        // Back is the only view registered with this listener.
        switch (v.getId()){
            case R.id.ig_back:
                finish();
                break;
        }
    }
}
