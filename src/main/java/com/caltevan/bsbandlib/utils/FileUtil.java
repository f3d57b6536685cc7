/*
 * Static file helpers: MD5 of bytes or of a whole file, recursive delete, zip extraction kept
 * inside a target directory, search by file name, and whole-file reads as bytes or UTF-8 text.
 * readFileBytes feeds both readFileStringContent and checkFileMD5. Checked exceptions are caught,
 * printed, and returned as null or false.
 */
package com.caltevan.bsbandlib.utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 计算MD5
     * @param data 数据
     * @return 小写十六进制MD5字符串，失败返回null
     */
    public static String makeMD5(byte[] data) {
        // Returning null for null input lets checkFileMD5 pass readFileBytes' null result straight
        // in.
        if (data == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md5 = digest.digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) {
                // The 16-byte digest becomes 32 lowercase hex characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 删除文件或目录（包括目录下的所有文件）
     */
    public static void deleteFileCleanly(File file) {
        // Depth-first: children are deleted before their directory, because File.delete does not
        // remove a non-empty directory.
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileCleanly(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 解压zip文件到目录
     */
    public static boolean unpackZip(File zip, File dir) {
        if (zip == null || !zip.exists() || dir == null) {
            return false;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        ZipInputStream zis = null;
        try {
            // Canonical paths resolve ".." segments and symbolic links, so the containment check
            // compares real locations.
            String dirPath = dir.getCanonicalPath();
            zis = new ZipInputStream(new FileInputStream(zip));
            ZipEntry entry;
            byte[] buffer = new byte[4096];
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                String outPath = out.getCanonicalPath();
                // The separator is appended so that a target "/a/out" does not accept
                // "/a/outside/x" through a plain prefix match. An entry such as "../x" resolves
                // outside the target and makes the whole call return false, and entries already
                // written stay on disk.
                String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
                if (!outPath.equals(dirPath) && !outPath.startsWith(prefix)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    // Directory entries only create the directory. File entries also create
                    // missing parents, since an archive may list a file without its directory
                    // entry.
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    int n;
                    // zis.read returns only the current entry's bytes and reports end of data at
                    // that entry's end.
                    while ((n = zis.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
                zis.closeEntry();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 在目录中查找文件
     * @param dir       目录
     * @param name      文件名
     * @param recursive 是否查找子目录
     * @return 找到的文件，没有则返回null
     */
    public static File searchFile(File dir, String name, boolean recursive) {
        // Only regular files match, never directories with that name. This directory's files are
        // checked before any subdirectory, so a shallow match wins. Subdirectories are then
        // searched in listFiles order.
        if (dir == null || name == null || !dir.isDirectory()) {
            return null;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return null;
        }
        for (File child : children) {
            if (child.isFile() && child.getName().equals(name)) {
                return child;
            }
        }
        if (recursive) {
            for (File child : children) {
                if (child.isDirectory()) {
                    File found = searchFile(child, name, true);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 读取文件的文本内容（UTF-8）
     */
    public static String readFileStringContent(File file) {
        byte[] data = readFileBytes(file);
        if (data == null) {
            return null;
        }
        try {
            // UnsupportedEncodingException is a subclass of IOException, which is why that is the
            // exception caught here.
            return new String(data, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 校验文件的MD5（不区分大小写）
     */
    public static boolean checkFileMD5(File file, String md5) {
        // A null or empty expected value gives false before the file is read. The expected value
        // is trimmed and compared case-insensitively, so an uppercase digest matches.
        if (md5 == null || md5.length() == 0) {
            return false;
        }
        String fileMd5 = makeMD5(readFileBytes(file));
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5.trim());
    }

    private static byte[] readFileBytes(File file) {
        // A missing path or a directory gives null. Otherwise the whole file is read into memory.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
