// Response of getSearchFilter: the stores that can be picked in the course schedule.
package model;

import java.util.List;

public class SearchFilter {
    private List<StoreEntry> stores;

    public List<StoreEntry> getStores() { return stores; }

    public static class StoreEntry {
        private String id;
        private String name;

        public String getId() { return id; }
        public String getName() { return name; }
    }
}
