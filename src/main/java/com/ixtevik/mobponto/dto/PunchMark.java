/*
 * Immutable pairing of a punch point with a type code and a sort value; the interval builders pass
 * 1 for a period start, 0 for an end, and the period number as sort.
 */
package com.ixtevik.mobponto.dto;

import com.ixtevik.mobponto.models.Point;

public final class PunchMark {
    private final Point point;
    private final int sort;

    public final int getSort() {
        return this.sort;
    }

    public final Point getPoint() {
        return this.point;
    }

    private final int type;

    public final int getType() {
        return this.type;
    }

    public PunchMark(Point point, int type, int sort) {
        this.point = point;
        this.type = type;
        this.sort = sort;
    }
}
