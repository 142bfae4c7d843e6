/*
 * Runs under Robolectric and checks that getLogDir creates a real directory named VK_logs at the
 * root of public external storage.
 */
package com.uq.blelibrary.log4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void logDirIsMadeOnceUnderExternalStorage() {
        File dir = FileUtils.getLogDir(RuntimeEnvironment.getApplication());
        assertTrue(dir.isDirectory());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(""), "VK_logs"), dir);
        // The second call returns an equal File, so the existing directory is reused.
        assertEquals(dir, FileUtils.getLogDir(RuntimeEnvironment.getApplication()));
    }
}
