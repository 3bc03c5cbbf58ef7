/*
 * Builds tile descriptions from two XML resources and holds them in one static list.
 * initSupportInfos fills that list from support_metro. getFirstLoadInfos then reads first_load
 * and, for each entry, returns the matching object from the list with its type set, so it must run
 * after initSupportInfos. The returned tiles are the same objects held in the list, so a type set
 * here is also seen through getInfo and MetroOperator.fromCursor.
 */
package com.solvodor.watchmanager.metro;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.solvodor.watchmanager.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class MetroInfoParser {
	private static final List<MetroInfo> infos = new ArrayList<MetroInfo>();

	public static List<MetroInfo> initSupportInfos(Context context)
			throws Exception {
		// Cleared first so that parsing again on a later attach does not append duplicates.
		infos.clear();

		MetroInfo info = null;
		Resources res = context.getResources();
		XmlResourceParser parser = res.getXml(R.xml.support_metro);
		int event = parser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("info".equals(parser.getName())) {
					int count = parser.getAttributeCount();
					int id = 0;
					int iconId = 0;
					String title = null;
					String fragment = null;

					for (int i = 0; i < count; i++) {
						String attr = parser.getAttributeName(i);
						if ("id".equals(attr)) {
							// An id may be a resource reference or a plain integer: the resource
							// value is tried first, where 0 means it was not one, and then the
							// integer value is read.
							id = parser.getAttributeResourceValue(i, 0);
							if (id == 0) {
								id = parser.getAttributeIntValue(i, 0);
							}
						} else if ("title".equals(attr)) {
							int titleId = parser.getAttributeResourceValue(i,
									0);
							title = (titleId != 0) ? context
									.getString(titleId) : parser
									.getAttributeValue(i);
						} else if ("icon".equals(attr)) {
							iconId = parser.getAttributeResourceValue(i, 0);
						} else if ("fragment".equals(attr)) {
							fragment = parser.getAttributeValue(i);
						}
					}

					// An element without a nonzero id leaves info null, so its end tag adds
					// nothing.
					if (id != 0) {
						info = new MetroInfo(id);
						info.title = title;
						info.setIcons(iconId);
						info.fragment = fragment;
					} else {
						info = null;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("info".equals(parser.getName())) {
					if (info != null) {
						infos.add(info);
					}
				}
				break;
			}
			event = parser.next();
		}
		parser.close();
		return infos;
	}

	public static List<MetroInfo> getSupportInfos() {
		return infos;
	}

	public static List<MetroInfo> getFirstLoadInfos(Context context)
			throws Exception {
		List<MetroInfo> array = null;
		MetroInfo info = null;
		if (infos != null) {
			array = new ArrayList<MetroInfo>();
			Resources res = context.getResources();
			XmlResourceParser parser = res.getXml(R.xml.first_load);
			int event = parser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if ("info".equals(parser.getName())) {
						info = parseInfo(parser);
					}
					break;
				case XmlPullParser.END_TAG:
					if ("info".equals(parser.getName())) {
						if (info != null) {
							array.add(info);
						}
					}
					break;
				}
				event = parser.next();
			}
			parser.close();
		}
		return array;
	}

	/**
	 * A missing type attribute stays 0, which maps to SMALL, and an id not in the supported list
	 * gives null, so the entry is skipped. Listing one id twice yields the same object twice, and
	 * MetroProxy.addInfo then throws on the second.
	 */
	private static MetroInfo parseInfo(XmlResourceParser parser) {
		MetroInfo info = null;
		int count = parser.getAttributeCount();
		int type = 0;
		int metroId = 0;

		for (int i = 0; i < count; i++) {
			String attr = parser.getAttributeName(i);
			if ("id".equals(attr)) {
				metroId = parser.getAttributeResourceValue(i, 0);
				if (metroId == 0) {
					metroId = parser.getAttributeIntValue(i, 0);
				}
			} else if ("type".equals(attr)) {
				type = parser.getAttributeIntValue(i, 0);
			}
		}

		if (metroId != 0) {
			for (MetroInfo _info : infos) {
				if (_info.getId() == metroId) {
					info = _info;
					info.setType(type);
					break;
				}
			}
		}

		return info;
	}

	/**
	 * Linear search by id through the supported list; returns null when no tile matches.
	 */
	public static MetroInfo getInfo(int metroId) {
		MetroInfo info = null;
		for (MetroInfo _info : infos) {
			if (_info.getId() == metroId) {
				info = _info;
				break;
			}
		}
		return info;
	}
}
