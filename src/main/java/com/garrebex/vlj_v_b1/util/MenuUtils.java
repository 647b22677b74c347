/*
 * Tells whether a comma-separated id string holds any id that does not contain the substring
 * common.
 */
package com.garrebex.vlj_v_b1.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuUtils {
    /**
     * カンマ区切りのIDのうち、"common"を含まないものが1つでもあればtrueを返す.
     *
     * @return boolean
     */
    public static boolean containOtherHiraKan(String wordIDs) {
        String[] wordIDContent = wordIDs.split(",");
        List<String> listWordID = Arrays.asList(wordIDContent);
        // Matching is by substring, not equality. For example, "common_1,n5_2" leaves only "n5_2",
        // so the result is true. An empty input splits into one empty item, which also gives true.
        listWordID = removeLevelId(listWordID, "common");

        return listWordID.size() != 0;
    }

    public static List<String> removeLevelId(List<String> wordIDs, String levelId) {
        List<String> filterList = new ArrayList<>();
        for (String item : wordIDs) {
            if (!item.contains(levelId)) {
                filterList.add(item);
            }
        }
        return filterList;
    }
}
