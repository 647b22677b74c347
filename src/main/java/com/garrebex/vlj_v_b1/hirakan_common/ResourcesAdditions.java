package com.garrebex.vlj_v_b1.hirakan_common;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads an R.xml file of {@code <extras><extra android:name="column" android:value="String|long|int"/>...</extras>}
 * into a Bundle of column name to type name, as HiraKanHelper.getColumnInfo takes it.
 */
public class ResourcesAdditions {

	public static Bundle getResourcesExtras(Resources res, int xmlId) {
		Bundle bundle = new Bundle();
		XmlResourceParser parser = res.getXml(xmlId);
		try {
			while (parser.next() != XmlPullParser.START_TAG) {
			}
			res.parseBundleExtras(parser, bundle);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			parser.close();
		}
		return bundle;
	}
}
