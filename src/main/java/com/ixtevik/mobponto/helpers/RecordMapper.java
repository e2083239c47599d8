/*
 * Converts punch records between the Firestore model Point and the local model PointPhoto, copying
 * id, date and photo unchanged. Only the employee changes form: it is a DocumentReference on the
 * Firestore side and that reference's path string locally. A round trip rebuilds the reference
 * from the path.
 */
package com.ixtevik.mobponto.helpers;

import com.google.firebase.firestore.DocumentReference;
import com.ixtevik.mobponto.data.firestore.EmployeeRepository;
import com.ixtevik.mobponto.models.Point;
import com.ixtevik.mobponto.models.PointPhoto;
import com.ixtevik.mobponto.utils.QueryUtilsKt;

public final class RecordMapper {
    /**
     * The employee document reference is stored through employee.getPath(), and null becomes null, so a
     * local record does not hold a Firestore reference.
     */
    public static final PointPhoto toLocalRecord(Point point) {
        PointPhoto localRecord = new PointPhoto();
        localRecord.setId(point.getId());
        DocumentReference employee = point.getEmployee();
        localRecord.setEmployee(employee != null ? employee.getPath() : null);
        localRecord.setDate(point.getDate());
        localRecord.setPhoto(point.getPhoto());
        return localRecord;
    }

    public static final Point toFirestoreRecord(PointPhoto pointPhoto) {
        Point firestoreRecord = new Point();
        firestoreRecord.setId(pointPhoto.getId());
        firestoreRecord.setDate(pointPhoto.getDate());
        firestoreRecord.setPhoto(pointPhoto.getPhoto());
        String employee = pointPhoto.getEmployee();
        // The path becomes a reference again through QueryUtilsKt.documentRef, using the Firestore
        // instance of an EmployeeRepository created on each call that has a non-null employee.
        firestoreRecord.setEmployee(employee != null ? QueryUtilsKt.documentRef(employee, new EmployeeRepository().getFirestore()) : null);
        return firestoreRecord;
    }
}
