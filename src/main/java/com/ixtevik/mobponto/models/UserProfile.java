/*
 * User profile entity with photo and email strings, a notification token list, a configuration map
 * and a list of job document references. Only the tokens and configuration are guaranteed non-null
 * after construction, because the constructor seeds them.
 */
package com.ixtevik.mobponto.models;

import com.google.firebase.firestore.DocumentReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kotlin.collections.MapsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserProfile extends BaseEntity {

    @Nullable
    private String photo;
    @Nullable
    private String email;
    @NotNull
    private List<String> notificationTokens;
    @NotNull
    private Map<String, ? extends Object> configuration;
    @Nullable
    private List<? extends DocumentReference> jobs;

    @Nullable
    public final String getPhoto() {
        return this.photo;
    }

    public final void setPhoto(@Nullable String photo) {
        this.photo = photo;
    }

    @Nullable
    public final String getEmail() {
        return this.email;
    }

    public final void setEmail(@Nullable String email) {
        this.email = email;
    }

    @NotNull
    public final List<String> getNotificationTokens() {
        return this.notificationTokens;
    }

    public final void setNotificationTokens(@NotNull List<String> notificationTokens) {
        this.notificationTokens = notificationTokens;
    }

    @NotNull
    public final Map<String, Object> getConfiguration() {
        // Unchecked cast that returns the stored map itself, so the empty default from the
        // constructor is read-only and writes must go through setConfiguration.
        return (Map<String, Object>) this.configuration;
    }

    public final void setConfiguration(@NotNull Map<String, ? extends Object> configuration) {
        this.configuration = configuration;
    }

    @Nullable
    public final List<DocumentReference> getJobs() {
        return (List<DocumentReference>) this.jobs;
    }

    public final void setJobs(@Nullable List<? extends DocumentReference> jobs) {
        this.jobs = jobs;
    }

    public UserProfile() {
        // Tokens start as a mutable ArrayList, so callers can add to the list in place.
        this.notificationTokens = new ArrayList<>();
        this.configuration = MapsKt.emptyMap();
    }


}
