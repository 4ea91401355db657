/*
 * Background thread that uses a saved marker to decide whether an update check is due, waits until
 * the profile is in manual mode, runs the check and records it.
 */
package unnamed;

import javax.swing.SwingUtilities;

public final class UpdateThread extends Thread {
   private Profile profile;

   public UpdateThread(Profile profile) {
      super("");
      this.profile = profile;
   }

   @Override
   public final void run() {
      UpdateMarkerFile marker;
      (marker = new UpdateMarkerFile()).cleanupUpdate();
      long now = System.currentTimeMillis();
      // A stored time later than now is reset to 0, which makes the check due at once.
      if (marker.updateTime > now) {
         marker.updateTime = 0L;
      }

      // check weekly or every 30 days
      long interval = Config2.instance.updateFrequency == 0 ? 604800000L : 2592000000L;
      if (marker.updateTime + interval < now) {
         UpdateChecker checker = new UpdateChecker(this.profile);

         // Sleeps at least once for 10 minutes (600000 ms), then keeps sleeping in 10-minute steps
         // until profile.manualMode is true; interrupts are ignored.
         do {
            try {
               sleep(600000L);
            } catch (Exception e) {
            }
         } while(!this.profile.manualMode);

         try {
            // The dialog is scheduled only when both checks return true. The marker is updated
            // either way, with the time taken before the wait, but an exception skips that update.
            if (checker.check(marker.updateCount) && checker.check(-1L)) {
               SwingUtilities.invokeLater(new ReloadTask());
            }

            ++marker.updateCount;
            marker.updateTime = now;
            marker.saveUpdateMarker();
         } catch (Exception e) {
         }
      }

   }

   @Override
   public final String toString() {
      return null;
   }
}
