/*
 * Shows a dialog for entering an invite code, looks the code up with FriendApi.submitBound, and
 * then opens a second dialog that shows the inviter it found. Confirming there sends the same code
 * to FriendApi.bindMaster. On success it stores the returned amount in Pref under "invite_amount",
 * closes both dialogs, shows a toast and calls the optional callback. The first dialog stays open
 * under the second one. Its builder is therefore passed down through every helper, so the bind
 * step can dismiss both dialogs.
 */
package com.yc.klct.views.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.helper.Pref;
import com.android.base.helper.ToastHelper;
import com.android.base.net.error.ApiError;
import com.android.base.util.BackCallback;
import com.android.base.util.StringUtils;
import com.android.base.view.DialogBuilder;
import com.bumptech.glide.Glide;
import com.yc.klct.R;
import com.yc.klct.remote.callback.ApiCallback;
import com.yc.klct.remote.model.VmBindMaster;
import com.yc.klct.remote.model.VmMasterInfo;
import com.yc.klct.remote.report.FriendApi;
import com.yc.klct.utils.InputValidator;

public class InviteMasterDialog {

    /**
     * Returns the builder that has already been shown. It is built with cancelable set to false,
     * so the view's close image is the dialog's own way out.
     */
    public static DialogBuilder showInviteCodeDialog(Activity act, BackCallback onResult) {
        return DialogBuilder.create(R.layout.__overlay_insert_code)
                .setCancelable(false)
                .setOnViewCreated((dialog, view) -> bindInviteCodeView(act, onResult, dialog, view))
                .show(act);
    }

    /**
     * Wires the invite-code layout. The submit button follows whether the field has text, submit
     * validates and sends the code, and the close image dismisses this dialog.
     */
    private static void bindInviteCodeView(Activity act, BackCallback onResult, DialogBuilder dialog, View view) {
        Button submitButton = view.findViewById(R.id.invite_code_button);
        EditText inputInviteCode = view.findViewById(R.id.inputInviteCode);
        ImageView close = view.findViewById(R.id.close);
        inputInviteCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Selected and enabled are updated together, so the button looks active exactly
                // when it can be pressed. Deleting the last character disables it again.
                submitButton.setSelected(s.toString().length() > 0);
                submitButton.setEnabled(s.toString().length() > 0);

            }
        });
        submitButton.setOnClickListener(v -> submitInviteCode(inputInviteCode, act, dialog, onResult, v));
        close.setOnClickListener(v -> closeDialog(dialog, v));
    }

    /**
     * A code that fails InputValidator.isValid only shows a toast, and no request is made.
     */
    private static void submitInviteCode(EditText inputInviteCode, Activity act, DialogBuilder dialog, BackCallback onResult, View v) {
        if (InputValidator.isValid(inputInviteCode.getText().toString())) {
            String inviteCode = inputInviteCode.getText().toString();
            queryInviteMaster(act, inviteCode, dialog, onResult);
        } else {
            ToastHelper.show("请输入有效的验证码~");
        }
    }

    private static void closeDialog(DialogBuilder dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Only onSuccess is overridden, so a failed lookup is left to ApiCallback's own failure
     * handling. A response counts as an inviter when either nickName or photoUrl is non-empty. For
     * example, an empty nickName with a set photoUrl still opens the inviter dialog.
     */
    private static void queryInviteMaster(Activity act, String inviteCode, DialogBuilder dialog, BackCallback onResult) {
        FriendApi.getInstance().submitBound(inviteCode)
                .subscribe(new ApiCallback<VmMasterInfo>(null) {
                    @Override
                    public void onSuccess(VmMasterInfo data) {
                        if (data != null && (!StringUtils.isEmpty(data.nickName) || !StringUtils.isEmpty(data.photoUrl))) {
                            showMasterDialog(act, data, inviteCode, dialog, onResult);
                        } else {
                            ToastHelper.show("请输入有效的邀请码~");
                        }
                    }
                });
    }

    /**
     * Stacks the inviter dialog on top of the still-open invite-code dialog and keeps a reference
     * to the lower one for the bind step.
     */
    private static DialogBuilder showMasterDialog(Activity act, VmMasterInfo masterInfo, String inviteCode, DialogBuilder inviteDialog, BackCallback onResult) {
        return DialogBuilder.create(R.layout.__overlay_my_master)
                .setCancelable(false)
                .setOnViewCreated((masterDialog, view) -> bindMasterView(inviteDialog, inviteCode, onResult, masterInfo, act, masterDialog, view))
                .show(act);
    }

    /**
     * The bind button reuses the invite_code_button id inside the inviter layout. The header text
     * is fixed, the level is hidden and the close image is made visible. photoUrl is passed to
     * Glide even when only the nickname was present.
     */
    private static void bindMasterView(DialogBuilder inviteDialog, String inviteCode, BackCallback onResult, VmMasterInfo masterInfo, Activity act, DialogBuilder masterDialog, View view) {
        TextView myMasterName = view.findViewById(R.id.my_master_name);
        TextView textView = view.findViewById(R.id.textView);
        TextView myMasterLevel = view.findViewById(R.id.my_master_level);
        ImageView masterHead = view.findViewById(R.id.master_head);
        ImageView close = view.findViewById(R.id.close);
        Button bindButton = view.findViewById(R.id.invite_code_button);
        textView.setText("绑定邀请人");
        bindButton.setOnClickListener(v -> confirmBindMaster(inviteDialog, masterDialog, inviteCode, onResult, v));
        myMasterName.setText(masterInfo.nickName);
        myMasterLevel.setVisibility(View.GONE);
        Glide.with(act)
                .load(masterInfo.photoUrl)
                .into(masterHead);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(v -> dismissMasterDialog(masterDialog, v));
    }

    private static void confirmBindMaster(DialogBuilder inviteDialog, DialogBuilder masterDialog, String inviteCode, BackCallback onResult, View v) {
        bindMaster(inviteDialog, masterDialog, inviteCode, onResult);
    }

    /**
     * Closing only the inviter dialog returns the user to the invite-code dialog, where another
     * code can be tried.
     */
    private static void dismissMasterDialog(DialogBuilder masterDialog, View v) {
        masterDialog.dismiss();
    }

    /**
     * A bind counts as successful only with non-null data whose success flag is true; anything
     * else shows the invalid-code toast. On success the amount is written first, then both dialogs
     * close, and only then does onResult run, so the callback can read the stored amount. onResult
     * may be null.
     */
    private static void bindMaster(DialogBuilder inviteDialog, DialogBuilder masterDialog, String code, BackCallback onResult) {
        FriendApi.getInstance().bindMaster(code)
                .subscribe(new ApiCallback<VmBindMaster>(null) {
                    @Override
                    public void onSuccess(VmBindMaster data) {
                        if (data == null || !data.success) {
                            ToastHelper.show("请输入有效的邀请码~");
                        } else {
                            Pref.edit().putInt("invite_amount", data.amount).apply();
                            inviteDialog.dismiss();
                            masterDialog.dismiss();
                            ToastHelper.show("绑定邀请人成功~");
                            if (onResult != null) {
                                onResult.back();
                            }
                        }
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        // Base failure handling runs first. The server's display message is then
                        // shown as a toast when there is one.
                        super.onFailure(error);
                        if (error != null && error.getDisplayMessage() != null) {
                            ToastHelper.show(error.getDisplayMessage());
                        }
                    }
                });
    }
}
