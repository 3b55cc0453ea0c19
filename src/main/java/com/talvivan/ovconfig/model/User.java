/*
 * Holds a user record for JSON binding: ids, email, name parts, language, the user's accounts and
 * account links, a default contact id and a list of roles. There is no constructor, so a new
 * instance has zero ids and null everywhere else until setters or an adapter fill it. The nested
 * UserRole type gives each role an id and a name.
 */
package com.talvivan.ovconfig.model;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import java.util.List;

@JsonClass(generateAdapter = true)
public final class User {
    /**
     * id and userId are primitive longs, so an absent value reads as 0, not null. defaultContact
     * is a boxed Long and can be null.
     */
    private long id;
    private long userId;
    private String email;
    private String firstName;
    private String lastName;
    /**
     * fullName is stored on its own under full_name and is not built here from firstName and
     * lastName.
     */
    private String fullName;
    private String language;
    private List<AccountUser> accountUsers;
    /**
     * Entries can use Account.getResolvedId and getDisplayName to cope with either of their id and
     * name key pairs.
     */
    private List<Account> accounts;
    private Long defaultContact;
    private List<UserRole> userRoles;

    public final List<AccountUser> getAccountUsers() {
        return accountUsers;
    }

    public final List<Account> getAccounts() {
        return accounts;
    }

    public final Long getDefaultContact() {
        return defaultContact;
    }

    public final String getEmail() {
        return email;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final String getFullName() {
        return fullName;
    }

    public final long getId() {
        return id;
    }

    public final String getLanguage() {
        return language;
    }

    public final String getLastName() {
        return lastName;
    }

    public final long getUserId() {
        return userId;
    }

    public final List<UserRole> getUserRoles() {
        return userRoles;
    }

    public final void setAccountUsers(List<AccountUser> accountUsers) {
        this.accountUsers = accountUsers;
    }

    public final void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
    }

    public final void setDefaultContact(Long defaultContact) {
        this.defaultContact = defaultContact;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public final void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }

    public final void setUserRoles(List<UserRole> userRoles) {
        this.userRoles = userRoles;
    }

    @Json(name = "account_users")
    public static void getAccountUsers$annotations() {
    }

    /**
     * The JSON key default_user_contact_id differs from the field name defaultContact.
     */
    @Json(name = "default_user_contact_id")
    public static void getDefaultContact$annotations() {
    }

    @Json(name = "email")
    public static void getEmail$annotations() {
    }

    @Json(name = "first_name")
    public static void getFirst_name$annotations() {
    }

    @Json(name = "full_name")
    public static void getFull_name$annotations() {
    }

    @Json(name = "id")
    public static void getId$annotations() {
    }

    @Json(name = "language")
    public static void getLanguage$annotations() {
    }

    @Json(name = "last_name")
    public static void getLast_name$annotations() {
    }

    @Json(name = "user_id")
    public static void getUserId$annotations() {
    }

    /**
     * Roles arrive under the pw_roles key and bind to userRoles.
     */
    @Json(name = "pw_roles")
    public static void getUserRoles$annotations() {
    }

    /**
     * One entry in the pw_roles list, with a primitive id that is 0 when absent and a nullable
     * name.
     */
    @JsonClass(generateAdapter = true)
    public static final class UserRole {
        private long id;
        private String name;

        public final long getId() {
            return id;
        }

        public final String getName() {
            return name;
        }

        public final void setId(long id) {
            this.id = id;
        }

        public final void setName(String name) {
            this.name = name;
        }

        @Json(name = "id")
        public static void getId$annotations() {
        }

        @Json(name = "name")
        public static void getName$annotations() {
        }
    }
}
