/*
 * Keeps Profile objects in an ArrayList sorted by lower-cased name and serves them to a Swing
 * combo box, with the selection tracked as an index. addProfile gives each new profile a name that
 * matches no existing name even when case is ignored, inserts it at its sorted position by binary
 * search, shifts selectedIndex when needed and fires the add event. removeProfile and
 * clearProfiles adjust the index and fire removal events in the same way.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.ComboBoxModel;

public final class ProfileListModel extends ListModelBase implements ComboBoxModel {
   public ArrayList profiles;
   public int selectedIndex;

   public ProfileListModel() {
      this.profiles = new ArrayList();
   }

   public final Profile addProfile(Profile template, String name) {
      String profileName = this.uniqueName(name);
      Profile profile;
      if (template != null) {
         (profile = (Profile)template.clone()).name = profileName;
      } else {
         profile = new Profile(profileName);
      }

      Profile added = profile;
      ProfileListModel model = this;
      String key = added.toString().toLowerCase();
      int low = 0;
      int high = model.getSize() - 1;

      // binary search for the sorted insertion point
      while(low <= high) {
         // The loop ends because of uniqueName: no stored name equals key when case is ignored, so
         // comparison is never 0 and each pass moves low or high.
         int middle = low + high >> 1;
         int comparison;
         if ((comparison = model.profiles.get(middle).toString().toLowerCase().compareTo(key)) < 0) {
            low = middle + 1;
            continue;
         }

         if (comparison > 0) {
            high = middle - 1;
         }
      }

      model.profiles.add(low, added);
      // A selection at or after the insert point moves up one so it stays on the same profile; for
      // example, selected 2 with an insert at 1 gives 3.
      if (low <= this.selectedIndex && this.selectedIndex < this.profiles.size() - 1) {
         ++this.selectedIndex;
      }
      int position = low;
      this.fireIntervalAdded(position, position);
      return profile;
   }

   public final void removeProfile(int index) {
      if (index >= 0 && index < this.profiles.size()) {
         this.profiles.remove(index);
         // The selection stays on the same profile when an earlier one is removed. Removing the
         // selected one leaves the index on its successor, clamped to the new last index, which is
         // -1 once the list is empty.
         if (index < this.selectedIndex) {
            --this.selectedIndex;
         }
         if (this.selectedIndex >= this.profiles.size()) {
            this.selectedIndex = this.profiles.size() - 1;
         }

         this.fireIntervalRemoved(index, index);
      }

   }

   public final Profile getProfile(int index) {
      return index >= 0 && index < this.profiles.size() ? (Profile)this.profiles.get(index) : null;
   }

   @Override
   public final int getSize() {
      return this.profiles.size();
   }

   @Override
   public final Object getElementAt(int index) {
      return this.getProfile(index);
   }

   @Override
   public final Object getSelectedItem() {
      return this.getProfile(this.selectedIndex);
   }

   @Override
   public final void setSelectedItem(Object item) {
      int index;
      if ((index = this.profiles.indexOf(item)) >= 0) {
         this.selectedIndex = index;
         this.fireContentsChanged(index, index);
      }

   }

   private String uniqueName(String name) {
      String result;
      if (name == null || (result = name.trim()).isEmpty()) {
         result = "Surf Set";
      }

      if (this.indexOfName(result) != -1) {
         int counter = 0;
         int bracket;
         // continue numbering from an existing " (n)" suffix
         if (result.endsWith(")") && (bracket = result.lastIndexOf(40)) > 0) {
            // If "Work (2)" is taken, the base becomes "Work" with counter 2, so the first
            // candidate is "Work (3)". A non-numeric suffix such as "Work (x)" fails to parse and
            // keeps the whole text, giving "Work (x) (1)".
            String number = result.substring(bracket + 1, result.length() - 1);

            try {
               counter = Integer.parseInt(number);
               result = result.substring(0, bracket).trim();
            } catch (Exception e) {
            }
         }

         String candidate;
         do {
            ++counter;
            candidate = (new StringBuilder(30)).append(result).append(" (").append(counter).append(')').toString();
         } while(this.indexOfName(candidate) != -1);

         result = candidate;
      }

      return result;
   }

   public final int indexOfName(String name) {
      if (name != null) {
         String lowerName = name.toLowerCase();
         int index = this.profiles.size();

         while(index-- > 0) {
            if (lowerName.equals(this.profiles.get(index).toString().toLowerCase())) {
               return index;
            }
         }
      }

      return -1;
   }

   public final void clearProfiles() {
      int size;
      if ((size = this.profiles.size()) > 0) {
         this.profiles.clear();
         this.fireIntervalRemoved(0, size - 1);
      }

      // The selection resets to 0, so getSelectedItem returns null until a profile is added.
      this.selectedIndex = 0;
   }

   public final String[] getProfileNames() {
      String[] names = new String[this.profiles.size()];

      for(int index = 0; index < names.length; ++index) {
         names[index] = this.profiles.get(index).toString();
      }

      return names;
   }
}
