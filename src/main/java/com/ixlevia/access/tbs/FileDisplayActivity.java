/*
 * Reads a URL from the intent and downloads it into ROOT_PATH, showing progress and errors in one
 * text view. On success it opens the file through FileProvider with an ACTION_VIEW intent, taking
 * the MIME type from the file extension.
 */
package com.ixlevia.access.tbs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.ixlevia.access.MaterialApp;
import com.ixlevia.access.R;
import com.ixlevia.access.util.HttpLess;

import java.io.File;

/**
 * Downloads a file into ROOT_PATH and hands it to a viewer app, since TBS's reader cannot show
 * files.
 */
public class FileDisplayActivity extends AppCompatActivity {
    private static final String KEY_URL = "url";

    private TextView mStateTv;

    public static void openActivity(Context context, String url) {
        Intent intent = new Intent(context, FileDisplayActivity.class);
        intent.putExtra(KEY_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display);
        mStateTv = findViewById(R.id.file_display_tv);
        mStateTv.setText("正在下载...");
        final String url = getIntent().getStringExtra(KEY_URL);
        // Named after the URL's last path segment, e.g. ".../docs/a.pdf" becomes ROOT_PATH +
        // "a.pdf", so different URLs ending in the same name share one file, unlike
        // MaterialApp.downloadFolder.
        final File file = new File(MaterialApp.ROOT_PATH + new File(url).getName());
        HttpLess.$download(url, file, true, new HttpLess.CallBack() {
            @Override
            public void onFinish(String result) {
                // A null result means the download failed.
                if (result == null) {
                    mStateTv.setText("文件下载失败");
                    return;
                }
                mStateTv.setText(file.getName());
                show(file);
            }
        });
    }

    private void show(File file) {
        // getUriForFile throws unless this authority and ROOT_PATH are covered by the app's
        // FileProvider setup.
        Uri uri = FileProvider.getUriForFile(this, "com.ixlevia.access.provider", file);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // An unknown extension falls back to any type and leaves the choice of viewer to the
        // system.
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // Without this grant, the viewer app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            mStateTv.setText("没有可以打开此文件的应用");
        }
    }
}
