/*
 * Pulls out the text between a start marker and an end marker, either the first such span or every
 * non-overlapping span in turn. Both methods search with indexOf and return empty results, not
 * null, on null input or missing markers.
 */
package com.lordalin.app.tool;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串提取工具类
 * 提供了从字符串中提取特定标记之间内容的功能
 */
public class StringExtractor {
    private static final String TAG = "StringExtractor";

    /**
     * 提取两个标记之间的字符串（不包含标记本身）
     * 
     * @param source 源字符串
     * @param start 开始标记
     * @param end 结束标记
     * @return 提取出的字符串，若未找到则返回空字符串
     */
    public static String extract(String source, String start, String end) {
        if (source == null || start == null || end == null) {
            Log.w(TAG, "输入参数存在null值");
            return "";
        }

        // The first start marker wins, and the end marker is searched for only after it.
        int startIdx = source.indexOf(start);
        if (startIdx == -1) {
            Log.d(TAG, "未找到起始标记: " + start);
            return "";
        }

        int startPos = startIdx + start.length();
        int endIdx = source.indexOf(end, startPos);
        if (endIdx == -1) {
            Log.d(TAG, "未找到结束标记: " + end);
            return "";
        }

        // For "a[x]b[y]" with "[" and "]" this gives "x"; "[]" gives "", the same as a failed
        // search.
        return source.substring(startPos, endIdx);
    }

    /**
     * 提取所有符合条件的字符串片段（匹配所有开始-结束标记对）
     * 
     * @param source 源字符串
     * @param start 开始标记
     * @param end 结束标记
     * @return 提取出的字符串列表
     */
    public static List<String> extractAll(String source, String start, String end) {
        List<String> results = new ArrayList<>();
        
        if (source == null || start == null || end == null) {
            Log.w(TAG, "输入参数存在null值");
            return results;
        }

        int startFrom = 0;
        while (startFrom < source.length()) {
            int startIdx = source.indexOf(start, startFrom);
            if (startIdx == -1) break;
            
            int startPos = startIdx + start.length();
            int endIdx = source.indexOf(end, startPos);
            // An unclosed final start marker ends the loop, keeping the spans already found.
            if (endIdx == -1) break;
            
            results.add(source.substring(startPos, endIdx));
            // The search resumes after the end marker, so "a[x]b[y]" yields [x, y] and spans never
            // overlap.
            startFrom = endIdx + end.length();
        }

        return results;
    }
}
