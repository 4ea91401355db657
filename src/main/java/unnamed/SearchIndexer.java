/*
 * Runs one indexing pass on its own thread over the directory in the frame's settings. Each domain
 * subfolder, and each URL folder inside it, goes to the frame's indexPath, which counts into
 * frame.fileCount. After a domain that yielded files, a record of its name, count and start
 * position in url.db is appended to domain.db, and that record's offset goes to domain.index.
 * Counts, sizes and progress live on the shared frame. Once the files are opened, both normal
 * completion and caught errors reach the quiet closing at the end.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The actual indexing thread.
 */
final class SearchIndexer extends Thread {
	SearchIndexer(Indexer frame) {
		this.frame = frame;
	}

	/**
	 * The worker thread main loop.
	 */
	public final void run() {
		// Declared outside the try so the cleanup after the catch blocks can reach whichever files
		// were opened; null means not opened.
		IndexFile urlDb = null, domainIndex = null, domainDb = null;
		ProgressUpdater pu = null;
		try {
			frame.results.clear();
			frame.clearResults();
			// Returning inside the try skips the cleanup after it, so the progress reset and
			// setBusy call are repeated here.
			if (frame.settings.directory==null
			 || !frame.settings.directory.isDirectory()) {
				frame.log(3, new StringBuilder(100)
					.append(Messages.get(336))
					.append(frame.settings.directory).append('\n')
					.toString()
				);
				frame.progressBar.setValue(0);
				frame.setBusy(true);
				return;
			}
			frame.indexDir = new File(
				frame.settings.directory,
				"mm3tools/www.de/WebAssistant/search/");
			frame.indexDir.mkdirs();
			// This failure also returns before any index file is opened, so nothing needs closing.
			if (!frame.prepareDirectory()) {
				frame.clearLog();
				frame.log(3, new StringBuilder(50)
					.append(Messages.get(342)).append('\n')
					.append(frame.indexDir).append('\n')
					.toString()
				);
				frame.setBusy(true);
				return;
			}
			frame.urlDb = urlDb = Indexer.openIndex(frame.indexDir, "url.db");
			domainIndex = Indexer.openIndex(frame.indexDir, "domain.index");
			domainDb = Indexer.openIndex(frame.indexDir, "domain.db");
			frame.clearLog();
			frame.log(2, new StringBuilder(50)
				.append(Messages.get(341))
				.append(frame.settings.directory).append('\n')
				.toString()
			);
			String[]		  domains = frame.settings.directory.list();
			int 			  flags, domainCount = domains.length;
			Comparator		  domainComp;
			PathJoiner		joiner;
			File			  domainDir, dbDir;

			// Order 0 picks the ascending comparator and sort key; any other value picks the
			// descending pair, which also sorts the URL folders below.
			if (frame.sortModel.order==0) {
				domainComp = frame.ascComparator;
				frame.sortKey = frame.ascSortKey;
			} else {
				domainComp = frame.descComparator;
				frame.sortKey = frame.descSortKey;
			}
			Arrays.sort(domains, domainComp);
			frame.indexedSize = frame.skippedSize = 0;
			frame.indexedCount = frame.skippedCount = 0;
			joiner = new PathJoiner();
			frame.progressBar.setMinimum(0);
			// One step per listed name, including names that are skipped as non-directories.
			frame.progressBar.setMaximum(domainCount);
			frame.progressBar.setString("");
			(pu = new ProgressUpdater(frame.progressBar)).start();
			//	Domains and their entries are walked from the end of the sorted lists.
			int i = domainCount;
			// With 3 domains, i runs 2, 1, 0 and progress becomes 1, 2, 3.
			while (i-- > 0) {
				String domain = domains[i];
				domainDir = new File(frame.settings.directory, domain);
				if (!domainDir.isDirectory()) continue;
				domain = domain.toLowerCase();
				frame.log(1, new StringBuilder(50)
					.append(i).append("   ").append(domain).append('\n')
					.toString());
				// Only in the mm3tools folder is the joined URL compared with the fixed site URL
				// for indexPath's first argument.
				flags = "mm3tools".equals(domain) ? 1 : 0;
				frame.fileCount = 0;
				// fileCount restarts per domain, and domainPos marks where this domain's entries
				// begin in url.db, before indexPath adds any.
				long domainPos = frame.urlDb.file.getFilePointer();
				String[] urls = domainDir.list();
				Arrays.sort(urls, domainComp);
				int urlIndex = urls.length;
				while (urlIndex-- > 0) {
					String url = urls[urlIndex];
					dbDir = new File(domainDir, url);
					if (dbDir.isDirectory()) {
						url = joiner.join(domain, url.toLowerCase());
						frame.indexPath(
							(flags & 1)==1 && "http://www.mm3tools.de".equals(url),
							url, "/", dbDir);
					}
				}
				// Domains with no files get no record in domain.db or domain.index.
				if (frame.fileCount>0) {
					// The offset is taken before the record is written, so it points at the
					// record's start.
					domainIndex.writeLong(domainDb.file.getFilePointer());
					domainDb.writeString(domain);
					domainDb.writeLong(frame.fileCount);
					domainDb.writeLong(domainPos);
					frame.indexedCount += frame.fileCount; 
				}
				frame.progressBar.setValue(domainCount-i);
			}
			// The total of all domains is appended after every entry.
			frame.urlDb.writeLong(frame.indexedCount);
			frame.urlDb.file.close();
			domainDb.file.close();
			domainIndex.file.close();
			frame.finishIndex();
			// meta.txt is written only when at least one file was indexed.
			if (frame.indexedCount>0)
				new MetaFileWriter().write(
					frame.indexDir,
					"meta.txt",
					"MM3-WebAssistant MetaDB ", 1,
					frame.reportTexts.metaData);
			// domainCount is reused to hold the results size for the last summary line.
			domainCount = frame.results.size();
			frame.results.clear();
			frame.setPaused(true);
			frame.log(1, new StringBuilder(400)
				.append("\n\n")
				.append(Messages.get(340)).append(
					Indexer.formatCount(frame.indexedCount))
				.append(Indexer.formatSize(frame.indexedSize))
				.append('\n')
				.append(Messages.get(339)).append(
					Indexer.formatCount(frame.skippedCount))
				.append(Indexer.formatSize(frame.skippedSize))
				.append('\n')
				.append(Messages.get(338)).append(
					Indexer.formatCount(domainCount))
				.append('\n')
				.toString()
			);
			frame.setPaused(false);
			pu.stopped = true;
			System.currentTimeMillis();
			frame.progressBar.setString("");
		} catch (OutOfMemoryError e) {
			frame.log(3, Messages.get(337));
		} catch (Throwable t) {
			LittleEndianWriter.logError("Error", t);
			frame.logError("Error", t);
		}
		// On the normal path the files are already closed, so these calls close them again and
		// ignore any exception.
		if (pu != null) pu.stopped = true;
		closeQuietly(urlDb);
		closeQuietly(domainIndex);
		closeQuietly(domainDb);
		frame.progressBar.setValue(0);
		frame.setBusy(true);
	}

	/**
	 * Failures are swallowed so each remaining file still gets its close attempt.
	 */
	private static void closeQuietly(IndexFile f) {
		if (f == null) return;
		try {
			f.file.close();
		} catch (Exception e) {
		}
	}

	private Indexer		frame;
}
//	class SearchIndexer
