/*
 * Drives the login, registration and password-reset screens end to end against the test backend
 * through AppTestBase helpers. Each test checks toasts, stored preferences and the next started
 * screen. The registration and reset tests also walk the send-code countdown on the main looper's
 * clock and read each SMS code back from the server.
 */
package com.lorvedex.xiaoyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.lorvedex.xiaoyu.activity.FindPasswordActivity;
import com.lorvedex.xiaoyu.activity.LoginActivity;
import com.lorvedex.xiaoyu.activity.RegisterActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, reset password; the send-code countdown (MyCountTimer). */
public class AccountTest extends AppTestBase {
    /**
     * The same PreferenceUser instance the app reads, which AppTestBase resets before each test.
     */
    private static PreferenceUser prefs() {
        return PreferenceUser.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void clickExpecting(android.app.Activity a, int id, String prompt) {
        // Clearing first means an earlier toast with the same text cannot satisfy the wait.
        ShadowToast.reset();
        click(a, id);
        waitForToast(prompt);
    }

    @Test
    public void loginStoresUserAndOpensMain() {
        // Account 13800000002 with password 123456 must exist on the server as member id 2.
        Intent next = login("13800000002", "123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登陆成功", toast());
        assertTrue(prefs().getIs_Login());
        assertEquals(2, prefs().getId());
        assertEquals("member", prefs().getLoginType());
        assertEquals("13800000002", prefs().getPhone());
    }

    @Test
    public void loginPromptsEmptyFieldsShowsWrongPasswordAndSkipOpensMain() {
        LoginActivity login = open(LoginActivity.class);
        // Each click reports the first missing or wrong item in order: account, then password,
        // then the server's credential check.
        clickExpecting(login, R.id.btn_login, "请输入账号或者手机号");
        type(login, R.id.et_account, "13800000002");
        clickExpecting(login, R.id.btn_login, "请输入密码");
        type(login, R.id.et_password, "654321");
        clickExpecting(login, R.id.btn_login, "密码错误");
        // A failed login starts no screen and leaves the user logged out.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().getIs_Login());
        // The skip link opens the main screen without logging in.
        click(login, R.id.tv_pass);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertFalse(prefs().getIs_Login());
    }

    @Test
    public void personalRegistrationWithSmsCodeCountsDownAndLogsIn() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_register);
        RegisterActivity reg = open(nextStarted(login));
        click(reg, R.id.tv_person);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.linear_person).getVisibility());
        assertEquals(View.GONE, reg.findViewById(R.id.linear_business).getVisibility());

        String mobile = freshMobile();
        type(reg, R.id.et_phone_person, mobile);
        clickExpecting(reg, R.id.tv_send_code_person, "发送成功");
        TextView send = reg.findViewById(R.id.tv_send_code_person);
        // The first tick comes with the full 60 s left, which MyCountTimer's round-up shows as
        // "60s".
        waitFor(() -> "60s".equals(send.getText().toString()));
        assertFalse(send.isEnabled());
        // Each registration form has its own send button and timer, so the business one stays
        // enabled.
        assertTrue(reg.findViewById(R.id.tv_send_code_business).isEnabled());

        type(reg, R.id.et_code_person, server.lastCode(mobile));
        type(reg, R.id.et_password_person, "abc123");
        clickExpecting(reg, R.id.btn_register_person, "注册成功");
        // The screen finishes on success, but its timer keeps running on the looper and still
        // updates the view.
        assertTrue(reg.isFinishing());
        // Advancing the looper clock 30 s from the 60 s start leaves 30 s, shown as "30s"; 31 s
        // more passes the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30s", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("重新发送", send.getText().toString());
        assertTrue(send.isEnabled());

        assertEquals(MainActivity.class.getName(), login(mobile, "abc123").getComponent().getClassName());
        assertEquals("member", prefs().getLoginType());
    }

    @Test
    public void businessRegistrationPromptsInOrderAndRejectsWrongCode() {
        RegisterActivity reg = open(RegisterActivity.class);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.linear_business).getVisibility());
        clickExpecting(reg, R.id.btn_register_business, "请输入手机号");
        String mobile = freshMobile();
        type(reg, R.id.et_phone_business, mobile);
        clickExpecting(reg, R.id.btn_register_business, "请输入验证码");
        clickExpecting(reg, R.id.tv_send_code_business, "发送成功");
        String code = server.lastCode(mobile);
        // A wrong code is typed now so the next clicks test the field prompts; the mismatch is
        // reported only after every field is filled.
        type(reg, R.id.et_code_business, code + "0");
        clickExpecting(reg, R.id.btn_register_business, "请输入密码");
        type(reg, R.id.et_password_business, "abc123");
        clickExpecting(reg, R.id.btn_register_business, "请输入企业名称");
        type(reg, R.id.et_name_business, "测试企业" + mobile);
        clickExpecting(reg, R.id.btn_register_business, "验证码错误");
        assertFalse(reg.isFinishing());

        type(reg, R.id.et_code_business, code);
        clickExpecting(reg, R.id.btn_register_business, "注册成功");
        login(mobile, "abc123");
        assertEquals("org", prefs().getLoginType());
        // For an org account, the stored org code equals its user id.
        assertEquals(prefs().getId(), prefs().getOrgCode());
    }

    @Test
    public void resetPasswordNeedsSixToTwelveCharsAndNewPasswordLogsIn() throws Exception {
        // Registered directly through the server API, not through the UI.
        String mobile = registered(false, "old123");
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_find_password);
        FindPasswordActivity find = open(nextStarted(login));
        type(find, R.id.et_phone, mobile);
        clickExpecting(find, R.id.tv_send_code, "发送成功");
        TextView send = find.findViewById(R.id.tv_send_code);
        waitFor(() -> "60s".equals(send.getText().toString()));
        type(find, R.id.et_code, server.lastCode(mobile));
        // Both 5 and 13 characters fall outside the 6-12 range and give the same prompt.
        for (String bad : new String[]{"12345", "1234567890123"}) {
            type(find, R.id.et_password, bad);
            clickExpecting(find, R.id.btn_submit, "请输入6-12位密码");
        }
        type(find, R.id.et_password, "new4567");
        clickExpecting(find, R.id.btn_submit, "密码重置成功");
        assertTrue(find.isFinishing());
        assertEquals(MainActivity.class.getName(), login(mobile, "new4567").getComponent().getClassName());
    }
}
