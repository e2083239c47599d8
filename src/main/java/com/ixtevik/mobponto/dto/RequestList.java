/*
 * Merges allowance notices and point adjustment records into one list sorted newest first by date
 * using RequestDateComparator.
 */
package com.ixtevik.mobponto.dto;

import kotlin.collections.CollectionsKt;

import com.ixtevik.mobponto.models.AllowanceNotice;
import com.ixtevik.mobponto.models.PointAdjustmentRecord;

import java.util.ArrayList;
import java.util.List;

public final class RequestList {
    private List<Object> requests;

    public final List<Object> getRequests() {
        return this.requests;
    }

    public final void setRequests(List<Object> requests) {
        this.requests = requests;
    }

    public RequestList(List<AllowanceNotice> requestsAllowance, List<PointAdjustmentRecord> requestsPointAdjustment) {
        this.requests = new ArrayList();
        // This alias refers to the field itself, so the additions and the sort below change
        // requests directly.
        List allRequests = this.requests;
        allRequests.addAll(requestsAllowance);
        allRequests.addAll(requestsPointAdjustment);
        // sortWith sorts in place and is stable, so when dates are equal the allowance notices
        // stay ahead of the adjustment records.
        CollectionsKt.sortWith(allRequests, new RequestDateComparator());
    }
}
