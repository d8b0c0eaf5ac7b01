package obsatra.ringtones.upload;

import android.app.Activity;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Title and artist of an MP3 file from its ID3v2 or ID3v1 tag. Without a title, the file's name
 * less its extension stands in; without an artist, the empty string. Neither is ever null.
 */
public class SongMetadataReader {
	public String title = "";
	public String artist = "";

	public SongMetadataReader(Activity activity, String fileName) {
		try {
			RandomAccessFile in = new RandomAccessFile(fileName, "r");
			try {
				readId3v2(in);
				if (title.length() == 0 || artist.length() == 0)
					readId3v1(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// an unreadable file keeps what was found so far
		}
		if (title.length() == 0) {
			String name = new File(fileName).getName();
			int dot = name.lastIndexOf('.');
			title = dot > 0 ? name.substring(0, dot) : name;
		}
	}

	private void readId3v2(RandomAccessFile in) throws Exception {
		byte[] h = new byte[10];
		in.seek(0);
		if (in.read(h) < 10 || h[0] != 'I' || h[1] != 'D' || h[2] != '3')
			return;
		int version = h[3];
		byte[] tag = new byte[syncsafe(h, 6)];
		in.readFully(tag);
		int idLength = version == 2 ? 3 : 4;
		int headerLength = version == 2 ? 6 : 10;
		for (int pos = 0; pos + headerLength <= tag.length && tag[pos] != 0;) {
			String id = new String(tag, pos, idLength, "ISO-8859-1");
			int size = version == 2 ? ((tag[pos + 3] & 0xff) << 16) | ((tag[pos + 4] & 0xff) << 8) | (tag[pos + 5] & 0xff)
					: version == 4 ? syncsafe(tag, pos + 4) : ((tag[pos + 4] & 0xff) << 24) | ((tag[pos + 5] & 0xff) << 16)
							| ((tag[pos + 6] & 0xff) << 8) | (tag[pos + 7] & 0xff);
			int body = pos + headerLength;
			if (size <= 0 || body + size > tag.length)
				return;
			if (id.equals("TIT2") || id.equals("TT2"))
				title = text(tag, body, size);
			else if (id.equals("TPE1") || id.equals("TP1"))
				artist = text(tag, body, size);
			pos = body + size;
		}
	}

	private static int syncsafe(byte[] b, int at) {
		return ((b[at] & 0x7f) << 21) | ((b[at + 1] & 0x7f) << 14) | ((b[at + 2] & 0x7f) << 7) | (b[at + 3] & 0x7f);
	}

	/** A text frame's body: an encoding byte, then the text in that encoding. */
	private static String text(byte[] b, int at, int size) {
		String[] encodings = { "ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8" };
		int encoding = b[at] >= 0 && b[at] < 4 ? b[at] : 0;
		return untilNul(new String(b, at + 1, size - 1, Charset.forName(encodings[encoding])));
	}

	private static String untilNul(String s) {
		int end = s.indexOf('\0');
		return (end >= 0 ? s.substring(0, end) : s).trim();
	}

	private void readId3v1(RandomAccessFile in) throws Exception {
		if (in.length() < 128)
			return;
		byte[] tag = new byte[128];
		in.seek(in.length() - 128);
		in.readFully(tag);
		if (tag[0] != 'T' || tag[1] != 'A' || tag[2] != 'G')
			return;
		if (title.length() == 0)
			title = untilNul(new String(tag, 3, 30, "ISO-8859-1"));
		if (artist.length() == 0)
			artist = untilNul(new String(tag, 33, 30, "ISO-8859-1"));
	}
}
