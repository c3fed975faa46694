/*
 * Builds form bodies for either a customer's phone number or a full remark and posts them to the
 * backend. Both public methods go through post, which adds the saved login token as a bearer
 * header and then reads the reply's code field. Nothing is returned to the caller; a toast is the
 * only result.
 */
package com.ixlevia.access.floatwindow;

import android.content.ContentValues;
import android.widget.Toast;

import com.ixlevia.access.util.Global;
import com.ixlevia.access.util.HttpLess;
import com.ixlevia.access.util.LogHelper;
import com.ixlevia.access.util.SPHelperImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends what the overlays collected about a customer to the backend.
 */
public class LoadDataUtil {
    private static final String HOST = "https://api.crm.example";

    public static void addAccountPhone(String receiverName, String phone) {
        ContentValues form = new ContentValues();
        form.put("receiverName", receiverName);
        form.put("phone", phone);
        post("/ltb/v1/customer/phone", form);
    }

    public static void addAccountRemark(String receiverName, String name, String position, String corpName,
                                        String phone, String wxcode, String address) {
        ContentValues form = new ContentValues();
        form.put("receiverName", receiverName);
        form.put("name", name);
        form.put("position", position);
        form.put("corpName", corpName);
        form.put("phone", phone);
        form.put("wxcode", wxcode);
        form.put("address", address);
        post("/ltb/v1/customer/remark", form);
    }

    private static void post(String path, ContentValues form) {
        ContentValues headers = new ContentValues();
        // Uses the token LoginActivity saved under "token".
        headers.put("Authorization", "Bearer " + SPHelperImpl.getString("token", null));
        HttpLess.$post(HOST + path, headers, form, new HttpLess.CallBack() {
            @Override
            public void onFinish(String result) {
                LogHelper.d("LoadDataUtil result : " + result);
                boolean success = false;
                try {
                    // Success needs a non-null body that parses as JSON with code 0; e.g.
                    // {"code":0} succeeds, while {"code":1}, a missing code (read as -1) or an
                    // unparsable body fails.
                    success = result != null && new JSONObject(result).optInt("code", -1) == 0;
                } catch (JSONException e) {
                    LogHelper.w("LoadDataUtil : " + e);
                }
                // Uses the application context from Global, so no activity is needed to show the
                // toast.
                Toast.makeText(Global.getInstance(), success ? "添加成功" : "添加失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
