package melnevex.lib;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a TrueType/OpenType font file's full name from its "name" table; returns null for a file
 * that is not such a font or has no readable name.
 */
public class FontNameResolver {

	private static final int NAME_ID_FULL_NAME = 4;

	public String resolveName(String fontPath) {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(fontPath, "r");
			int version = file.readInt();
			// TrueType 1.0 and OpenType (CFF) fonts; collections and other files are skipped.
			if (version != 0x00010000 && version != 0x4F54544F) {
				return null;
			}
			int numTables = file.readUnsignedShort();
			file.skipBytes(6);
			for (int i = 0; i < numTables; i++) {
				int tag = file.readInt();
				file.skipBytes(4);
				long offset = file.readInt() & 0xFFFFFFFFL;
				file.skipBytes(4);
				if (tag == 0x6E616D65) {
					return readFullName(file, offset);
				}
			}
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private String readFullName(RandomAccessFile file, long tableOffset) throws IOException {
		file.seek(tableOffset);
		file.skipBytes(2);
		int count = file.readUnsignedShort();
		int stringOffset = file.readUnsignedShort();
		for (int i = 0; i < count; i++) {
			int platformId = file.readUnsignedShort();
			file.skipBytes(4);
			int nameId = file.readUnsignedShort();
			int length = file.readUnsignedShort();
			int offset = file.readUnsignedShort();
			if (nameId != NAME_ID_FULL_NAME || length == 0) {
				continue;
			}
			long next = file.getFilePointer();
			byte[] bytes = new byte[length];
			file.seek(tableOffset + stringOffset + offset);
			file.readFully(bytes);
			file.seek(next);
			// Windows (3) and Unicode (0) names are UTF-16BE; Macintosh (1) names are single-byte.
			String name = (platformId == 1) ? new String(bytes, "ISO-8859-1") : new String(bytes, "UTF-16BE");
			if (name.trim().length() > 0) {
				return name.trim();
			}
		}
		return null;
	}
}
