/*
 * Base for entities, holding the id and the created and updated dates shared by its subclasses.
 * Its accessors are final, so subclasses cannot override them, and all three values start null.
 */
package com.ixtevik.mobponto.models;

import java.io.Serializable;
import java.util.Date;
import org.jetbrains.annotations.Nullable;

public class BaseEntity implements Serializable {

    @Nullable
    private String id;
    @Nullable
    private Date createdAt;
    @Nullable
    private Date updatedAt;

    @Nullable
    public final String getId() {
        return this.id;
    }

    public final void setId(@Nullable String id) {
        this.id = id;
    }

    @Nullable
    public final Date getCreatedAt() {
        return this.createdAt;
    }

    public final void setCreatedAt(@Nullable Date createdAt) {
        this.createdAt = createdAt;
    }

    @Nullable
    public final Date getUpdatedAt() {
        return this.updatedAt;
    }

    public final void setUpdatedAt(@Nullable Date updatedAt) {
        this.updatedAt = updatedAt;
    }


}
