/*
 * Pairs each Android runtime permission the app asks for with its own request code, from 201 to
 * 204. This lets a permission result be matched back to the permission that was asked for.
 */
package com.ck.molkky.permission;

import android.Manifest;

public enum Permission {
    PERMISSION_CONTACTS(Manifest.permission.READ_CONTACTS, 201),
    PERMISSION_CAMERA(Manifest.permission.CAMERA, 202),
    PERMISSION_STOCKAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, 203),
    PERMISSION_READ_STOCKAGE(Manifest.permission.READ_EXTERNAL_STORAGE, 204);

    private String permission;
    private int requestCode;

    Permission(String permission, int requestCode) {
        this.permission = permission;
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return this.requestCode;
    }

    public String getPermission() {
        return this.permission;
    }
}
