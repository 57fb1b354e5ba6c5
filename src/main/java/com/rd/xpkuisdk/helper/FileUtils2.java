/*
 * File helpers for the kit's data: checks that a file exists and has content, UTF-8 text reading,
 * path preparation that drops a .nomedia marker into newly made folders, and zip extraction.
 * Calling isNonEmptyFile or isValid has a side effect: it deletes a zero-length file it finds.
 * unzip validates every entry name with checkEntryPath before writing it, and it creates each file
 * entry's location through ensureFile.
 */
package com.rd.xpkuisdk.helper;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.rd.xpkuisdk.model.LocalMediaInfo;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils2 {

    public static boolean isNonEmptyFile(String path) {
        boolean ret = false;

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                if (file.length() > 0) {
                    ret = true;
                } else {
                    // An existing empty file is removed and reported as false, the same as if it
                    // were absent.
                    file.delete();
                }
            }
        }

        return ret;
    }

    /**
     * 文件存在且不为空
     */
    public static boolean isValid(String path) {
        return isNonEmptyFile(path);
    }

    /**
     * 按扩展名判断是否音频
     */
    public static boolean isAudio(String path) {
        return LocalMediaInfo.isAudio(path);
    }

    public static String readText(String filePath) {
        return readFileToString(filePath);
    }

    public static String readFileToString(String filePath) {
        String ret = null;
        try {
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                // A missing or zero-length file returns null rather than an empty string.
                if (file.exists() && file.length() != 0) {
                    StringBuffer sb = new StringBuffer();
                    String line = null;
                    InputStream is = new FileInputStream(file);
                    InputStreamReader ir = new InputStreamReader(is, "UTF-8");
                    BufferedReader br = new BufferedReader(ir);

                    try {
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                            // readLine strips \n, \r\n and \r, so line endings come out as \n. The
                            // final trim removes the last newline and any outer whitespace:
                            // "a\r\nb\r\n" becomes "a\nb".
                            sb.append("\n");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        is.close();
                        ir.close();
                        br.close();
                    }

                    ret = sb.toString().trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static File ensureFile(String path, boolean asDir) {
        File file = new File(path);

        if (asDir) {
            file.mkdirs();
        } else {
            // Parent folders are made only when missing, and only then is an empty .nomedia added
            // to the direct parent. The target file itself is never created here.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();

                File nomedia = new File(file.getParentFile(), ".nomedia");
                if (!nomedia.exists()) {
                    try {
                        nomedia.createNewFile();
                    } catch (IOException e) {
                    }
                }

                file = new File(file.getAbsolutePath());
            }
        }

        return file;
    }

    /**
     * 解压文件，返回第一个目录条目的路径，没有目录条目时返回解压目录
     */
    @SuppressLint("NewApi")
    public static String unzip(String zipFile, String targetDir) throws IOException {
        byte[] buffer = new byte[4096];
        int len = -1;
        InputStream is = null;
        ZipFile zip = null;
        BufferedOutputStream bos = null;
        String finalPath = null;

        try {
            zip = new ZipFile(zipFile);
            if (TextUtils.isEmpty(targetDir)) {
                // With no target directory, the zip path is cut at its last dot: "/d/pack.zip"
                // extracts into "/d/pack".
                targetDir = zipFile.substring(0, zipFile.lastIndexOf("."));
            }

            Enumeration<?> entries = zip.entries();
            ZipEntry entry = null;
            boolean first = true;

            if (entries != null) {
                while (entries.hasMoreElements()) {
                    entry = (ZipEntry) entries.nextElement();
                    // Each entry is checked before anything is written for it. A bad name throws
                    // and stops extraction, and entries already written stay on disk.
                    checkEntryPath(targetDir, entry.getName());
                    if (entry.isDirectory()) {
                        String dirPath = targetDir.endsWith("/") ? targetDir + entry.getName() : targetDir + File.separator + entry.getName();
                        if (first) {
                            first = false;
                            // Directory entries are not created on disk here; they only supply the
                            // return value, taken from the first directory entry in the zip's own
                            // order, e.g. "/d/pack/theme/".
                            finalPath = dirPath;
                        }

                    } else {
                        if (entry.getSize() > 0) {
                            File file = ensureFile(targetDir + File.separator + entry.getName(), false);

                            bos = new BufferedOutputStream(new FileOutputStream(file));
                            is = zip.getInputStream(entry);
                            // read returns -1 at the end of the entry, which ends the loop.
                            while ((len = is.read(buffer, 0, buffer.length)) >= 0) {
                                bos.write(buffer, 0, len);
                            }
                            bos.flush();
                            bos.close();
                            is.close();
                        } else {
                            // A file entry with no content still becomes an empty file, so later
                            // existence checks find it.
                            new FileOutputStream(ensureFile(targetDir + File.separator + entry.getName(), false)).close();
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Errors are rethrown after the finally block closes whatever streams are still open.
            throw e;
        } finally {
            if (is != null) {
                is.close();
            }

            if (bos != null) {
                bos.close();
            }

            if (zip != null) {
                zip.close();
            }
        }

        // A zip with no directory entries returns the extraction directory itself.
        finalPath = TextUtils.isEmpty(finalPath) ? targetDir : finalPath;

        return finalPath;
    }

    private static void checkEntryPath(String targetDir, String entryName) throws IOException {
        String basePath = new File(targetDir).getCanonicalPath();
        String entryPath = new File(targetDir + File.separator + entryName).getCanonicalPath();
        // Both paths are canonical, so ".." and symlinks are resolved first. The trailing
        // separator stops "/d/tt/x" from passing as inside "/d/t": with target "/d/t", "../x"
        // resolves to "/d/x" and is rejected.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!entryPath.equals(basePath) && !entryPath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
    }

    public static void deleteRecursively(File zipFile) {
        // A plain file, or a directory with no entries, is deleted directly.
        if (zipFile.isFile() || zipFile.list().length == 0) {
            zipFile.delete();
        } else {
            for (File file : zipFile.listFiles()) {
                deleteRecursively(file);
                // Deleting after the recursive call removes each subdirectory once its contents
                // are gone.
                file.delete();
            }
        }
    }
}
