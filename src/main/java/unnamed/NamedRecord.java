/*
 * Record keyed by name. load looks up its node in the registry's node map and appends the registry
 * entries whose group equals the name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class NamedRecord {
   public final String name;
   public Node node;
   public List<Entry> items;

   public NamedRecord(String name) {
      this.name = name;
   }

   public abstract String getLabel();

   public boolean isActive() {
      Node current = this.node;
      // Active when there is no node or the node's depth is at most 20; a depth of 21 makes it
      // inactive.
      return current == null || current.depth <= 20;
   }

   public void load(Registry registry) {
      this.node = registry.nodes.get(this.name);
      List entries = registry.entries;
      if (entries != null && entries.size() > 0) {
         // The list is created on first use and only appended to, so each load call adds the
         // matching entries again.
         if (this.items == null) {
            this.items = new ArrayList();
         }

         Iterator iterator = entries.iterator();

         // keep only the entries of this record's group
         while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            if (this.name.equals(entry.group)) {
               this.items.add(entry);
            }
         }
      }

   }
}
