/*
 * Holds one account as read from JSON. The identity and label fields are fixed at construction,
 * while the uuid and the three NTP server strings can be changed later. Moshi fills each
 * constructor parameter from its @Json key. getResolvedId and getDisplayName merge the paired
 * account_id/id and account_name/name keys, so callers get one value whichever key was sent.
 */
package com.talvivan.ovconfig.model;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public final class Account {
    /**
     * Fixed after construction, as are isActive, accountName, id and name. None of these has a
     * setter, while uuid and the three NTP fields do.
     */
    private final Long accountId;

    private final Boolean isActive;

    private final String accountName;

    private String uuid;

    private String ntpServerOne;

    private String ntpServerTwo;

    private String ntpServerThree;

    private final Long id;

    private final String name;

    public Account(@Json(name="account_id") Long accountId,
                   @Json(name="is_active") Boolean isActive,
                   @Json(name="account_name") String accountName,
                   @Json(name="uuid") String uuid,
                   @Json(name="ntp_server_one") String ntpServerOne,
                   @Json(name="ntp_server_two") String ntpServerTwo,
                   @Json(name="ntp_server_three") String ntpServerThree,
                   @Json(name="id") Long id,
                   @Json(name="name") String name) {
        this.accountId = accountId;
        this.isActive = isActive;
        this.accountName = accountName;
        this.uuid = uuid;
        this.ntpServerOne = ntpServerOne;
        this.ntpServerTwo = ntpServerTwo;
        this.ntpServerThree = ntpServerThree;
        this.id = id;
        this.name = name;
    }

    public final Long getAccountId() {
        return this.accountId;
    }

    public final String getAccountName() {
        return this.accountName;
    }

    public final String getUuid() {
        return this.uuid;
    }

    public final Long getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    // Prefers account_id, falls back to id, and -1 when neither is set.
    public final long getResolvedId() {
        // Example: account_id null and id 42 gives 42, and both null gives -1, so a stored id of
        // -1 cannot be told apart from no id. The final return unboxes the Long into a long.
        Long accountId = this.accountId;
        if (accountId == null)
            accountId = this.id;

        if (accountId == null)
            return -1L;

        return accountId;
    }

    // Prefers account_name, falls back to name, and "" when neither is set.
    public final String getDisplayName() {
        // Example: account_name null and name "Lab" gives "Lab". With the empty-string fallback
        // this method never returns null.
        String accountName = this.accountName;
        if (accountName == null)
            accountName = this.name;

        if (accountName == null)
            accountName = "";

        return accountName;
    }

    public final String getNtpServerOne() {
        return this.ntpServerOne;
    }

    public final String getNtpServerThree() {
        return this.ntpServerThree;
    }

    public final String getNtpServerTwo() {
        return this.ntpServerTwo;
    }

    /**
     * Returns the boxed Boolean, so it is null when is_active was absent, and unboxing that result
     * directly would throw.
     */
    public final Boolean isActive() {
        return this.isActive;
    }


    public final void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public final void setNtpServerOne(String ntpServerOne) {
        this.ntpServerOne = ntpServerOne;
    }

    public final void setNtpServerThree(String ntpServerThree) {
        this.ntpServerThree = ntpServerThree;
    }

    public final void setNtpServerTwo(String ntpServerTwo) {
        this.ntpServerTwo = ntpServerTwo;
    }

}
