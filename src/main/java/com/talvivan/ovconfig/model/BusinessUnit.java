/*
 * Adds a parent_id string to the code, id and name inherited from OneVueObject, so a business unit
 * can refer to its parent.
 */
package com.talvivan.ovconfig.model;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public final class BusinessUnit extends OneVueObject {
    private String parentId;


    public final String getParentId() {
        return this.parentId;
    }


    public final void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Json(name = "parent_id")
    public static void getParentId$annotations() {
    }
}
