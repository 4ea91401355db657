/*
 * Orders list entries by the natural ordering of their File fields; equals counts only this same
 * comparator instance as equal.
 */
package unnamed;

import java.util.Comparator;

final class FileEntryComparator implements Comparator
{

	@Override
	public final boolean equals(Object a_object)
	{
		return a_object == this;
	}


	/**
	 * <p>Compares two list entries by their files.</p>
	 */
	@Override
	public final int compare(Object a_object1, Object a_object2)
	{
		FileListEntry entry1 = (FileListEntry)a_object1;
		FileListEntry entry2 = (FileListEntry)a_object2;
		return entry1.file.compareTo(entry2.file);
	}

}
