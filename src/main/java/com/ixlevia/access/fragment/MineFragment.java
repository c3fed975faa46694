/*
 * Runs the account page: it fills the account name, remark and role label from stored preferences,
 * shows the size of the cache folder each time the fragment resumes, and routes taps to settings,
 * about, the user agreement, a contact dialog and cache clearing. onCreateView inflates the root
 * view once and reuses it, and onActivityCreated runs setup and the contact request only once per
 * instance. Contact details arrive asynchronously into contact_data, and the contact tap does
 * nothing until they have loaded. Saving the contact QR code downloads it into the cache folder
 * after checking that the target stays inside that folder, then asks the media scanner to index
 * the file.
 */
package com.ixlevia.access.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.GsonUtils;
import com.ixlevia.access.MaterialApp;
import com.ixlevia.access.R;
import com.ixlevia.access.data.ContactRespond;
import com.ixlevia.access.dialog.CommomDialog;
import com.ixlevia.access.dialog.ContactDialog;
import com.ixlevia.access.ui.AboutActivity;
import com.ixlevia.access.ui.BannerImageActivity;
import com.ixlevia.access.ui.BrowserActivity;
import com.ixlevia.access.ui.SettingActivity;
import com.ixlevia.access.util.FileUtils;
import com.ixlevia.access.util.HttpLess;
import com.ixlevia.access.util.LogHelper;
import com.ixlevia.access.util.SPHelperImpl;

import java.io.File;
import java.io.IOException;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once and kept across view recreations, so the listeners and texts set in initView
     * stay attached to the view that is shown again.
     */
    private View mRootView;
    private Activity mActivity;
    private TextView mine_fun_setting_tv, mine_about_tv, mine_connect_us_tv;
    private TextView mine_clean_cache_tv, mAccountNameTv;
    private ImageView mFakeBannerView;

    /**
     * Set on the first onActivityCreated so initView and getContact do not run again when the
     * reused view is re-attached.
     */
    private boolean mActivityCreated;

    public static MineFragment newInstance() {
        return new MineFragment();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActivityCreated) {
            return;
        }
        mActivityCreated = true;
        mActivity = getActivity();
        initView();
        getContact();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_mine, container, false);
        }
        // A view can have only one parent, so it is detached from the previous container before
        // being returned; otherwise the framework would throw IllegalStateException when adding it
        // again.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    private void initView() {
        mine_fun_setting_tv = mRootView.findViewById(R.id.mine_fun_setting_tv);
        mine_about_tv = mRootView.findViewById(R.id.mine_about_tv);
        mine_connect_us_tv = mRootView.findViewById(R.id.mine_connect_us_tv);
        mine_clean_cache_tv = mRootView.findViewById(R.id.mine_clean_cache_tv);

        mine_fun_setting_tv.setOnClickListener(this);
        mine_about_tv.setOnClickListener(this);
        mine_connect_us_tv.setOnClickListener(this);
        mRootView.findViewById(R.id.mine_user_protocol_tv).setOnClickListener(this);
        mRootView.findViewById(R.id.mine_clean_cache_ll).setOnClickListener(this);


        mAccountNameTv = mRootView.findViewById(R.id.mine_account_name_tv);
        // The text is the name and the remark on two lines, and a missing value becomes an empty
        // string; for example, name "alice" with no remark gives "alice\n".
        String accountName = SPHelperImpl.getString("accountName", "");
        accountName += "\n";
        accountName += SPHelperImpl.getString("user_remark", "");
        mAccountNameTv.setText(accountName);
        // Role 0, which is also the default when nothing is stored, selects the first label, and
        // any other value selects the second.
        int role = SPHelperImpl.getInt("user_role", 0);
        TextView roleTextView = mRootView.findViewById(R.id.mine_role_tv);
        roleTextView.setText(role == 0 ? "主账户" : "子账户");

        mFakeBannerView = mRootView.findViewById(R.id.banner);
        mFakeBannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(mActivity, BannerImageActivity.class));
            }
        });
    }

    /**
     * Recomputed on every resume so the size reflects downloads and clears done since; if the
     * folder does not exist the text is set to empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        String cacheSize = "";
        File file = new File(MaterialApp.ROOT_PATH);
        if (file.exists()) {

            cacheSize = FileUtils.getDataSize(FileUtils.getFolderSize(file));
        }
        mine_clean_cache_tv.setText(cacheSize);

    }

    /**
     * Stays null until the getContact callback parses a non-null response; the connect-us tap
     * reads it.
     */
    private ContactRespond contact_data = null;

    /**
     * Sends the stored token as a bearer header; a null response leaves contact_data untouched, so
     * the contact dialog stays unavailable.
     */
    private void getContact() {
        ContentValues headers = new ContentValues();
        headers.put("Authorization", "Bearer " + SPHelperImpl.getString("token", null));
        HttpLess.$get("https://api.backend.example/ltb/v1/contact/us", headers, new HttpLess.CallBack() {
            @Override
            public void onFinish(String data) {
                LogHelper.d("getContactResult: " + data);
                if (data == null) {
                    return;
                }
                ContactRespond respond = GsonUtils.fromJson(data, ContactRespond.class);
                contact_data = respond;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mine_fun_setting_tv:
                // Started through the host activity with request code 1115, so the result is
                // delivered to the activity's onActivityResult rather than this fragment's.
                mActivity.startActivityForResult(new Intent(getActivity(), SettingActivity.class),1115);
                break;
            case R.id.mine_about_tv:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.mine_user_protocol_tv:
                BrowserActivity.startBrowser(mActivity, "http://static.backend.example/file/客户协议与免责协议.html", "用户协议");
                break;

            case R.id.mine_connect_us_tv:
                // Ignores the tap while the contact request has not yet produced data.
                if (contact_data == null) {
                    return;
                }
                final ContactDialog mDialog = new ContactDialog(getActivity(), R.style.dialog, contact_data,
                        new ContactDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, String action) {
                                System.out.println(action);

                                // "call" opens the dialer with the number filled in but does not
                                // place the call; "save" uses the contact nickname as the image
                                // file name.
                                if (action.equals("call")) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + contact_data.data.phone));
                                    startActivity(intent);
                                } else if (action.equals("save")) {
                                    String imageUrl = contact_data.data.qrcode;
                                    getImageFromNet(imageUrl, contact_data.data.nickname);
                                } else if (action.equals("close")) {
                                    dialog.dismiss();
                                }
                            }
                        });
                mDialog.show();

                break;
            case R.id.mine_clean_cache_ll:
                final CommomDialog dialog_clear = new CommomDialog(getActivity(), R.style.dialog, "你确定要清除缓存吗？", new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        // The size text is cleared only when deletion reports success; otherwise
                        // the old size stays until the next onResume recomputes it.
                        if (confirm) {
                            boolean result = FileUtils.deleteFileOrDir(new File(MaterialApp.ROOT_PATH));
                            if (result) {
                                mine_clean_cache_tv.setText("");
                            }
                            dialog.dismiss();
                        }
                    }
                });
                dialog_clear.show();
                break;
        }

    }

    /**
     * The file path is ROOT_PATH joined to the name and ".jpg" with no separator added, so
     * ROOT_PATH must end with a separator; for example "/x/app/" and "shop" give
     * "/x/app/shop.jpg", whereas "/x/app" would give "/x/appshop.jpg", which isInsideFolder
     * rejects.
     */
    private void getImageFromNet(String imageUrl, String fileName) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getContext().getApplicationContext(), "未授权应用读写权限，保存二维码失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues headers = new ContentValues();
        headers.put("Authorization", "Bearer " + SPHelperImpl.getString("token", null));
        String filePath = MaterialApp.ROOT_PATH;
        final File file = new File(filePath + fileName + ".jpg");
        // The name comes from the server response, so a value holding "../" could resolve outside
        // the cache folder; such paths are refused before anything is created.
        if (!isInsideFolder(new File(filePath), file)) {
            Toast.makeText(getContext().getApplicationContext(), "保存二维码失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The parent is the cache folder, or a subfolder of it when the name contains separators.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        HttpLess.$download(imageUrl, file, true, new HttpLess.CallBack() {
            @Override
            public void onFinish(String json) {
                LogHelper.d("getImageFromNet: " + json);
                // A null result means the download failed; on success the file URI is broadcast so
                // the media scanner adds the image to the gallery.
                if (json == null) {
                    Toast.makeText(getContext().getApplicationContext(), "保存二维码失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getContext().getApplicationContext(), "保存二维码成功", Toast.LENGTH_SHORT).show();
                Uri uri = Uri.fromFile(file);
                getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            }
        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing; the trailing separator
     * stops a sibling such as "/data/app2/x.jpg" from matching base "/data/app", and the folder
     * itself does not count as inside. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


}
