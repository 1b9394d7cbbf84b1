/*
 * An artist is a Category with an id and a name and nothing more.
 */
package com.ralteren.item;

public class Artist extends Category {
    public Artist(String id, String name) {
        super(id, name);
    }
}
