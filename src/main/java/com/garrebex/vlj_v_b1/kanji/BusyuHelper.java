/*
 * Reads every row of the busyu table in ascending kakusu order and turns the cursor into Busyu
 * objects, using extra values from the R.xml.busyu resource. The query and the cursor are static
 * state held in HiraKanHelper.
 */
package com.garrebex.vlj_v_b1.kanji;

import android.content.Context;
import android.os.Bundle;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanHelper;
import com.garrebex.vlj_v_b1.hirakan_common.ResourcesAdditions;

import java.io.Serializable;
import java.util.ArrayList;

public class BusyuHelper extends HiraKanHelper {

	public final static String TABLE_NAME = "busyu";

	public static class Busyu implements Serializable {
		public long id;
		public String busyu_kanji = "";
		public int kakusu = 0;
		public int sort = 0;
		public boolean isBusyu = true;
	}

	public static ArrayList<Busyu> getAllBusyu(Context context){
		// Sets the static context before query runs, since the helper reads it from there.
		HiraKanHelper.context = context;
		Bundle dimens;
		try {
			dimens = ResourcesAdditions.getResourcesExtras(HiraKanHelper.context.getResources(), R.xml.busyu);
			query(TABLE_NAME, null, null, null, null, null, "kakusu asc");
			// A null cursor after the query yields an empty list instead of an exception.
			return cursor==null?new ArrayList<Busyu>():getColumnInfo(cursor, 3, dimens);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			cursorClose();
		}
		// Reached only when an exception was thrown. The finally block has already closed the
		// cursor, and the caller gets an empty list instead of null.
		return new ArrayList<Busyu>();
	}

}
