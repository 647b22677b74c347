/*
 * Serializable row holder for the word table; type, lessonId and wordId default to zero, and
 * nazoriSingleIds holds several ids in one String.
 */
package com.garrebex.vlj_v_b1.nazori.model.table;

import java.io.Serializable;

public class NazoriWordTable implements Serializable {
    public long id;
    public String nazoriWord;
    public String soundFileName;
    public String nazoriSingleIds;
    public int type = 0;
    public long groupId;
    public String levelId;
    public String classId;
    public int lessonId = 0;
    public long wordId = 0L;
//  検索用
    public String searchWord;

}
