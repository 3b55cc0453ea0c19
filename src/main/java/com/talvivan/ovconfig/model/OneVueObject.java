/*
 * Base model with a code, a nullable id and a name, extended by BusinessUnit and NetworkProfile.
 * The class is open but every accessor is final, so subclasses add fields without changing how
 * these three are read or written.
 */
package com.talvivan.ovconfig.model;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public class OneVueObject {
    private String code;
    private Long id;
    private String name;

    public final String getCode() {
        return this.code;
    }

    public final Long getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }


    public final void setCode(String code) {
        this.code = code;
    }


    public final void setId(Long id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }


    @Json(name = "code")
    public static void getCode$annotations() {
    }

    @Json(name = "id")
    public static void getId$annotations() {
    }

    @Json(name = "name")
    public static void getName$annotations() {
    }
}
