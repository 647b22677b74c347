/*
 * A plain mutable record of one history entry: its id, the word it belongs to, level, score and
 * creation time.
 */
package com.garrebex.vlj_v_b1.nazori.model;

public class HistoryBean {
    // 履歴 ID
    public long id;

    // ワードID
    public long wordId;

    // 難易度
    public int level;

    // スコア
    public int score;

    // 履歴作成日時
    public long created;

    /**
     * Sets level 1, score 0 and created 0; id and wordId keep Java's default of 0.
     */
    public HistoryBean() {
        level = 1;
        score = 0;
        created = 0;
    }

}
