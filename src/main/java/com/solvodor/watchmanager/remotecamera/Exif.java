/*
 * Finds the JPEG's Exif segment by walking its segments from the start, then scans the first
 * directory of the TIFF data inside it for the orientation tag and turns the tag's value into
 * degrees. Every path that finds no such segment, tag or known value ends in 0.
 */
package com.solvodor.watchmanager.remotecamera;

/**
 * Reads the orientation a JPEG's Exif block records.
 */
public class Exif {
	private static final int TAG_ORIENTATION = 0x0112;

	/** The degrees (0, 90, 180 or 270) the picture must turn to stand upright; 0 when it says none. */
	public static int getOrientation(byte[] jpeg) {
		if (jpeg == null || jpeg.length < 4 || (jpeg[0] & 0xff) != 0xff
				|| (jpeg[1] & 0xff) != 0xd8)
			return 0;
		// Segments start after the two-byte start marker; each is 0xff, a marker byte, then a
		// big-endian length that counts itself but not those two bytes, so the next one lies 2 +
		// length further on.
		int offset = 2;
		while (offset + 4 <= jpeg.length && (jpeg[offset] & 0xff) == 0xff) {
			int marker = jpeg[offset + 1] & 0xff;
			int length = unsigned(jpeg, offset + 2, 2, false);
			if (marker == 0xda || length < 2)
				break;
			// The TIFF data starts 10 bytes in: two marker bytes, two length bytes, the four
			// "Exif" bytes and two more; the segment's end bounds every read after that.
			if (marker == 0xe1 && length >= 8
					&& unsigned(jpeg, offset + 4, 4, false) == 0x45786966 // "Exif"
					&& offset + 2 + length <= jpeg.length)
				return fromTiff(jpeg, offset + 10, offset + 2 + length);
			offset += 2 + length;
		}
		return 0;
	}

	private static int fromTiff(byte[] b, int tiff, int end) {
		if (tiff + 8 > end)
			return 0;
		boolean little = b[tiff] == 'I' && b[tiff + 1] == 'I';
		// The directory offset counts from the start of the TIFF data, not from the start of the
		// JPEG.
		int ifd = tiff + unsigned(b, tiff + 4, 4, little);
		if (ifd < tiff || ifd + 2 > end)
			return 0;
		int count = unsigned(b, ifd, 2, little);
		for (int i = 0; i < count; i++) {
			// Entries are 12 bytes each after the 2-byte count, and the orientation value sits 8
			// bytes into its entry.
			int entry = ifd + 2 + 12 * i;
			if (entry + 12 > end)
				break;
			if (unsigned(b, entry, 2, little) == TAG_ORIENTATION) {
				switch (unsigned(b, entry + 8, 2, little)) {
				case 3:
					return 180;
				case 6:
					return 90;
				case 8:
					return 270;
				default:
					return 0;
				}
			}
		}
		return 0;
	}

	private static int unsigned(byte[] b, int offset, int size, boolean little) {
		int value = 0;
		for (int i = 0; i < size; i++)
			value = value << 8 | (b[little ? offset + size - 1 - i : offset + i] & 0xff);
		return value;
	}
}
