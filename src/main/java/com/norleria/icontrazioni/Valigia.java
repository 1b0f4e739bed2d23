/*
 * A bag with its ordered item list, both Serializable. The default bags OBApp seeds carry codes
 * from 1, and changing a name or label through its setter drops the code to 0.
 */
package com.norleria.icontrazioni;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Valigia implements Serializable {

    private long id;
    private int code;
    private String name;
    private List<Item> items;

    public Valigia(long id, int code, String name) {
        this(id, code, name, new ArrayList<Item>());
    }

    public Valigia(long id, int code, String name, List<Item> items) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.items = items;
    }

    public long getId() {
        return id;
    }

    /**
     * The same name changes nothing and keeps the code. Any other value, null included, is stored
     * (null as "") and sets the code to 0, so default bag 2 renamed has code 0.
     */
    public void setName(String name) {
        if (!this.name.equals(name)) {
            this.name = (name!=null) ? name : "";
            code = 0;
        }
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the held list itself; OBApp fills a bag by adding to it, and saveValigia stores
     * items in its order.
     */
    public List<Item> getItems() {
        return items;
    }

    public static class Item implements Serializable {
        private int code;
        private String label;
        private boolean selected;

        public Item(int code, String label) {
            this(code, label, false);
        }

        public Item(int code, String label, boolean selected) {
            this.code = code;
            this.label = label;
            this.selected = selected;
        }

        public int getCode() {
            return code;
        }

        public void setLabel(String label) {
            // Works like setName: an unchanged label keeps the item's code, and a new one resets
            // it to 0.
            if (!this.label.equals(label)) {
                this.label = (label!=null) ? label : "";
                code = 0;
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
