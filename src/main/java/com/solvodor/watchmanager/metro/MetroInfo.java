/*
 * Describes one metro tile: its id, title, icon, fragment name, grid position and size type. The
 * type decides the spans the grid uses, and setType tells each registered listener only when the
 * type actually changes.
 */
package com.solvodor.watchmanager.metro;

import java.util.ArrayList;
import java.util.List;

public class MetroInfo {
	private MetroType type;
	private int metroId;
	public String title;
	private int icon;
	/**
	 * A value of -1 in column or row means unplaced; MetroProxy.addInfo then picks a position.
	 */
	public int column = -1;
	public int row = -1;
	int gap = 10;
	String fragment;
	public boolean isAdded = false;
	private List<TypeChangeListener> typeListeners = new ArrayList<TypeChangeListener>();

	private MetroInfo(int id, MetroType type) {
		this.metroId = id;
		this.type = type;
	}

	public MetroInfo(int id) {
		this(id, MetroType.MIDDLE);
	}

	public String getTitle() {
		return title;
	}

	public int getId() {
		return metroId;
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	/**
	 * An unknown code falls back to MIDDLE; for example setType(2) on a MIDDLE tile switches it to
	 * LARGE and calls each listener with MIDDLE and LARGE, while setType(7) changes nothing.
	 */
	public void setType(int code) {
		final MetroType newMetroType = MetroType.fromCode(code);
		if (type != newMetroType) {
			final MetroType oldMetroType = type;
			type = newMetroType;

			for (TypeChangeListener listener : typeListeners) {
				listener.onMetroTypeChange(oldMetroType, newMetroType);
			}
		}
	}

	public int getType() {
		return type.getCode();
	}

	final int getColumnSpan() {
		return type.columnSpan;
	}

	final int getRowSpan() {
		return type.rowSpan;
	}

	public void setIcons(int icon) {
		this.icon = icon;
	}

	public int getIcon() {
		return icon;
	}

	/**
	 * A listener already in the list, by equals, is not added a second time.
	 */
	final void addTypeListener(TypeChangeListener listener) {
		if (!typeListeners.contains(listener)) {
			synchronized (typeListeners) {
				typeListeners.add(listener);
			}
		}
	}

	interface TypeChangeListener {
		void onMetroTypeChange(MetroType oldType, MetroType newType);
	}

	enum MetroType {
		/**
		 * Spans are columns by rows: SMALL is 1 by 1, MIDDLE 2 by 2, LARGE 4 by 2.
		 */
		SMALL(0x00, 1, 1), MIDDLE(0x01, 2, 2), LARGE(0x02, 4, 2);
		private int code;
		private int columnSpan;
		private int rowSpan;

		private MetroType(int code, int columnSpan, int rowSpan) {
			this.code = code;
			this.columnSpan = columnSpan;
			this.rowSpan = rowSpan;
		}

		public final int getCode() {
			return code;
		}

		static MetroType fromCode(int code) {
			for (MetroType type : values()) {
				if (type.code == code) {
					return type;
				}
			}
			return MIDDLE;
		}
	}
}
