/*
 * Shows a privacy consent screen and records acceptance in MMKV under "agree". isConfirmPrivacy
 * either reports an earlier acceptance or launches this activity for a result with request code
 * 111. onCreate builds styled policy text whose clickable spans open the privacy policy and the
 * service agreement in the SDK's web module, and it labels the checkbox the same way. The accept
 * button closes with RESULT_OK only when the checkbox is ticked, and finish(int) stores the flag
 * before returning the result.
 */
package com.adsdk.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.adsdk.sdk.R;
import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerEventUtil;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatToastUtil;

public class PrivacyActivity extends AppCompatActivity {
    private ImageView ivHeader;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvNegative;
    private TextView tvPositive;
    private CheckBox mCbPrivacy;

    /**
     * Returns true without starting anything when consent is already stored. Otherwise it returns
     * false, and the caller learns the outcome through onActivityResult with request code 111.
     */
    public static boolean isConfirmPrivacy(Activity activity) {
        MMKV kv = MMKV.defaultMMKV();
        if (kv.getBoolean("agree", false)) {
            return true;
        } else {
            Intent intent = new Intent(activity, PrivacyActivity.class);
            activity.startActivityForResult(intent, 111);
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        ivHeader = findViewById(R.id.iv_header);
        ivHeader.setVisibility(View.GONE);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.GONE);
        tvContent = findViewById(R.id.tv_content);
        tvPositive = findViewById(R.id.tv_positive);
        tvNegative = findViewById(R.id.tv_negative);
        mCbPrivacy = findViewById(R.id.cb_privacy);
        // Starts unticked so the user must tick it; the accept handler checks it.
        mCbPrivacy.setChecked(false);

        SpannableStringBuilder inner = new SpannableStringBuilder();

        //本隐私政策将向您说明:
        inner.append("本隐私政策将向您说明:\n");

        appendEmptyLine(inner);
        //为了让您能够正常使用本APP相关功能，我们将向你申请以下权限：存储空间、电话权限和地理位置等权限,您有权拒绝或者撤回授权；
        inner.append("1、为了让您能够正常使用本APP相关功能，我们将向你申请以下权限：存储空间、电话权限和地理位置等权限,您有权拒绝或者撤回授权；\n");

        appendEmptyLine(inner);
        //未经您同意，我们不会从第三方获取，共享或者对外提供您的信息；
        inner.append("2、未经您同意，我们不会从第三方获取，共享或者对外提供您的信息；\n");

        appendEmptyLine(inner);
        //我们会采取安全防护措施来保护您的隐私。
        inner.append("3、我们会采取安全防护措施来保护您的隐私。\n");

        appendEmptyLine(inner);
        //您可以查看完整的《隐私政策》和《用户服务协议》。如您同意，请点击下方按钮开始接受我们的服务。
        inner.append("您可以查看完整的《隐私政策》和《用户服务协议》。如您同意，请点击下方按钮开始接受我们的服务。");
        // The first 12 characters are the heading "本隐私政策将向您说明:" plus its newline, made 16dp, dark
        // and bold.
        inner.setSpan(new AbsoluteSizeSpan(16, true), 0, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        inner.setSpan(new ForegroundColorSpan(Color.parseColor("#0C0C0C")), 0, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        inner.setSpan(new StyleSpan(Typeface.BOLD), 0, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        //下标取的是中文字符的位置
        inner.setSpan(new QfqClickSpan() {
            @Override
            public void onClick(View widget) {
                toPrivacy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, inner.length() - 38, inner.length() - 32, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        inner.setSpan(new QfqClickSpan() {
            @Override
            public void onClick(View widget) {
                toProtocol();
            }
        }, inner.length() - 31, inner.length() - 23, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        inner.setSpan(new AbsoluteSizeSpan(15, true), 0, inner.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvContent.setText(inner);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links would not
        // respond.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableStringBuilder ssb = new SpannableStringBuilder("同意并继续");
        ssb.setSpan(new AbsoluteSizeSpan(18, true), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvPositive.setText(ssb);

        ssb = new SpannableStringBuilder("拒绝");
        ssb.setSpan(new AbsoluteSizeSpan(15, true), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvNegative.setText(ssb);

        // Accepting requires the ticked checkbox; otherwise a toast asks the user to tick it and
        // the screen stays open.
        tvPositive.setOnClickListener(view -> {
            if (mCbPrivacy.isChecked()) {
                finish(Activity.RESULT_OK);
            } else {
                AppCompatToastUtil.show(getApplicationContext(), "请勾选同意协议");
            }
        });
        // Declining closes with RESULT_CANCELED and leaves the stored flag untouched.
        tvNegative.setOnClickListener(view -> finish(RESULT_CANCELED));
        mCbPrivacy.setVisibility(View.VISIBLE);

        setPrivacy(mCbPrivacy);
    }

    /**
     * Adds a newline sized 4dp so paragraphs get a small gap instead of a full blank line.
     */
    private void appendEmptyLine(SpannableStringBuilder content) {
        content.append("\n", new AbsoluteSizeSpan(4, true), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Shared link style: blue text without underline; subclasses supply only the click target.
     */
    private abstract static class QfqClickSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.rgb(99, 169, 248));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Uses fixed offsets into the privacy_content string resource. 6 to 11 opens the privacy
     * policy and 11 to the end opens the service agreement, so the resource text and these offsets
     * must change together.
     */
    private void setPrivacy(CheckBox cb) {
        String content = getResources().getString(R.string.privacy_content);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);

        //下标取的是中文字符的位置
        spannableStringBuilder.setSpan(new QfqClickSpan() {
            @Override
            public void onClick(View widget) {
                toPrivacy();
            }
        }, 6, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(new QfqClickSpan() {
            @Override
            public void onClick(View widget) {
                toProtocol();
            }
        }, 11, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


        cb.setText(spannableStringBuilder);
        cb.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Picks the test or production base from the SDK's debug setting and opens the privacy policy
     * page in the SDK web module with type 1.
     */
    private void toPrivacy() {
        String url = AppCompatConfigManager.getInstance().isAppToDebug() ?
                "https://privacy-test.example/"
                : "https://privacy.example/";
        AppCompatInnerEventUtil.openWebModuleWithType(1, url + "page/help/privacy_protocol" + addApiParam(), null, this);
    }

    /**
     * Same as toPrivacy, but for the service agreement page.
     */
    private void toProtocol() {
        String url = AppCompatConfigManager.getInstance().isAppToDebug() ?
                "https://privacy-test.example/"
                : "https://privacy.example/";
        AppCompatInnerEventUtil.openWebModuleWithType(1, url + "page/help/protocol" + addApiParam(), null, this);
    }

    /**
     * Builds the query string. r is the current time in milliseconds, so each URL differs per
     * call; it is followed by the app version name, channel and app id from the SDK config.
     */
    private String addApiParam() {
        return "?r=" + System.currentTimeMillis()
                + "&_av=" + AppCompatCommonUtil.appVersionName(this)
                + "&_ch=" + AppCompatConfigManager.getInstance().getAppChannel()
                + "&_appid=" + AppCompatConfigManager.getInstance().getAppId();
    }

    /**
     * Both buttons call this overload of finish. RESULT_OK stores "agree" = true, which
     * isConfirmPrivacy and AdSdkApplication.onCreate read, before the result is set.
     * overridePendingTransition(0, 0) then closes without animation.
     */
    private void finish(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            //保存设置状态
            MMKV.defaultMMKV().putBoolean("agree", true);
        }
        setResult(resultCode);
        finish();
        overridePendingTransition(0, 0);
    }

}
