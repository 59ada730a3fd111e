/*
 * Pairs an int id with a name; both are set once in the constructor and only read afterwards.
 */
package com.ck.molkky.model;

import java.io.Serializable;

public class IdName implements Serializable {
    private int id;
    private String name;

    public IdName(int pId, String pName) {
        this.id = pId;
        this.name = pName;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
