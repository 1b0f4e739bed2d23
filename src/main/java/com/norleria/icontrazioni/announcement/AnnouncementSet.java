package com.norleria.icontrazioni.announcement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnnouncementSet implements Serializable {

    private long id;
    private int counter;
    private String name;
    private List<Item> items;

    public AnnouncementSet(long id, int counter, String name) {
        this(id, counter, name, new ArrayList<Item>());
    }

    public AnnouncementSet(long id, int counter, String name, List<Item> items) {
        this.id = id;
        this.counter = counter;
        this.name = name;
        this.items = items;
    }

    public long getId() {
        return id;
    }

    public void setName(String name) {
        if (!this.name.equals(name)) {
            this.name = (name!=null) ? name : "";
            counter = 0;
        }
    }

    public int getCounter() {
        return counter;
    }

    public String getName() {
        return name;
    }

    public List<Item> getItems() {
        return items;
    }

    public static class Item implements Serializable {
        private int count;
        private String label;
        private boolean selected;

        public Item(int count, String label) {
            this(count, label, false);
        }

        public Item(int count, String label, boolean selected) {
            this.count = count;
            this.label = label;
            this.selected = selected;
        }

        public int getCount() {
            return count;
        }

        public void setLabel(String label) {
            if (!this.label.equals(label)) {
                this.label = (label!=null) ? label : "";
                count = 0;
            }
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getLabel() {
            return label;
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
