/*
 * Reads and writes text files and directories under the app's internal files directory. Every
 * public method resolves its relative path through getInternalFile before touching the file
 * system. Failures come back as a false or null return value, and I/O errors are logged rather
 * than thrown. Writing first creates any missing parent directories, reading rebuilds the text
 * line by line, and directory deletion walks the tree depth first. The only state is the
 * application context, fixed at construction.
 */
package com.lordalin.app.tool;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用文件工具类，封装内部存储读写操作
 * 提供常用的文件操作方法，简化文件读写操作，避免重复编写相同代码
 */
public class AppFileUtils {
    private static final String TAG = "AppFileUtils";
    /**
     * Queried for getFilesDir on every call, so no resolved path is cached between calls.
     */
    private final Context context;

    /**
     * 构造函数
     *
     * @param context 应用上下文
     */
    public AppFileUtils(Context context) {
        // 使用应用上下文防止内存泄漏
        this.context = context.getApplicationContext();
    }

    /**
     * 写入文件
     *
     * @param fileName 文件路径（相对于内部存储根目录）
     * @param content  要写入的内容
     * @return 是否写入成功
     */
    public boolean writeFile(String fileName, String content) {
        // The name may contain separators, so "notes/a.txt" lands in a notes subfolder of the
        // files directory.
        File file = getInternalFile(fileName);
        // 确保父目录存在
        ensureDirectoryExists(file.getParentFile());

        // FileOutputStream truncates an existing file, so the content replaces it rather than
        // appending, and the writer uses the platform default charset. If the parent directory
        // could not be created, the stream constructor throws and the method returns false.
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)))) {
            writer.write(content);
            // Closing happens after this return value is chosen; an IOException while flushing on
            // close still ends in the catch and gives false.
            return true;
        } catch (IOException e) {
            Log.e(TAG, "写入文件失败: " + fileName, e);
            return false;
        }
    }

    /**
     * 读取文件
     * 从内部存储根目录读取指定文件
     *
     * @param fileName 文件路径（相对于内部存储根目录）
     * @return 文件内容，如果文件不存在或读取失败则返回null
     */
    public String readFile(String fileName) {
        File file = getInternalFile(fileName);
        // A missing file and a read error both give null; only the log level differs, warning here
        // and error below.
        if (!file.exists()) {
            Log.w(TAG, "文件不存在: " + fileName);
            return null;
        }

        StringBuilder content = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips each terminator and one "\n" is added after every line, so
                // "a\r\nb" reads back as "a\nb\n" and an empty file as "".
                content.append(line).append("\n");
            }
            return content.toString();
        } catch (IOException e) {
            Log.e(TAG, "读取文件失败: " + fileName, e);
            return null;
        }
    }

    /**
     * 检查文件是否存在
     *
     * @param fileName 文件路径（相对于内部存储根目录）
     * @return 文件是否存在
     */
    public boolean fileExists(String fileName) {
        File file = getInternalFile(fileName);
        return file.exists();
    }

    /**
     * 删除文件
     *
     * @param fileName 文件路径（相对于内部存储根目录）
     * @return 是否删除成功
     */
    public boolean deleteFile(String fileName) {
        // File.delete cannot remove a non-empty directory, so this returns false for one;
        // deleteDirectory handles that case.
        File file = getInternalFile(fileName);
        // 如果文件不存在，也返回true
        return !file.exists() || file.delete();
    }

    /**
     * 获取目录下的所有文件
     *
     * @param dirPath 目录路径（相对于内部存储根目录）
     * @return 文件名列表
     */
    public List<String> listFiles(String dirPath) {
        List<String> files = new ArrayList<>();
        File dir = getInternalFile(dirPath);
        // A missing path or a plain file gives an empty list, never null.
        if (dir.exists() && dir.isDirectory()) {
            File[] fileArray = dir.listFiles();
            // listFiles returns null on an I/O error, which is treated like an empty directory.
            if (fileArray != null) {
                for (File file : fileArray) {
                    // Only bare names are collected, in no guaranteed order, with subdirectories
                    // listed alongside files.
                    files.add(file.getName());
                }
            }
        }
        return files;
    }

    /**
     * 检查目录是否存在
     *
     * @param dirPath 目录路径（相对于内部存储根目录）
     * @return 目录是否存在
     */
    public boolean directoryExists(String dirPath) {
        File dir = getInternalFile(dirPath);
        return dir.exists() && dir.isDirectory();
    }

    /**
     * 创建目录
     *
     * @param dirPath 目录路径（相对于内部存储根目录）
     * @return 是否创建成功
     */
    public boolean createDirectory(String dirPath) {
        File dir = getInternalFile(dirPath);
        // Creates intermediate levels too, and returns true when the path already exists.
        return ensureDirectoryExists(dir);
    }

    /**
     * 删除目录及其所有内容
     *
     * @param dirPath 目录路径（相对于内部存储根目录）
     * @return 是否删除成功
     */
    public boolean deleteDirectory(String dirPath) {
        File dir = getInternalFile(dirPath);
        return deleteDirectoryRecursive(dir);
    }

    /**
     * 获取内部存储文件
     * 相对于内部存储根目录
     *
     * @param fileName 文件名
     * @return 文件对象
     */
    private File getInternalFile(String fileName) {
        // An empty name resolves to the files directory itself.
        return new File(context.getFilesDir(), fileName);
    }

    /**
     * 获取外部存储文件
     * 相对于外部存储应用专属目录
     *
     * @param fileName 文件名
     * @return 文件对象
     */
    private File getExternalFile(String fileName) {
        // Returns null when external storage isn't mounted, so a caller must check before use.
        if (!isExternalStorageAvailable()) {
            Log.w(TAG, "外部存储不可用");
            return null;
        }
        // getExternalFilesDir can itself return null, and the File then resolves against the bare
        // name alone.
        return new File(context.getExternalFilesDir(null), fileName);
    }

    /**
     * 递归删除目录
     *
     * @param dir 目录
     * @return 是否删除成功
     */
    private boolean deleteDirectoryRecursive(File dir) {
        // Missing entries count as deleted, so a partly finished earlier delete can be retried.
        if (dir == null || !dir.exists()) {
            return true;
        }

        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Stops at the first child that won't delete, leaving the rest of the tree in
                    // place.
                    if (!deleteDirectoryRecursive(child)) {
                        return false;
                    }
                }
            }
        }

        // Children go first because File.delete removes only an empty directory; for a plain file
        // this is the only step.
        return dir.delete();
    }

    /**
     * 确保目录存在
     * 如果目录不存在则创建
     *
     * @param dir 目录
     * @return 是否目录存在或创建成功
     */
    private boolean ensureDirectoryExists(File dir) {
        // mkdirs creates every missing level, e.g. a/b/c when only a exists.
        return dir != null && (dir.exists() || dir.mkdirs());
    }

    /**
     * 检查外部存储是否可用
     *
     * @return 外部存储是否可用
     */
    private boolean isExternalStorageAvailable() {
        // Only the fully mounted state counts; a read-only mount is reported as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
