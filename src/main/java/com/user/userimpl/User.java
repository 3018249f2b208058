package com.user.userimpl;

/**
 * A user of the robot as the user store keeps it. It travels as JSON written and read by Gson,
 * so the field names are the JSON keys.
 */
public class User {

    private String faceId;
    private String name;

    public User(String faceId, String name) {
        this.faceId = faceId;
        this.name = name;
    }

    public String getFaceId() {
        return faceId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "User{faceId='" + faceId + "', name='" + name + "'}";
    }
}
