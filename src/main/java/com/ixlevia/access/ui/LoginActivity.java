/*
 * A tap on the login button checks both fields and posts them with no auth header. On a code-0
 * reply with data, it saves four values to SPHelperImpl and returns RESULT_OK, which MainActivity
 * waits for. Any failure shows a toast and leaves the screen open for another try.
 */
package com.ixlevia.access.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.blankj.utilcode.util.GsonUtils;
import com.ixlevia.access.R;
import com.ixlevia.access.data.PersonRespond;
import com.ixlevia.access.util.HttpLess;
import com.ixlevia.access.util.LogHelper;
import com.ixlevia.access.util.SPHelperImpl;

/**
 * Logs in and keeps the token, the account name, the role and the remark; then RESULT_OK.
 */
public class LoginActivity extends BaseActivity {

    private EditText mAccountEt;
    private EditText mPasswordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAccountEt = findViewById(R.id.login_account_et);
        mPasswordEt = findViewById(R.id.login_password_et);
        findViewById(R.id.login_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login_btn) {
            login();
        }
    }

    private void login() {
        // The account is trimmed but the password is not, so spaces typed in the password are sent
        // as they are.
        final String account = mAccountEt.getText().toString().trim();
        String password = mPasswordEt.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues form = new ContentValues();
        form.put("username", account);
        form.put("password", password);
        // Empty headers, because no token exists before login.
        HttpLess.$post("https://api.example/ltb/v1/login", new ContentValues(), form, new HttpLess.CallBack() {
            @Override
            public void onFinish(String result) {
                LogHelper.d("login result : " + result);
                // A null result means the request got no reply.
                if (result == null) {
                    Toast.makeText(LoginActivity.this, "网络连接失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                PersonRespond respond = GsonUtils.fromJson(result, PersonRespond.class);
                // A non-zero code or missing data shows the server's msg, or a generic failure
                // text when msg is empty.
                if (respond.code != 0 || respond.data == null) {
                    Toast.makeText(LoginActivity.this, TextUtils.isEmpty(respond.msg) ? "登录失败" : respond.msg,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The token comes from the top level of the reply, role and remark from its data;
                // all are saved before setResult so the caller finds them once it resumes.
                SPHelperImpl.save("token", respond.jwtToken);
                SPHelperImpl.save("accountName", account);
                SPHelperImpl.save("user_role", respond.data.role);
                SPHelperImpl.save("user_remark", respond.data.remark);
                // Leaving with Back instead sets no result, so the caller sees RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
