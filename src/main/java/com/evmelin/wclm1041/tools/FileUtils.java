/*
 * Reads and writes whole UTF-8 text files in a given folder and deletes plain files older than
 * seven days from a folder. Errors are swallowed: reading returns null, writing prints the stack
 * trace, and cleanup skips a folder it can't list.
 */
package com.evmelin.wclm1041.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Text files and old-file cleanup in the app's folders. */
public class FileUtils {

    /**
     * Seven days in milliseconds: 7*24*60*60*1000 = 604800000; the L suffix keeps the product a
     * long.
     */
    private static final long KEEP_TIME = 7L * 24 * 60 * 60 * 1000;

    public String readTxt(String dir, String name) {
        File file = new File(dir, name);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // Decoding only after all bytes are collected keeps multi-byte characters split across
            // two 1024-byte reads intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public void saveTxtFile(String dir, String name, String text) {
        File folder = new File(dir);
        // mkdirs also creates missing parents; its false result for an existing folder is ignored.
        folder.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(folder, name));
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteFileByDate(String dir) {
        File[] files = new File(dir).listFiles();
        // listFiles returns null when the path is missing or not a directory.
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            // Subfolders are left alone; a file last modified exactly 604800000 ms ago is kept,
            // one modified a millisecond earlier is deleted.
            if (file.isFile() && now - file.lastModified() > KEEP_TIME) {
                file.delete();
            }
        }
    }
}
