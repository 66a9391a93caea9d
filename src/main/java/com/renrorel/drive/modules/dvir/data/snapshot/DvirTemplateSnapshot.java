package com.renrorel.drive.modules.dvir.data.snapshot;

import com.renrorel.drive.modules.dvir.data.AbstractDvirTemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Snapshot of a DVIR template.
 * the DVIR template which was used for an inspection.
 *
 */
public class DvirTemplateSnapshot extends AbstractDvirTemplate implements Serializable {

   /**
    * Fixed serialization version; changing it makes previously serialized snapshots unreadable.
    */
   private static final long serialVersionUID = 1L;
   protected ArrayList<LocationSnapshot>         locationsSnapshot = new ArrayList<LocationSnapshot>();

   public DvirTemplateSnapshot() {
   }

   /**
    * create a template snapshot from a {@link AbstractDvirTemplate}
    * 
    * @param parent
    */
   public DvirTemplateSnapshot(final AbstractDvirTemplate parent) {
      // Field initialisers run first, so the location list already exists before the template
      // fields are copied from the parent.
      this();
      super.cloneFrom(parent);
   }

   public void setLocationsSnapshot(final List<LocationSnapshot> locationsSnapshot) {
      // Appends rather than replaces, so calling this twice duplicates locations. A null argument
      // throws.
      this.locationsSnapshot.addAll(locationsSnapshot);
   }

   /**
    * get the template Locations.
    * 
    * @return list of {@link LocationSnapshot}.
    */
   public ArrayList<LocationSnapshot> getLocationsSnapshot() {
      // Returns the live list, so callers' changes alter this snapshot.
      return locationsSnapshot;
   }

}
