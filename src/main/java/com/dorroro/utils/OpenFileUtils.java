/*
 * Builds a view Intent for a local file. The MIME type comes from the file's extension, and the
 * data Uri comes from a FileProvider whose authority is the package name plus .fileprovider.
 * openFile returns null for a missing file, so callers must check before starting an activity.
 */
package com.dorroro.utils;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.dorroro.base.MyApplication;

import java.io.File;

/**
 * 描述：按文件类型生成打开文件的Intent
 */

public class OpenFileUtils {

    /**
     * 文件不存在时返回null
     */
    public static Intent openFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        String name = file.getName();
        // For a name with no dot, lastIndexOf returns -1 and the whole name is used as the
        // extension; for example, report.PDF gives pdf.
        String end = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
        if (type == null) {
            // An unknown extension falls back to a wildcard type, which leaves the choice of app
            // to the system.
            type = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK allows starting the Intent from a non-activity context, and the read grant lets
        // the receiving app open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(getUri(file), type);
        return intent;
    }

    /**
     * 文件的content:// Uri（manifest中的FileProvider，目录见res/xml/file_paths.xml）
     */
    public static Uri getUri(File file) {
        return FileProvider.getUriForFile(MyApplication.getContext(), MyApplication.getContext().getPackageName() + ".fileprovider", file);
    }
}
