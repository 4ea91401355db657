/*
 * Tracks an update count and the date of the last update in MM3-WebAssistant.update, in the config
 * directory under the cache location.
 */
package unnamed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class UpdateMarkerFile extends ConfigFile {
	private final static File configDir = new File(Config2.instance.cacheFile, "config/");
	public int updateCount;
	public long updateTime;
	private static SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);

	public final void cleanupUpdate() {
		File dir;
		// When check on the config directory returns -1 and the copy in update/ passes check
		// (result 0 or more), the marker is rewritten in the config directory from the current
		// fields, then the files of update/ and the directory itself are deleted.
		if (check(configDir, "MM3-WebAssistant.update", "MM3-WebAssistant Update ", 2, null) == -1) {
			dir = new File(configDir, "update/");
			if (check(dir, "MM3-WebAssistant.update", "MM3-WebAssistant Update ", 2, null) >= 0) {
				saveUpdateMarker();
				File[] files;
				int i = (files = dir.listFiles()).length;
				while (i-- > 0) {
					files[i].delete();
				}

				dir.delete();
			}
		}
	}

	public final void saveUpdateMarker() {
		save(configDir, "MM3-WebAssistant.update", "MM3-WebAssistant Update ", 2, null);
	}

	@Override
	public final void load(final Arguments args, final Object object) {
		// Version 1 files hold the time in milliseconds and version 2 holds a yyyy.MM.dd date. A
		// missing or unparsable date leaves updateTime unchanged, and the count defaults to 1.
		if (version < 2) {
			updateTime = args.getLong("update", 0L);
		} else {
			try {
				updateTime = updateDateFormat.parse(args.getString("update", null)).getTime();
			} catch (Exception ex) {
				//ignore
			}
		}
		updateCount = args.getInt("count", 1);
	}

	@Override
	protected final void write(final StringBuilder out, final Object object) {
		out.append("count=").append(updateCount).append("\r\n");
		// Only the day is saved, so after a reload updateTime is midnight of that day in the
		// default time zone.
		if (updateTime != 0L) {
			out.append("update=").append(updateDateFormat.format(new Date(updateTime))).append("\r\n");
		}
	}
}
