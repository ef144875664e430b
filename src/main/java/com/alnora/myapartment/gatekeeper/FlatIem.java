/*
 * Immutable holder for one flat's type id, numeric id, block and flat number; FlatAdapter rows
 * show the block directly followed by the flat number, so "A" and "101" display as "A101".
 */
package com.alnora.myapartment.gatekeeper;

public class FlatIem {
    private String flatTypeId;
    private int flatId;
    private String block;
    private String flatNo;

    public FlatIem(String flatTypeId, int flatId, String block, String flatNo) {
        this.flatTypeId = flatTypeId;
        this.flatId = flatId;
        this.block = block;
        this.flatNo = flatNo;
    }

    public String getFlatTypeId() {
        return flatTypeId;
    }

    public int getFlatId() {
        return flatId;
    }

    public String getBlock() {
        return block;
    }

    public String getFlatNo() {
        return flatNo;
    }
}
