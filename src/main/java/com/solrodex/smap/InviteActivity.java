/*
 * Builds the invite screen: it shows the user's own invite code from SkipSettings and the number
 * of friends invited from LoadDataManager's root data, and it can copy that code to the clipboard.
 * It also takes a friend's invitation code and registers it through InviteRegistration. View ids
 * are resolved by name at the start of onCreate into package-visible fields. One
 * InviteClickListener instance, built with this activity, is attached to the copy, OK, bonus and
 * three share buttons. Text images are sized with setImageLayoutWithMargins against the display
 * width; the Facebook button alone goes through applyImageLayout.
 */
package com.solrodex.smap;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.InviteRegistration;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.entity.Invitation;
import com.solrodex.smap.scenario.SkipSettings;

public class InviteActivity extends BaseActivity {
    /**
     * Resource ids looked up by name in onCreate; they hold 0 until then.
     */
    int copyButtonId;
    int bonusButtonId;
    int okButtonId;
    int facebookButtonId;
    int twitterButtonId;
    int mailButtonId;

    /**
     * One listener instance serves every button given a click listener in onCreate, and it is
     * created at construction with a reference to this activity.
     */
    View.OnClickListener clickListener = new InviteClickListener(this);

    /**
     * Sizes the view to the drawable's intrinsic size and adds a left margin that scales with the
     * value from SgpUtility.getDisplayWidth. A null view or drawable leaves the layout unchanged.
     */
    private void applyImageLayout(ImageView view, Drawable imageDrawable) {
        if (view == null || imageDrawable == null) {
            return;
        }
        int deviceWidth = SgpUtility.getDisplayWidth(this.getApplicationContext());
        int width = imageDrawable.getIntrinsicWidth();
        int height = imageDrawable.getIntrinsicHeight();
        // Scales a margin of 54 from a 640-wide reference to the actual display width, rounding by
        // adding 0.5 before the int cast. A 1080 value gives 1080 / 640 × 54 = 91.125, plus 0.5 is
        // 91.625, so 91, and the left margin set below is 91 + 12 = 103.
        int marginLeft = (int) (deviceWidth * 1.0F / 640.0F * 54.0F + 0.5);

        // A ClassCastException raised in this block is ignored, and the method returns without
        // further changes.
        try {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.setMargins(marginLeft + 12, 0, 10, 0);
            view.setLayoutParams(params);
        } catch (ClassCastException ex) {
        }
    }

    /**
     * Only null and empty are rejected; any other text, including a single space, passes on to
     * registerInvitation as typed.
     */
    private boolean isInvitationCodeValid(String invitationCode){
       if(invitationCode == null || invitationCode.length() == 0){
           return false;
       }

        return true;
    }

    /**
     * Picks the clipboard API by SDK level: 11 and above use android.content.ClipboardManager, and
     * older devices use the deprecated android.text one. The completion dialog is shown after
     * either branch returns.
     */
    public void copyInvitationCode() {
        if (Build.VERSION.SDK_INT >= 11) {
            this.copyToClipboard();
        } else {
            this.copyToLegacyClipboard();
        }
        SgpUtility.showAlertDialog(activity, resourceHelper.getResourceString("dialog_msg_invite_copy_complete"));
    }

    /**
     * Copies the code held in SkipSettings, not the contents of the et_inviteCode field, so text
     * edited in that field is not what reaches the clipboard.
     */
    @TargetApi(11)
    public void copyToClipboard() {
        ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("invitation code", SkipSettings.getInstance().getInviteCode());
        clipBoard.setPrimaryClip(data);
    }

    @SuppressWarnings("deprecation")
    public void copyToLegacyClipboard() {
        android.text.ClipboardManager clipBoard =
                (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipBoard.setText(SkipSettings.getInstance().getInviteCode());
    }

    /**
     * Reads the friend's code from et_invitationCode, a different field from et_inviteCode, which
     * shows the user's own code. The user's first and last name from SkipSettings go with it, and
     * the result is delivered to InviteResultListener. An empty field shows an input-error dialog
     * instead, without calling registerInvitation.
     */
    public void registerInvitationCode() {
        InviteRegistration inviteReg = new InviteRegistration(this);
        InviteResultListener resultListener = new InviteResultListener(this);

        EditText etInvitationCode = (EditText) this.findViewById(resourceHelper.getIdentifier("et_invitationCode", "id"));
        final String invitationCode = etInvitationCode.getText().toString();

        if(isInvitationCodeValid(invitationCode)) {
            // Register the invitation code
            inviteReg.registerInvitation(resultListener, invitationCode,
                    SkipSettings.getInstance().getFirstName(),
                    SkipSettings.getInstance().getLastName());
        }else{
            SgpUtility.showAlertDialog(activity, resourceHelper.getResourceString("dialog_msg_invite_id_input_error"));        }
    }

    /**
     * The intent is built from the application context; if no activity matches, the exception is
     * printed and the user stays on this screen.
     */
    public void openPhotoBonus(){
        Intent intent = new Intent(
                this.getApplicationContext(), PhotoBonusActivity.class);
        try{
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // View ids
        this.copyButtonId = this.getViewId("iv_copyBtn");
        this.bonusButtonId = this.getViewId("iv_bonusBtn");
        this.okButtonId = this.getViewId("iv_okBtn");
        this.facebookButtonId = this.getViewId("iv_facebookBtn");
        this.twitterButtonId = this.getViewId("iv_twitterBtn");
        this.mailButtonId = this.getViewId("iv_mailBtn");

        // Every findViewById call below needs the layout inflated here, so those calls must stay
        // after this line.
        this.setContentView(resourceHelper.getLayoutId("invite_activity_layout"));

        this.setupScreenWithDummy("page_title_invite", null);
        this.setNavigationButtons();

        // Keyboard
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ImageView ivInviteInfo = (ImageView) this.findViewById(this.getViewId("iv_inviteInfo"));
        ivInviteInfo.setImageDrawable(resourceHelper.getDrawable("x04_04_text_00"));
        // Most text images are fitted to the SgpUtility.getDisplayWidth value minus 24. The array gives four
        // margin values.
        this.setImageLayoutWithMargins(ivInviteInfo,
                ivInviteInfo.getDrawable(),
                SgpUtility.getDisplayWidth(activity) - 24,
                new Integer[]{0, 20, 0, 10});


        ImageView ivInviteTitle = (ImageView) this.findViewById(this.getViewId("iv_inviteTitle"));
        ivInviteTitle.setImageDrawable(resourceHelper.getDrawable("x04_04_friendbonus"));
        this.setImageLayoutWithMargins(ivInviteTitle,
                ivInviteTitle.getDrawable(),
                SgpUtility.getDisplayWidth(activity) - 24,
                new Integer[]{0, 20, 0, 10});

        // The user's own code is shown in et_inviteCode. Its text size comes from getTitleTextSize
        // in pixel units, so the system font scale does not change it again.
        String inviteCode = SkipSettings.getInstance().getInviteCode();
        EditText etInviteId = (EditText) this.findViewById(resourceHelper.getIdentifier("et_inviteCode", "id"));
        etInviteId.setText(inviteCode);
        etInviteId.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
        this.setEditTextLeftMargin(etInviteId);

        ImageView ivCopyBtn = (ImageView) this.findViewById(copyButtonId);
        ivCopyBtn.setImageDrawable(resourceHelper.getDrawable("x04_04_copy"));
        ivCopyBtn.setOnClickListener(clickListener);

        ImageView ivInviteNoTitle = (ImageView) this.findViewById(this.getViewId("iv_inviteNoTitle"));
        ivInviteNoTitle.setImageDrawable(resourceHelper.getDrawable("x04_04_friends"));
        this.setImageLayoutWithMargins(ivInviteNoTitle,
                ivInviteNoTitle.getDrawable(),
                SgpUtility.getDisplayWidth(activity) - 24,
                new Integer[]{0, 20, 0, 10});

        // Retrieve invitation count
        int inviteCount = 0;
        // inviteCount stays 0 when either the manager or its root data is null, so the field shows
        // 0 rather than being left blank.
        LoadDataManager loadMgr = LoadDataManager.getInstance();
        if (loadMgr != null) {
            Invitation inviteData = loadMgr.getRootData();
            if (inviteData != null) {
                inviteCount = inviteData.getInviteCount();
            }
        }

        EditText etInviteNum = (EditText) this.findViewById(resourceHelper.getIdentifier("et_inviteNum", "id"));
        // String.valueOf is needed because setText with an int would be taken as a string resource
        // id.
        etInviteNum.setText(String.valueOf(inviteCount));

        etInviteNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
        this.setEditTextMargins(etInviteNum);

        ImageView ivMessageText = (ImageView) this.findViewById(this.getViewId("iv_inviteMessageText"));
        ivMessageText.setImageDrawable(resourceHelper.getDrawable("x04_04_methods"));
        this.setImageLayoutWithMargins(ivMessageText,
                ivMessageText.getDrawable(),
                SgpUtility.getDisplayWidth(activity) - 24,
                new Integer[]{0, 20, 0, 10});


        // Input field for a friend's code; registerInvitationCode looks it up again by the same
        // name when registering.
        EditText etInvitationCode = (EditText) this.findViewById(resourceHelper.getIdentifier("et_invitationCode", "id"));
        etInvitationCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
        this.setEditTextMargins(etInvitationCode);

        // Only the Facebook button gets applyImageLayout with its scaled left margin; the Twitter
        // and mail buttons below keep the layout file's params.
        ImageView ivFacebookBtn = (ImageView) this.findViewById(facebookButtonId);
        ivFacebookBtn.setImageDrawable(resourceHelper.getDrawable("x02_01_facebook"));
        ivFacebookBtn.setOnClickListener(clickListener);
        // apply layout
        this.applyImageLayout(ivFacebookBtn, ivFacebookBtn.getDrawable());

        ImageView ivTwitterBtn = (ImageView) this.findViewById(twitterButtonId);
        ivTwitterBtn.setImageDrawable(resourceHelper.getDrawable("x02_01_twitter"));
        ivTwitterBtn.setOnClickListener(clickListener);

        ImageView ivMailBtn = (ImageView) this.findViewById(mailButtonId);
        ivMailBtn.setImageDrawable(resourceHelper.getDrawable("x02_01_mail"));
        ivMailBtn.setOnClickListener(clickListener);

        ImageView ivInvitationLine = (ImageView) this.findViewById(this.getViewId("iv_invitationLine"));
        ivInvitationLine.setImageDrawable(resourceHelper.getDrawable("x02_01_line"));

        ImageView ivInvitationText = (ImageView) this.findViewById(this.getViewId("iv_invitationText"));
        ivInvitationText.setImageDrawable(resourceHelper.getDrawable("x04_04_text_01"));
        // This entry, the OK button and the bonus text use 20 as the fourth margin value; the
        // other images use 10.
        this.setImageLayoutWithMargins(ivInvitationText,
                ivInvitationText.getDrawable(),
                SgpUtility.getDisplayWidth(activity) - 24,
                new Integer[]{0, 20, 0, 20});

        ImageView ivOkBtn = (ImageView) this.findViewById(okButtonId);
        ivOkBtn.setImageDrawable(resourceHelper.getDrawable("x04_04_btn_ok"));
        ivOkBtn.setOnClickListener(clickListener);
        // The OK button is sized to half of the SgpUtility.getDisplayWidth value, not full width minus 24.
        this.setImageLayoutWithMargins(ivOkBtn,
                ivOkBtn.getDrawable(),
                SgpUtility.getDisplayWidth(activity) / 2,
                new Integer[]{0, 20, 0, 20});

        ImageView ivBonusLine = (ImageView) this.findViewById(this.getViewId("iv_bonusLine"));
        ivBonusLine.setImageDrawable(resourceHelper.getDrawable("x02_01_line"));

        ImageView ivBonusText = (ImageView) this.findViewById(this.getViewId("iv_bonusText"));
        ivBonusText.setImageDrawable(resourceHelper.getDrawable("x04_04_text_02"));
        this.setImageLayoutWithMargins(ivBonusText,
                ivBonusText.getDrawable(),
                SgpUtility.getDisplayWidth(activity) - 24,
                new Integer[]{0, 20, 0, 20});

        ImageView ivBonusBtn = (ImageView) this.findViewById(bonusButtonId);
        ivBonusBtn.setImageDrawable(resourceHelper.getDrawable("x04_04_btn_bonus"));
        ivBonusBtn.setOnClickListener(clickListener);
        // The bonus button is fitted to the display width minus 120. That is narrower than the
        // text images at minus 24, and wider than the OK button at half width on any display wider
        // than 240.
        this.setImageLayoutWithMargins(ivBonusBtn,
                ivBonusBtn.getDrawable(),
                SgpUtility.getDisplayWidth(activity) - 120,
                new Integer[]{0, 20, 0, 10});
    }
}
