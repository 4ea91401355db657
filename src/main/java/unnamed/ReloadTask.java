/*
 * Starts the update check of a dialog shown by the main frame.
 */
package unnamed;

final class ReloadTask implements Runnable {
   @Override
   public final void run() {
      ((UpdateCheckPanel)((MainFrame)Logger.instance).showDialog(20)).startCheck();
   }
}
