/*
 * Immutable holder of the logged-in user's id, name, email and phone, which CredentialStore
 * persists field by field and ProfileActivity shows.
 */
package com.ralteren.item;

public class UserInfo {
    private final String id, name, email, phone;

    public UserInfo(String id, String name, String email, String phone) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
