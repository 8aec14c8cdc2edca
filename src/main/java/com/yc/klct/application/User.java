/*
 * Account record for the current user, stored through Pref as a Rememberable under its class name.
 * load restores the stored record or returns a blank one, login fills and saves it, the setters
 * change fields without saving until save is called, and logout clears the session fields and
 * forgets the stored copy. The view helpers write userId, nickName or photoUrl into the given
 * views and return this for chaining.
 */
package com.yc.klct.application;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.util.StringUtils;
import com.android.base.helper.Pref;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.yc.klct.share.ImageLoader;

import java.util.Locale;

/**
 * 账户
 */
public class User implements Pref.Rememberable {
    private String userId;
    private String wxCode;
    private boolean isNewUser;
    private String accessKey;
    private String photoUrl;
    private String nickName;
    private String mobile;
    private long createTime;
    private boolean isRegistered;
    /**
     * A blank User starts restricted; login overwrites the value.
     */
    private boolean isRestricted = true;

    private User() {
    }

    static User load() {
        User user = Pref.recall(User.class);
        // With no stored record a blank User is returned, so load never yields null.
        return user == null ? new User() : user;
    }

    public void login(String accessKey, String mobile, String photoUrl, String nickName, long createTime, boolean isRestricted) {
        // userId is the second underscore-separated part of accessKey: "a_123_b" gives "123"; the
        // key must therefore contain at least one underscore.
        this.userId = accessKey.split("_")[1];
        this.nickName = nickName;
        this.mobile = mobile;
        this.photoUrl = photoUrl;
        this.accessKey = accessKey;
        this.createTime = createTime;
        this.isRestricted = isRestricted;
        if (StringUtils.isNotEmpty(userId)) {
            // Crash reports are tagged with the user id only when one was derived.
            CrashReport.setUserId(userId);
        }
        Pref.remember(this);
    }

    public void logout() {
        clear();
        Pref.forget(this);
    }

    /**
     * mobile, createTime and the three boolean flags survive clear; only userId, accessKey,
     * photoUrl, nickName and wxCode are reset.
     */
    public void clear() {
        userId = null;
        accessKey = null;
        photoUrl = null;
        nickName = null;
        wxCode = null;
    }

    /**
     * Unlike login, this does not persist: an empty key leaves userId unchanged, and the caller
     * must call save to store the change.
     */
    public User setAccessKey(String accessKey) {
        this.accessKey = accessKey;
        if (StringUtils.isNotEmpty(accessKey)) {
            this.userId = accessKey.split("_")[1];
        }
        return this;
    }

    public User setWxCode(String wxCode) {
        this.wxCode = wxCode;
        return this;
    }

    public User setNewUser(boolean newUser) {
        isNewUser = newUser;
        return this;
    }

    public User setRegistered(boolean registered) {
        isRegistered = registered;
        return this;
    }

    public User setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
        return this;
    }

    public User setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public boolean isRestricted() {
        return isRestricted;
    }

    public String getWxCode() {
        return wxCode;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Falls back to userId when no nickname is set.
     */
    public String getDisplayName() {
        return StringUtils.isNotEmpty(nickName) ? nickName : userId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getData() {
        // Serializes every field, accessKey included, with Gson.
        return new Gson().toJson(this);
    }

    public User showInviteCode(TextView inviteCodeView) {
        // Only a GONE view is made visible; an INVISIBLE view stays hidden.
        if (inviteCodeView.getVisibility() == View.GONE) {
            inviteCodeView.setVisibility(View.VISIBLE);
        }
        inviteCodeView.setText(String.format(Locale.CHINA, "邀请码: %s", userId));
        return this;
    }

    public User showNickName(TextView nicknameView) {
        nicknameView.setText(nickName);
        return this;
    }

    public User loadPhoto(ImageView photoView) {
        // With no photo URL the view keeps whatever image it already shows.
        if (StringUtils.isNotEmpty(photoUrl)) {
            ImageLoader.loadImage(photoView.getContext(), photoUrl, photoView, false);
        }
        return this;
    }

    @Override
    public String getStorageKey() {
        // The key is the fully qualified class name, so a single stored User exists per app.
        return getClass().getName();
    }

    public Pref.Rememberable save() {
        return Pref.remember(this);
    }
}
