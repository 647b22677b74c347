/*
 * Declares a member-less marker annotation kept only in source, dropped at compile time.
 */
package com.garrebex.vlj_v_b1.nazori.view.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NazoriSearchType {

}
