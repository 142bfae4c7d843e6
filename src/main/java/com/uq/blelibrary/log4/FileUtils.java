/*
 * Supplies the directory for log files: a VK_logs folder under the external public storage root,
 * created on first use.
 */
package com.uq.blelibrary.log4;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
    private static final String child = "VK_logs";

    /**
     * 获取log日志文件的相关信息
     */
    public static File getLogDir(Context context) {
        File file = new File(Environment.getExternalStoragePublicDirectory(""),child);
        if (!file.exists()) file.mkdir();
        return file;
    }
}
