/*
 * Returns sorted or reordered copies of string lists, leaving the input untouched, and passes a
 * null list through as null. Three methods order by the strings themselves. The last reads each
 * string as a file path and orders by that file's modification time.
 */
package com.lordalin.app.tool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 列表排序工具类
 * <p>
 * 提供字符串列表的各种排序方式，包括升序、降序、倒转排序和按修改时间排序等功能。
 * </p>
 */
public class ListSorter {

    /**
     * 按升序排序列表
     *
     * @param list 待排序的字符串列表
     * @return 升序排序后的新列表，原列表不变
     */
    public static List<String> sortAscending(List<String> list) {
        if (list == null) {
            return null;
        }
        List<String> result = new ArrayList<>(list);
        // Natural String order compares UTF-16 code units, so it is case-sensitive: "B" sorts
        // before "a".
        Collections.sort(result);
        return result;
    }

    /**
     * 按降序排序列表
     *
     * @param list 待排序的字符串列表
     * @return 降序排序后的新列表，原列表不变
     */
    public static List<String> sortDescending(List<String> list) {
        if (list == null) {
            return null;
        }
        List<String> result = new ArrayList<>(list);
        // reverseOrder flips the natural comparison, so [a, B, b] becomes [b, a, B].
        Collections.sort(result, Collections.reverseOrder());
        return result;
    }

    /**
     * 将列表内容倒转
     *
     * @param list 待倒转的字符串列表
     * @return 内容顺序倒转后的新列表，原列表不变
     */
    public static List<String> reverse(List<String> list) {
        if (list == null) {
            return null;
        }
        List<String> result = new ArrayList<>(list);
        // Reverses the current order without sorting: [c, a, b] becomes [b, a, c].
        Collections.reverse(result);
        return result;
    }

    /**
     * 按文件修改时间排序（最旧的在前）
     *
     * @param filePaths 文件路径列表
     * @return 按修改时间排序后的新列表
     */
    public static List<String> sortByModifyTimeReverse(List<String> filePaths) {
        if (filePaths == null) {
            return null;
        }
        List<String> result = new ArrayList<>(filePaths);

        // 使用比较器按文件修改时间排序
        Collections.sort(result, (path1, path2) -> {
            File file1 = new File(path1);
            File file2 = new File(path2);

            // 默认处理文件不存在的情况
            long time1 = file1.exists() ? file1.lastModified() : 0;
            long time2 = file2.exists() ? file2.lastModified() : 0;

            // Ascending times put the oldest first. Collections.sort is stable, so equal times
            // keep their input order, and each comparison reads the file system again.
            return Long.compare(time1, time2);
        });

        return result;
    }

}
