/*
 * An album is a Category with an id and a name and nothing more.
 */
package com.ralteren.item;

public class Album extends Category {
    public Album(String id, String name) {
        super(id, name);
    }
}
