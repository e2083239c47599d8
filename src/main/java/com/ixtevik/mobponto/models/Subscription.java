/*
 * Holds a company's subscription as a BaseEntity: payment status, start and end Firebase
 * Timestamps, current and previous plans, an int grace period, a log list, and untyped identifier
 * and source values. Unlike the other entities here it has no no-argument constructor, so every
 * instance is made through the all-fields constructor.
 */
package com.ixtevik.mobponto.models;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Subscription extends BaseEntity {

    /**
     * Typed as Object, so any value can be kept here; callers must check its type before use.
     */
    @Nullable private Object subscriptionId;
    /**
     * As with the other NotNull fields, the annotation is not enforced here; the constructor and
     * setters store their argument as given.
     */
    @NotNull private PaymentStatus paymentStatus;
    @Nullable private Object subscriptionSource;
    @NotNull private Timestamp startDate;
    @NotNull private Timestamp endDate;
    @NotNull private DocumentReference company;
    @NotNull private Plan plan;
    @NotNull private Plan oldPlan;
    /**
     * A primitive int, so it cannot be null, unlike the boxed fields elsewhere in these models.
     */
    private int gracePeriod;
    @NotNull private List<? extends Object> logs;



    // MARK: Getters

    @Nullable
    public final Object getSubscriptionId() {
        return this.subscriptionId;
    }

    @NotNull
    public final PaymentStatus getPaymentStatus() {
        return this.paymentStatus;
    }

    @Nullable
    public final Object getSubscriptionSource() {
        return this.subscriptionSource;
    }

    @NotNull
    public final Timestamp getStartDate() {
        return this.startDate;
    }

    @NotNull
    public final Timestamp getEndDate() {
        return this.endDate;
    }

    @NotNull
    public final DocumentReference getCompany() {
        return this.company;
    }

    @NotNull
    public final Plan getPlan() {
        return this.plan;
    }

    @NotNull
    public final Plan getOldPlan() {
        return this.oldPlan;
    }

    public final int getGracePeriod() {
        return this.gracePeriod;
    }

    /**
     * Casts the stored wildcard list to List<Object> without copying, so the returned list is the
     * same instance held here.
     */
    @NotNull
    public final List<Object> getLogs() {
        return (List<Object>) this.logs;
    }



    // MARK: Setters

    public final void setSubscriptionId(@Nullable Object subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public final void setPaymentStatus(@NotNull PaymentStatus paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public final void setSubscriptionSource(@Nullable Object subscriptionSource) {
        this.subscriptionSource = subscriptionSource;
    }

    public final void setStartDate(@NotNull Timestamp startDate) {
        this.startDate = startDate;
    }

    public final void setEndDate(@NotNull Timestamp endDate) {
        this.endDate = endDate;
    }

    public final void setCompany(@NotNull DocumentReference company) {
        this.company = company;
    }

    public final void setOldPlan(@NotNull Plan oldPlan) {
        this.oldPlan = oldPlan;
    }

    public final void setGracePeriod(int gracePeriod) {
        this.gracePeriod = gracePeriod;
    }

    public final void setLogs(@NotNull List<? extends Object> logs) {
        this.logs = logs;
    }

    public final void setPlan(@NotNull Plan plan) {
        this.plan = plan;
    }



    // MARK: Constructors

    public Subscription(@Nullable Object subscriptionId,
                        @NotNull PaymentStatus paymentStatus,
                        @Nullable Object subscriptionSource,
                        @NotNull Timestamp startDate,
                        @NotNull Timestamp endDate,
                        @NotNull DocumentReference company,
                        @NotNull Plan plan,
                        @NotNull Plan oldPlan,
                        int gracePeriod,
                        @NotNull List<? extends Object> logs) {
        // Sets every field directly from its argument, with no validation and no copying of the
        // logs list.
        super();
        this.subscriptionId = subscriptionId;
        this.paymentStatus = paymentStatus;
        this.subscriptionSource = subscriptionSource;
        this.startDate = startDate;
        this.endDate = endDate;
        this.company = company;
        this.plan = plan;
        this.oldPlan = oldPlan;
        this.gracePeriod = gracePeriod;
        this.logs = logs;
    }


}
