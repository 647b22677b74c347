/*
 * Word search presenter: it builds a LIKE-style pattern from the typed word, runs it through the
 * base search and passes the word list to the view.
 */
package com.garrebex.vlj_v_b1.nazori.presenter;

import java.util.ArrayList;

public class NazoriSearchWordPresenter extends NazoriSearchPresenter {

    public ArrayList<String> searchList;

    @Override
    public void init() {
        // 全件検索実行
        ((WordSearchProcess.SearchYomi)searchBean).searchWord = "%!!!%";
        ((WordSearchProcess.SearchYomi)searchBean).searchStatus = 10;
        search();
    }

    public void setSearchInfo(int searchType, int searchCategory) {
        searchBean = new WordSearchProcess.SearchYomi(searchType, searchCategory);
    }

    public void searchWord(String word) {
        ((WordSearchProcess.SearchYomi)searchBean).isEscape = (word.contains("%") || word.contains("_"));
        word = word.replace("%", "$%");
        ((WordSearchProcess.SearchYomi)searchBean).searchWord = "%!!!" + word.replace("_", "$_") + "%";
        search();
    }




    /**
     * 検索した結果が渡される
     *
     * @param result 検索したワード
     */
    @Override
    public void searchResult(Object result) {
        // A null result becomes an empty list, so the view never gets null.
        searchList = (ArrayList<String>) (result != null ? result : new ArrayList<String>());
        mvpView.result(searchList);
    }

}
