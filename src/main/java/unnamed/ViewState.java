/*
 * Holds window geometry and forward-cache settings; apply pushes them into the shared Config2
 * profile list. apply selects the profile given by name when it differs from the current selection
 * and exists. It then puts selectedFile first in that profile's directories, adding it in front if
 * it is missing.
 */
package unnamed;

import java.io.File;

/**
 * GUI-Zustandsinformationen.
 */
public final class ViewState
{
  /**
   * Ausgabe-Name.
   */
  public String name = null;

  /**
   * Archiv-Verzeichnis.
   */
  public File selectedFile = null;
  
  /**
   * Fallback-Verzeichnis.
   */
  public File fallbackFile = null;

  /**
   * Surf-Set.
   */
  Profile surf;

  /**
   * Forward-Cache verwenden?
   */
  public boolean enabled = true;
  
  /**
   * Debugging-Marke.
   */
  public boolean verbose = false;
  
  /**
   * Konfigurations-Quelle.
   */
  public Arguments source;
  
  /**
   * Fenster-Koordinaten.
   */
  public FrameRect bounds = new FrameRect(10, 10, 560, 720);
  
  /**
   * Trenner-Position.
   */
  public int splitWidth = 295;
  
  /**
   * Default-Konfiguration.
   */
  protected static final Config2 app = Config2.instance; 
  
  /**
   * Konstruktor.
   */
  public ViewState()
  {
  }
  
  /**
   * Aktualisieren.
   */
  final void apply()
  {
    // Starts from the current selection, which must be non-null because its name is read next.
    surf = (Profile)app.output.getSelectedItem();
    int idx;
    if (name != null && !name.equals(surf.name))
    {
      if ((idx = app.output.indexOfName(name)) >= 0)
      {
        surf = app.output.getProfile(idx);
        app.output.setSelectedItem(surf);
      }
    }
    if (selectedFile != null)
    {
      int len = surf.directories.length;
      int lc = len;
      while (lc-- > 0)
        if (selectedFile.equals(surf.directories[lc]))
        {
          // A match found further back swaps places with the current first directory.
          if (lc != 0)
          {
            surf.directories[lc] = surf.directories[0]; 
            surf.directories[0] = selectedFile;
          }
          // MIN_VALUE marks a match, since after a full loop without a match lc ends at -1.
          lc = Integer.MIN_VALUE;
          break;
        }
      if (lc != Integer.MIN_VALUE)
      {
        // Not found: a new array one longer holds selectedFile first, then the old entries.
        File[] list = new File[len+1];
        list[0] = selectedFile;
        System.arraycopy(surf.directories, 0, list, 1, len);
        surf.directories = list;
      }
    }
    // Caching cannot stay disabled when there is no fallback directory.
    if (enabled == false && fallbackFile == null)
      enabled = true;
  }
  
}
