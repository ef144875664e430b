package com.alnora.myapartment.sos;

import com.google.gson.annotations.SerializedName;

/**
 * One block of the complex, as getPrestoreBlock lists them.
 */
public class BlockModel {
    @SerializedName("blockId")
    private int blockId;
    @SerializedName("blockName")
    private String blockName;

    public int getBlockId() {
        return blockId;
    }

    /**
     * Returning the name lets the block spinner show it as the item label.
     */
    @Override
    public String toString() {
        return blockName;
    }
}
