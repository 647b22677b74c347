/*
 * Status filter choices for tracing search results.
 */
package com.garrebex.vlj_v_b1.nazori.model;

public enum SearchStatus {
	TYPE_ALL, TYPE_100, TYPE_HATENA, TYPE_0;
}
