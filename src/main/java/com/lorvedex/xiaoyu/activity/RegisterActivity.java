/*
 * Presents two registration forms, business and personal, that tabs switch between. Each form can
 * ask the server for an SMS verification code and then submit a registration. onClick checks the
 * clicked form's fields and calls send_code or register with a type string, "org" or "member".
 * That string decides which form's fields go into the POST. A confirmed code request starts that
 * form's countdown timer, and a successful registration closes the activity.
 */
package com.lorvedex.xiaoyu.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.util.MyCountTimer;
import com.lorvedex.xiaoyu.util.T;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener {

    //企业注册
    private EditText et_phone_business, et_code_business, et_password_business,et_name_business;
    //个人注册
    private EditText et_phone_person, et_code_person, et_password_person;

    private Button btn_register_business, btn_register_person;

    /**
     * linear_business and linear_person are the two forms, and onClick keeps exactly one of them
     * visible. tv_business and tv_person act as tabs whose background color marks the active form.
     */
    private LinearLayout linear_business, linear_person;
    private TextView tv_business, tv_person;
    /**
     * These labels act as send-code buttons, and each is also the view its form's countdown timer
     * updates.
     */
    private TextView tv_send_code_business, tv_send_code_person;

    /**
     * timeCount belongs to the business form and timeCount1 to the personal form. send_code picks
     * between them using the same type string that chose the phone field.
     */
    MyCountTimer timeCount, timeCount1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initData, because findViewById only finds views in the
        // current content view.
        setContentView(R.layout.activity_register);
        initData();
        // 只针对5.0以上&&沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window win = this.getWindow();
            // Translucent status has to be cleared and system-bar background drawing enabled, or
            // setStatusBarColor has no visible effect.
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.setStatusBarColor(getResources().getColor(R.color.main_green));
        }

    }

    /**
     * The activity registers itself as the listener for all six clickable views, so every click is
     * routed through the single onClick switch.
     */
    private void initData() {
        et_phone_business = (EditText) findViewById(R.id.et_phone_business);
        et_code_business = (EditText) findViewById(R.id.et_code_business);
        et_password_business = (EditText) findViewById(R.id.et_password_business);
        et_name_business=(EditText)findViewById(R.id.et_name_business);
        et_phone_person = (EditText) findViewById(R.id.et_phone_person);
        et_code_person = (EditText) findViewById(R.id.et_code_person);
        et_password_person = (EditText) findViewById(R.id.et_password_person);
        tv_business = (TextView) findViewById(R.id.tv_business);
        tv_person = (TextView) findViewById(R.id.tv_person);
        linear_business = (LinearLayout) findViewById(R.id.linear_business);
        linear_person = (LinearLayout) findViewById(R.id.linear_person);
        tv_send_code_business = (TextView) findViewById(R.id.tv_send_code_business);
        tv_send_code_person = (TextView) findViewById(R.id.tv_send_code_person);
        btn_register_business = (Button) findViewById(R.id.btn_register_business);
        btn_register_person = (Button) findViewById(R.id.btn_register_person);
        // Each timer is built around its own label, so the business and personal countdowns run
        // independently of each other.
        timeCount = new MyCountTimer(tv_send_code_business, 0xFFF30008, 0xFF969696);
        timeCount1 = new MyCountTimer(tv_send_code_person, 0xFFF30008, 0xFF969696);

        tv_business.setOnClickListener(this);
        tv_person.setOnClickListener(this);
        tv_send_code_business.setOnClickListener(this);
        tv_send_code_person.setOnClickListener(this);
        btn_register_business.setOnClickListener(this);
        btn_register_person.setOnClickListener(this);
    }

    /**
     * A type of "member" reads the personal form. Any other value, which is "org" from onClick,
     * reads the business form and also sends username. The type string itself goes out as
     * userAttributes so the server can tell which form was used. Field text is sent exactly as
     * typed, without trimming.
     */
    public void register(String  type){
        Map<String,String> params = new HashMap<>();
        if("member".equals( type)){
            params.put("mobile" ,et_phone_person.getText().toString());
            params.put("mobile_code", et_code_person.getText().toString());
            params.put("password" ,  et_password_person.getText().toString());
            params.put("userAttributes" ,  type);

        }else{
            params.put("mobile" ,  et_phone_business.getText().toString());
            params.put("mobile_code" ,  et_code_business.getText().toString());
            params.put("password" ,  et_password_business.getText().toString());
            params.put("username" ,  et_name_business.getText().toString());
            params.put("userAttributes" ,  type);
        }


        // The reply is parsed as JSON into a Map whose integer code decides the outcome. 0 counts
        // as success; any other code shows the server's message field as a toast.
        OkhttpUtil.okHttpPost(Urls.REGISTER, params, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                final Map result = JSONObject.parseObject(response, Map.class);
                System.out.println("===result===" + response);
                if ((Integer) result.get("code") == 0) {
                    Toast.makeText(RegisterActivity.this,"注册成功",Toast.LENGTH_SHORT).show();
                    // Finishing on success takes the user off the registration screen. On an error
                    // code the activity stays open with the entered values kept.
                    finish();
                } else {
                    Toast.makeText(RegisterActivity.this, (String) result.get("message"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call call, Exception e) {
                // A transport failure shows a generic toast and leaves both forms untouched, so
                // the user can simply tap register again.
                Toast.makeText(RegisterActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Both branches send type "register", and the only difference is which phone field is read.
     * For example, send_code("member") posts the personal phone number, and a confirmed reply
     * starts timeCount1.
     */
    public void send_code(final String type){
        Map<String,String> params = new HashMap<>();
        if("member".equals( type)){
            params.put("mobile" ,et_phone_person.getText().toString());
            params.put("type", "register");

        }else{
            params.put("mobile" ,  et_phone_business.getText().toString());
            params.put("type", "register");
        }

        OkhttpUtil.okHttpPost(Urls.SEND_CODE, params, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                final Map result = JSONObject.parseObject(response, Map.class);
                System.out.println("===result===" + response);
                // The countdown starts only after the server confirms the send. A rejected reply
                // or a network failure starts no countdown.
                if ((Integer) result.get("code") == 0) {
                    Toast.makeText(RegisterActivity.this,"发送成功",Toast.LENGTH_SHORT).show();
                    if("member".equals( type)){
                        if (timeCount1.isfinish()) {
                            timeCount1.start();
                        }
                    }else{
                        if (timeCount.isfinish()) {
                            timeCount.start();
                        }
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, (String) result.get("message"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(RegisterActivity.this, "手机验证码发送失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Tab clicks only swap visibility and highlight colors. Text typed into the hidden form is
        // kept and is still there when the user switches back.
        switch (v.getId()) {
            case R.id.tv_business:
                linear_business.setVisibility(View.VISIBLE);
                linear_person.setVisibility(View.GONE);
                tv_business.setBackgroundResource(R.color.main_green);
                tv_person.setBackgroundResource(R.color.gray_7d);
                break;
            case R.id.tv_person:
                linear_business.setVisibility(View.GONE);
                linear_person.setVisibility(View.VISIBLE);
                tv_business.setBackgroundResource(R.color.gray_7d);
                tv_person.setBackgroundResource(R.color.main_green);
                break;
            case R.id.tv_send_code_business:
                // Before a code is requested, only an empty phone number is caught here. Any
                // format check is left to the server's reply.
                if (et_phone_business.getText().toString().length() == 0) {
                    T.show(RegisterActivity.this, "请输入手机号");
                } else {
                    send_code("org");
                }
                break;
            case R.id.tv_send_code_person:
                if (et_phone_person.getText().toString().length() == 0) {
                    T.show(RegisterActivity.this, "请输入手机号");
                } else {
                    send_code("member");
                }
                break;
            case R.id.btn_register_business:
                // Checks run in field order and stop at the first empty field. For example, a
                // filled phone with an empty code shows the code prompt and sends nothing. The
                // business form also requires the company name, which register sends as username.
                if (et_phone_business.getText().toString().length() == 0) {
                    T.show(RegisterActivity.this, "请输入手机号");
                } else if (et_code_business.getText().toString().length() == 0) {
                    T.show(RegisterActivity.this, "请输入验证码");
                } else if (et_password_business.getText().toString().length() == 0) {
                    T.show(RegisterActivity.this, "请输入密码");
                }else if (et_name_business.getText().toString().length() == 0) {
                    T.show(RegisterActivity.this, "请输入企业名称");
                }else {
                    register("org");
                }
                break;
            case R.id.btn_register_person:
                // The personal form has no name field, so three emptiness checks come before
                // register("member").
                if (et_phone_person.getText().toString().length() == 0) {
                    T.show(RegisterActivity.this, "请输入手机号");
                } else if (et_code_person.getText().toString().length() == 0) {
                    T.show(RegisterActivity.this, "请输入验证码");
                } else if (et_password_person.getText().toString().length() == 0) {
                    T.show(RegisterActivity.this, "请输入密码");
                }else {
                    register("member");
                }
                break;
        }
    }
}
