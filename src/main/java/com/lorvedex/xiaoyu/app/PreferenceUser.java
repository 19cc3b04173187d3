/*
 * Keeps the signed-in user's profile, server address settings and a few app settings as key/value
 * pairs in one private SharedPreferences file, reached through one lazily created shared instance.
 * Each setter opens an editor, writes one key and calls commit(); each getter reads one key with a
 * fixed default: "" for strings, 0 for ints, false for booleans, and "2" for the theme. Every
 * caller of getInstance shares the same file, so a value written in one place is read back
 * everywhere else. clear() wipes all keys together.
 */
package com.lorvedex.xiaoyu.app;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUser {


    /**
     * 用户信息接口偏好设置
     */
    private static final String PREFERENCE_NAME = "PREFERENCE_USER_FILE_KEY";

    /**
     * Holds the single instance built by getInstance; it stays null until the first call.
     */
    private static PreferenceUser PREFERENCE_HELPER = null;

    /*====================    login  ==========================*/
    private static final String RESPONSE = "RESPONSE";
    /**
     * The string values below are the stored key names. Renaming one leaves data already saved
     * under the old name unreachable, so its getter falls back to the default.
     */
    private static final String ID = "ID";
    private static final String IP = "IP";
    private static final String PORT = "PORT";
    private static final String ACCOUNT = "ACCOUNT";
    private static final String PASSWORD = "PASSWORD";
    private static final String PHONE = "PHONE";
    private static final String NAME = "NAME";
    private static final String ORG_NAME = "ORG_NAME";
    private static final String POLICE_CODE = "POLICE_CODE";
    private static final String HEAD = "HEAD";
    private static final String ID_NUMBER = "ID_NUMBER";
    private static final String IS_LOGIN = "IS_LOGIN";
    private static final String ORG_CODE = "ORG_CODE";
    private static final String IS_RENZHENG = "IS_RENZHENG";
    private static final String ORG_LIST = "ORG_LIST";
    private static final String ADVICES = "ADVICES";
    private static final String PHONE_SHORT = "PHONE_SHORT";
    private static final String PHONE_LONG = "PHONE_LONG";
    private static final String ROLE_ID = "ROLE_ID";
    private static final String ROLES = "ROLES";
    private static final String ROLE_TYPE = "ROLE_TYPE";
    private static final String LOGIN_TYPE = "LOGIN_TYPE";
    private static final String TEXT_THEME = "TEXT_THEME";
    private static final String DATE = "DATE";
    private static final String CITY = "CITY";
    private static final String PIC_IP = "PIC_IP";
    private static final String WIFI = "WIFI";



    /**
     * 偏好设置
     */
    private SharedPreferences mSharedPreferences;

    /**
     * 返回单例
     */
    public static PreferenceUser getInstance(Context context) {
        // Only the first call's context is used to open the file. Later calls return the cached
        // instance and ignore their argument.
        if (PREFERENCE_HELPER == null) {
            // The assignment is itself the returned value, so the instance is stored and handed
            // back in one step.
            return PREFERENCE_HELPER = new PreferenceUser(context);
        }
        return PREFERENCE_HELPER;
    }

    /**
     * 构造方法
     */
    private PreferenceUser(Context context) {
        // MODE_PRIVATE limits the file to this app. The same PREFERENCE_NAME must be used
        // everywhere, or reads and writes land in different files.
        mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the raw string last passed to setInfo, unparsed, or "" when nothing has been stored.
     */
    public String getInfo() {
        return mSharedPreferences.getString(RESPONSE, "");
    }

    public void setInfo(String info) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(RESPONSE, info);
        // commit() writes synchronously before returning, so a getter called right after sees the
        // new value. Every setter in this class follows this same edit, put, commit pattern.
        editor.commit();
    }

    /**
     * Reads false when setWifi was never called.
     */
    public boolean getWifi() {
        return mSharedPreferences.getBoolean(WIFI, false);
    }

    public void setWifi(boolean b) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(WIFI, b);
        editor.commit();
    }

    /**
     * The role id is kept as a string under its own key, separate from ROLES and ROLE_TYPE;
     * setting one leaves the others unchanged.
     */
    public String getRole_Id() {
        return mSharedPreferences.getString(ROLE_ID, "");
    }

    public void setRole_Id(String roleId) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(ROLE_ID, roleId);
        editor.commit();
    }


    public String getHead() {
        return mSharedPreferences.getString(HEAD, "");
    }

    public void setHead(String path) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(HEAD, path);
        editor.commit();
    }

    /**
     * Reads 0 when no id is stored, so a stored id of 0 cannot be told apart from an unset one.
     */
    public int getId() {
        return mSharedPreferences.getInt(ID, 0);
    }

    public void setId(int id) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(ID, id);
        editor.commit();
    }

    public String getName() {
        return mSharedPreferences.getString(NAME, "");
    }

    public void setName(String name) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(NAME, name);
        editor.commit();
    }

    public String getOrg_Name() {
        return mSharedPreferences.getString(ORG_NAME, "");
    }

    public void setOrg_Name(String name) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(ORG_NAME, name);
        editor.commit();
    }

    public String getPolice_Code() {
        return mSharedPreferences.getString(POLICE_CODE, "");
    }

    public void setPolice_Code(String police_code) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(POLICE_CODE, police_code);
        editor.commit();
    }

    public String getId_Number() {
        return mSharedPreferences.getString(ID_NUMBER, "");
    }

    public void setId_Number(String id_number) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(ID_NUMBER, id_number);
        editor.commit();
    }

    public String getAccount() {
        return mSharedPreferences.getString(ACCOUNT, "");
    }

    public void setAccount(String account) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(ACCOUNT, account);
        editor.commit();
    }

    public String getPassword() {
        return mSharedPreferences.getString(PASSWORD, "");
    }

    public void setPassword(String password) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PASSWORD, password);
        editor.commit();
    }

    /**
     * Reads false until setIs_Login(true) is called, and again after clear().
     */
    public boolean getIs_Login() {
        return mSharedPreferences.getBoolean(IS_LOGIN, false);
    }

    public void setIs_Login(boolean isLogin) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(IS_LOGIN, isLogin);
        editor.commit();
    }

    /**
     * Like getId, this reads 0 both when unset and when 0 was stored.
     */
    public int getOrgCode() {
        return mSharedPreferences.getInt(ORG_CODE, 0);
    }

    public void setOrgCode(int orgCode) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(ORG_CODE, orgCode);
        editor.commit();
    }


    public void setPhone(String phone) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PHONE, phone);
        editor.commit();
    }

    public String getPhone() {
        return mSharedPreferences.getString(PHONE, "");
    }

    /**
     * The list is stored as one opaque string; getOrgList returns it exactly as given, with no
     * parsing here.
     */
    public void setOrgList(String orglist) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(ORG_LIST, orglist);
        editor.commit();
    }

    public String getOrgList() {
        return mSharedPreferences.getString(ORG_LIST, "");
    }

    public void setAdvices(String advice) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(ADVICES, advice);
        editor.commit();
    }

    public String getAdvices() {
        return mSharedPreferences.getString(ADVICES, "");
    }

    public void setPhone_short(String phone) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PHONE_SHORT, phone);
        editor.commit();
    }

    public String getPhone_short() {
        return mSharedPreferences.getString(PHONE_SHORT, "");
    }

    public void setPhone_long(String phone) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PHONE_LONG, phone);
        editor.commit();
    }

    public String getPhone_long() {
        return mSharedPreferences.getString(PHONE_LONG, "");
    }

    public void setRoles(String roles) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(ROLES, roles);
        editor.commit();
    }

    public String getRoles() {
        return mSharedPreferences.getString(ROLES, "");
    }

    public void setRoleType(String type) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(ROLE_TYPE, type);
        editor.commit();
    }

    public String getRoleType() {
        return mSharedPreferences.getString(ROLE_TYPE, "");
    }

    public void setLoginType(String type) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(LOGIN_TYPE, type);
        editor.commit();
    }

    public String getLoginType() {
        return mSharedPreferences.getString(LOGIN_TYPE, "");
    }


    /**
     * The port is stored as a string, so getPort returns "" rather than 0 when unset.
     */
    public void setPort(String port) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PORT, port);
        editor.commit();
    }

    public String getPort() {
        return mSharedPreferences.getString(PORT, "");
    }


    public void setIp(String ip) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(IP, ip);
        editor.commit();
    }

    public String getIp() {
        return mSharedPreferences.getString(IP, "");
    }

    /**
     * Writes TEXT_THEME, the same key getTheme reads.
     */
    public void setTheme(String theme) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TEXT_THEME, theme);
        editor.commit();
    }

    public String getDate() {
        return mSharedPreferences.getString(DATE, "");
    }

    public void setDate(String date) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(DATE, date);
        editor.commit();
    }

    public String getCity() {
        return mSharedPreferences.getString(CITY, "");
    }

    public void setCity(String city) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(CITY, city);
        editor.commit();
    }

    /**
     * Unlike the other string getters, the default here is "2", not "". A fresh file or one
     * emptied by clear() therefore yields "2".
     */
    public String getTheme() {
        return mSharedPreferences.getString(TEXT_THEME, "2");
    }

    /**
     * Stored as an int under IS_RENZHENG; getIsRenZheng reads 0 when unset.
     */
    public void setIsRenZheng(int code) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(IS_RENZHENG, code);
        editor.commit();
    }

    public int getIsRenZheng() {
        return mSharedPreferences.getInt(IS_RENZHENG, 0);
    }

    /**
     * The argument is stored as given under PIC_IP and returned unchanged by getPicIp.
     */
    public void setPicIp(String paths) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PIC_IP, paths);
        editor.commit();
    }

    public String getPicIp() {
        return mSharedPreferences.getString(PIC_IP, "");
    }


    /**
     * Removes every key in the file, not just the login fields: IP, PORT, WIFI and TEXT_THEME go
     * too. Afterwards every getter returns its default, e.g. getTheme gives "2" and getIs_Login
     * gives false.
     */
    public void clear() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Within one editor, clear() is applied before any puts, so puts added to this same editor
        // would survive the wipe.
        editor.clear();
        editor.commit();
    }


}
