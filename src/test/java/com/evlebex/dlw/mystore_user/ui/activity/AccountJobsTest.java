/*
 * Drives the account screens end to end against the test backend: login, registration, password
 * reset, the account page, real-name verification and the web view's link handling. Each test
 * builds activities with Robolectric, types into their fields and clicks their buttons. Field
 * checks toast at once and are asserted directly. Server replies arrive through the main looper,
 * so they are awaited with waitUntil on a toast, a finishing screen or saved login state. Codes
 * sent by SMS are read back from the backend's printed output with smsCode, so a code must be
 * requested before it is read.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.evlebex.dlw.mystore_user.AppTest;
import com.evlebex.dlw.mystore_user.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import and.utils.data.file2io2data.SharedUtils;

public class AccountJobsTest extends AppTest {

    /**
     * Checks that the name is validated before the password, then tests a wrong password, a user
     * whose role is refused, and finally member 1, whose id and password are saved on success.
     */
    @Test
    public void loginChecksFieldsAndRefusals() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_commit).performClick();
        assertEquals("登录名不可为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_input, "13800000001");
        login.findViewById(R.id.login_commit).performClick();
        assertEquals("登录密码不可为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_commit).performClick();
        // Unlike the two field checks above, this refusal comes from the server, so the test must
        // wait for the toast.
        waitUntil("the refusal", toastIs("用户名或密码错误"));
        type(login, R.id.login_input, "13800000003");
        type(login, R.id.login_password, "111111");
        login.findViewById(R.id.login_commit).performClick();
        waitUntil("the role refusal", toastIs("您不是会员，无法登录"));
        // A role refusal must leave nobody logged in, even though the name and password were
        // right.
        assertFalse(SharedUtils.isLogin());
        type(login, R.id.login_input, "13800000001");
        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login_commit).performClick();
        waitUntil("the login", finishing(login));
        assertEquals("1", SharedUtils.getMemberId());
        // After a successful login, the password is stored under the "mmpd" key.
        assertEquals("123456", SharedUtils.get("mmpd", ""));
    }

    @Test
    public void registerWithTheTextedCodeLogsTheNewMemberIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.zc).performClick();
        // zc only starts RegisterActivity. Robolectric does not launch started intents, so the
        // test builds that activity itself.
        assertEquals(RegisterActivity.class.getName(), startedClass(login));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        register.findViewById(R.id.reg_commit).performClick();
        assertEquals("登录名不可为空", ShadowToast.getTextOfLatestToast());
        type(register, R.id.login_input, "13900000009");
        register.findViewById(R.id.reg_commit).performClick();
        assertEquals("登录密码不可为空", ShadowToast.getTextOfLatestToast());
        type(register, R.id.login_password, "abc123");
        register.findViewById(R.id.reg_commit).performClick();
        assertEquals("验证码不可为空", ShadowToast.getTextOfLatestToast());

        // Requesting a code disables hqyam, which then shows a countdown ending in "s" until it
        // can be pressed again.
        register.findViewById(R.id.hqyam).performClick();
        waitUntil("the code", toastIs("验证码已发送"));
        Button codeButton = (Button) register.findViewById(R.id.hqyam);
        assertFalse(codeButton.isEnabled());
        assertTrue(codeButton.getText().toString().endsWith("s"));

        // smsCode returns the last code the backend printed for this number, so it is only valid
        // after the send toast.
        type(register, R.id.validatcode_et, smsCode("13900000009"));
        register.findViewById(R.id.reg_commit).performClick();
        waitUntil("the registration", finishing(register));
        // Registering also closes the login screen and logs the new member in with a non-empty
        // member id.
        waitUntil("the login after registering", finishing(login));
        assertEquals("13900000009", SharedUtils.getLoginName());
        assertFalse(SharedUtils.getMemberId().isEmpty());
    }

    @Test
    public void resetPasswordWithTheCodeReplacesTheOldOne() throws Exception {
        FindPswActivity reset = Robolectric.buildActivity(FindPswActivity.class).setup().get();
        type(reset, R.id.login_input, "13800000001");
        reset.findViewById(R.id.hqyam).performClick();
        waitUntil("the code", toastIs("验证码已发送"));
        type(reset, R.id.login_password, "newpass");
        // Chooses a code that is certain to differ from the one sent: 111111 if the real code is
        // 000000, otherwise 000000.
        type(reset, R.id.validatcode_et, "000000".equals(smsCode("13800000001")) ? "111111" : "000000");
        reset.findViewById(R.id.reg_commit).performClick();
        waitUntil("the wrong code", toastIs("验证码错误"));
        type(reset, R.id.validatcode_et, smsCode("13800000001"));
        reset.findViewById(R.id.reg_commit).performClick();
        waitUntil("the reset", finishing(reset));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_input, "13800000001");
        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login_commit).performClick();
        // After the reset the old password 123456 must be refused, and logIn must then succeed
        // with the new one.
        waitUntil("the old password refused", toastIs("用户名或密码错误"));
        logIn("13800000001", "newpass");
        assertEquals("1", SharedUtils.getMemberId());
    }

    @Test
    public void accountShowsTheMemberTakesANewAvatarAndLogsOut() throws Exception {
        backend.closePlainHttp();
        logIn("13800000001", "123456");
        AccountMangerActivity account = Robolectric.buildActivity(AccountMangerActivity.class).setup().get();
        waitUntil("the account", shows(account.getWindow().getDecorView(), R.id.nc, "小明"));
        assertEquals("13800000001", text(account.getWindow().getDecorView(), R.id.phonenum));

        account.findViewById(R.id.rl_nc).performClick();
        Intent web = shadowOf(account).getNextStartedActivity();
        // The nickname row opens a web page ending in member id 1, and the password row (rl_mm)
        // opens its own page for the same id.
        assertEquals("http://shop.example/Account/Updatenickname/1", web.getStringExtra("url"));
        account.findViewById(R.id.rl_mm).performClick();
        assertEquals("https://shop.example/Account/UpdatePwd/1", shadowOf(account).getNextStartedActivity().getStringExtra("url"));

        // Writes a 40×30 PNG to the public pictures folder so the gallery picker has a photo to
        // choose.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        account.findViewById(R.id.acountmanger).performClick();
        // The avatar tap starts the picker for a result. pickPicture chooses the first photo and
        // hands the picker's result back to this activity.
        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
        pickPicture(account, pick);
        waitUntil("the upload", toastIs("头像修改成功"));
        // The upload stores, on member 1 (the first entry of members), a HeadImg path starting
        // with Upload/1_.
        assertTrue(backend.data().getJSONArray("members").getJSONObject(0).getString("HeadImg").startsWith("Upload/1_"));

        // Logout clears the login and closes the screen at once, with no server reply to wait for.
        account.findViewById(R.id.btn_logout).performClick();
        assertFalse(SharedUtils.isLogin());
        assertTrue(account.isFinishing());
    }


    @Test
    public void realNameChecksTheFormAndSubmitsForReview() throws Exception {
        backend.closePlainHttp();
        logIn("13800000002", "654321");
        RealNameAuthenticationActivity realName = Robolectric.buildActivity(RealNameAuthenticationActivity.class).setup().get();
        waitFor(500);
        // tv_other acts as the form's submit button. The field checks below run in order and stop
        // at the first failure.
        View submit = realName.findViewById(R.id.tv_other);
        submit.performClick();
        assertEquals("真实姓名不可为空", ShadowToast.getTextOfLatestToast());
        type(realName, R.id.et_realname, "李四");
        submit.performClick();
        assertEquals("身份证不可为空", ShadowToast.getTextOfLatestToast());
        // An ID number of the right length is still refused. The next value, which differs only in
        // its final X, is accepted.
        type(realName, R.id.et_id, "110105194912310021");
        submit.performClick();
        assertEquals("请输入正确格式的身份证号码", ShadowToast.getTextOfLatestToast());
        type(realName, R.id.et_id, "11010519491231002X");
        submit.performClick();
        assertEquals("银行卡号不可为空", ShadowToast.getTextOfLatestToast());
        // The card number is the last required field checked. Bank and branch are filled so the
        // submission can go through.
        type(realName, R.id.kuyh, "6222000011112222");
        type(realName, R.id.khyh, "建设银行");
        type(realName, R.id.khzh, "武昌支行");
        submit.performClick();
        waitUntil("the submission", finishing(realName));
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());

        RealNameAuthenticationActivity again = Robolectric.buildActivity(RealNameAuthenticationActivity.class).setup().get();
        // A second visit loads the pending state: the submitted ID is shown and its field is
        // locked.
        waitUntil("the pending state", shows(again.getWindow().getDecorView(), R.id.tv_status, "实名认证审核中"));
        assertFalse(again.findViewById(R.id.et_id).isEnabled());
        assertEquals("11010519491231002X", ((EditText) again.findViewById(R.id.et_id)).getText().toString());
    }

    /**
     * Share and copy links return true, so the web view does not load them itself. Copy puts
     * member 1's share-registration link, with role=2, on the clipboard.
     */
    @Test
    public void shareCentreHandlesThePageLinks() throws Exception {
        logIn("13800000001", "123456");
        Intent intent = new Intent().putExtra("url", "http://web.shop.example/MemberWeb/ShareCenter?userId=1");
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertEquals("分享中心", text(web.getWindow().getDecorView(), R.id.tv_title));

        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.google.com/share"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.baidu.com/copy"));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://web.shop.example/MemberWeb/ShareRegister?userId=1&role=2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        String upgrade = "http://web.shop.example/MemberWeb/NoShareCenter?userId=1";
        // The upgrade page opens a dialog. Its gmbjsj button reloads the same address with
        // isIce=true added to the query.
        client.shouldOverrideUrlLoading(webView, upgrade);
        ShadowDialog.getLatestDialog().findViewById(R.id.gmbjsj).performClick();
        assertEquals(upgrade + "&isIce=true", shadowOf(webView).getLastLoadedUrl());
        // The pay link starts PayForOpenSharingBusinessActivity and asks it to collect an address.
        client.shouldOverrideUrlLoading(webView, "http://www.link.com/pay");
        Intent pay = shadowOf(web).getNextStartedActivity();
        assertEquals(PayForOpenSharingBusinessActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("isNeedAddress", false));

        // Following the LogOut page address logs the member out and closes the web screen.
        client.shouldOverrideUrlLoading(webView, "http://web.shop.example/Account/LogOut");
        assertFalse(SharedUtils.isLogin());
        assertTrue(web.isFinishing());
    }

    /**
     * The news index address hides the title bar. Any other page shows the title the chrome client
     * receives, and iv_back closes the screen.
     */
    @Test
    public void newsIndexHidesTheTitleBarAndOtherPagesFollowTheirTitle() throws Exception {
        WebviewActivity news = Robolectric.buildActivity(WebviewActivity.class,
                new Intent().putExtra("url", "http://web.shop.example/News/Index")).setup().get();
        assertEquals(View.GONE, news.findViewById(R.id.titlebar).getVisibility());
        WebviewActivity help = Robolectric.buildActivity(WebviewActivity.class,
                new Intent().putExtra("url", "http://web.shop.example/News/Detail/16")).setup().get();
        WebView webView = (WebView) help.findViewById(R.id.webview);
        assertEquals("http://web.shop.example/News/Detail/16", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "帮助中心");
        assertEquals("帮助中心", text(help.getWindow().getDecorView(), R.id.tv_title));
        help.findViewById(R.id.iv_back).performClick();
        assertTrue(help.isFinishing());
    }
}
