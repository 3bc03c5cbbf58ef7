/*
 * Byte widths of each Java primitive type, matching the language sizes, plus a one-byte Type
 * entry.
 */
package com.solvodor.iwds.utils.serializable;

final class UtilsConstants {
	
	public class SizeOf {
		/** 占用字节数 */
		public static final int Type = 1;
		public static final int Byte = 1;
		public static final int Short = 2;
		public static final int Int = 4;
		public static final int Long = 8;
		public static final int Float = 4;
		public static final int Double = 8;
		public static final int Char = 2;
		public static final int Boolean = 1;
	}
}
