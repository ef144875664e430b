/*
 * Holds one material-movement record as parsed from the server reply by MaterialFragment. It
 * carries the material name, timestamp, approval status, description, image value and numeric id,
 * plus three fields that keep JSON text as unparsed strings. Every field is package-private and
 * can be changed through its setter. Implementing Serializable allows instances to go through Java
 * serialization.
 */
package com.alnora.myapartment.gatekeeper;

import java.io.Serializable;

public class MaterialItem implements Serializable {

    /**
     * Boxed, so it can be null via the setter; unboxing a null result of getTimeStamp throws
     * NullPointerException.
     */
    Long timeStamp;
    /**
     * approvJsonObject, movementByPersonJsonObject and movementDoneByPersonJsObj hold JSON as raw
     * text, and any reader must parse it itself.
     */
    String ApproveStatus, movementByPersonJsonObject, description, materialImage, approvJsonObject, movementDoneByPersonJsObj,materialName;
    int materialId;

    /**
     * The name comes first, ahead of the timestamp, which differs from the field order.
     * MaterialFragment passes its values in this order, and its primitive long timestamp is
     * auto-boxed.
     */
    public MaterialItem(String materialName,Long timeStamp, String approveStatus, String movementByPersonJsonObject, String description, String materialImage, String approvJsonObject, String movementDoneByPersonJsObj, int materialId) {
        this.timeStamp = timeStamp;
        ApproveStatus = approveStatus;
        this.movementByPersonJsonObject = movementByPersonJsonObject;
        this.description = description;
        this.materialImage = materialImage;
        this.approvJsonObject = approvJsonObject;
        this.movementDoneByPersonJsObj = movementDoneByPersonJsObj;
        this.materialId = materialId;
        this.materialName = materialName;
    }

    /**
     * Used by MaterialFragment's search filter, which lowercases it and so needs it non-null.
     */
    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getApproveStatus() {
        return ApproveStatus;
    }

    public void setApproveStatus(String approveStatus) {
        ApproveStatus = approveStatus;
    }

    public String getMovementByPersonJsonObject() {
        return movementByPersonJsonObject;
    }

    public void setMovementByPersonJsonObject(String movementByPersonJsonObject) {
        this.movementByPersonJsonObject = movementByPersonJsonObject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMaterialImage() {
        return materialImage;
    }

    public void setMaterialImage(String materialImage) {
        this.materialImage = materialImage;
    }

    public String getApprovJsonObject() {
        return approvJsonObject;
    }

    public void setApprovJsonObject(String approvJsonObject) {
        this.approvJsonObject = approvJsonObject;
    }

    public String getMovementDoneByPersonJsObj() {
        return movementDoneByPersonJsObj;
    }

    public void setMovementDoneByPersonJsObj(String movementDoneByPersonJsObj) {
        this.movementDoneByPersonJsObj = movementDoneByPersonJsObj;
    }

    public int getMaterialId() {
        return materialId;
    }

    public void setMaterialId(int materialId) {
        this.materialId = materialId;
    }
}
