/*
 * Loads and saves lists of AdvertisingRule filters as files named after a report with the suffix
 * ".filter", kept in a directory under the report directory. It uses the inherited ConfigFile
 * helpers together with a tag prefix built in the constructor. On writing, each rule becomes a
 * "url" entry holding its pattern, and on loading each "url" entry becomes a rule again. Saving
 * reads the previous file content first and passes both the old and the new bytes to archive.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

/**
 * Verwaltung der Filterdaten.
 */
public final class FilterSet extends ConfigFile implements Archivable
{
  /**
   * Archiv-Verzeichnis.
   */
  private File directory;
  
  /**
   * Archiv-Tag.
   */
  private String tagPrefix;
  
  /**
   * Konstruktor.
   */
  public FilterSet(String dirName, String tagName)
  {
    // For the tag name "X" the prefix becomes "MM3-WebAssistant Filter-X ".
    directory = new File(Config2.instance.reportDir, dirName);
    StringBuilder b = new StringBuilder(40);
    b.append("MM3-WebAssistant Filter-");
    b.append(tagName).append(' ');
    tagPrefix = b.toString();
  }
  
  /**
   * Filterdaten laden.
   * @param  reportName Name der Daten.
   * @return Filterliste. 
   */
  public final List loadFilters(String reportName)
  {
    List f = new ArrayList();
    check(directory, reportName + ".filter", tagPrefix, 1, f);
    return f;
  }
  
  /**
   * Filterdaten sichern.
   * @param reportName Name der Daten.
   * @param filters    Filterliste.
   */
  public final void saveFilters(String reportName, List filters)
  {
    StringBuilder bld = new StringBuilder(20);
    bld.append(reportName).append(".filter");
    String name = bld.toString();
    // The old content is read before saveFile replaces it, so archive receives both versions.
    byte[] h = readFile(directory, name);
    byte[] n = saveFile(directory, name, tagPrefix, 1, filters);
    archive(directory, reportName, n, h);
  }

  /**
   * @see Archivable#readFrom(Arguments, Object)
   */
  @Override
  public final void load(Arguments args, Object obj)
  {
    // A null target list skips loading; args must be an XmlSource, or the cast fails.
    List fltLst = (List)obj;
    if (fltLst != null)
    {
      List list = ((XmlSource)args).getList("url");
      if (list != null)
      {
        Iterator i = list.iterator();
        while (i.hasNext())
          fltLst.add(new AdvertisingRule((String)i.next()));
      }
    }
  }
  
  /**
   * @see Archivable#writeTo(StringBuilder, Object)
   */
  @Override
  protected final void write(StringBuilder out, Object obj)
  {
    List fltLst = (List)obj;
    if (fltLst != null)
    {
      fltLst.forEach((Consumer<AdvertisingRule>) rule -> write(out, "url", rule.getPattern()));
    }
  }
}
