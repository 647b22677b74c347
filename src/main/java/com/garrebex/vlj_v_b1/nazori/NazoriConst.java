/*
 * Holds the shared constants of the nazori feature: string keys and folder names, progress states,
 * screen modes, a result code, search categories, types and statuses, caller origins, judging
 * lines and levels. Several groups reuse the same numbers, for example SEARCH_STATUS_CLEARED and
 * FROM_HIRAGANA are both 11, so a value has meaning only within its own group.
 */
package com.garrebex.vlj_v_b1.nazori;

public class NazoriConst {
  // パラメータ　initial
  public static final String INIT = "nazori_init";

  public static final String NAZORI_IMAGES = "nazori";
  public static final String IMAGES = "images";
  public static final String SOUNDS = "sounds";
  public static final String MOVIES = "movies";
  public static final String JSON = "json";
  public static final String IMAGE_HISTORY = "image_history";

  // 学習中の状態
  public static final int NO_CHALLENGE = 0; // 未挑戦
  public static final int CHALLENGING = 1; // 挑戦中
  public static final int ALL_CLEARED = 2; // 全部クリア済み

  // 学習画面
  public static final int MODE_YOMI = 1;
  public static final int MODE_LESSON = 2;

  // 学習選択画面戻る用
  public static final int RESULT_CODE_NAZORI = 3000;

  // 検索カテゴリ　検索タイプ
  public static final int SEARCH_CATEGORY_JI = 1;
  public static final int SEARCH_CATEGORY_SOUND = 2;

  public static final int SEARCH_TYPE_NAZORI_HIRAKATA = 1001;
  public static final int SEARCH_TYPE_NAZORI_KANJI = 1002;

  // 検索　進捗状況
  public static final int SEARCH_STATUS_ALL = 10;
  public static final int SEARCH_STATUS_CLEARED = 11;
  public static final int SEARCH_STATUS_PLAYING = 12;
  public static final int SEARCH_STATUS_NOT_PLAY = 13;

  // 呼び出し元
  public static final int FROM_HIRAGANA = 11; // ひらがなより
  public static final int FROM_KATAKANA = 12; // カタカナより
  public static final int FROM_KANJI = 21; // 漢字より

  public static final int FROM_TANGO_KANJI = 32; // 単語の漢字より
  public static final int FROM_TANGO_TANGO = 31; // 単語学習 単語より
  public static final int FROM_NAZORI = 51; // なぞり学習より


  // なぞり読み　認定ライン
  public static final int JUDGE1_THRESHOLD = 49;
  /**
   * JUDGE_PASS (70) is one above JUDGE2_THRESHOLD (69), so any integer score above the second line
   * also reaches the pass line.
   */
  public static final int JUDGE2_THRESHOLD = 69;
  public static final int JUDGE3_THRESHOLD = 84;
  public static final int JUDGE_PASS = 70;

  // レベル
  public static final int LEVEL1 = 1;
  public static final int LEVEL2 = 2;
  public static final int LEVEL3 = 3;

  /**
   * LEVEL_MAX is defined through LEVEL3 and follows any change to it; LEVEL_NO_CHANGE is 0,
   * outside the 1 to 3 level range, so it cannot be mistaken for a level.
   */
  public static final int LEVEL_MAX = LEVEL3; // レベルチェック最大
  public static final int LEVEL_NO_CHANGE = 0; // レベル変化なし

  public static final int LEVEL_SOUND_MAX = LEVEL1; // レベル音声再生最大
}
