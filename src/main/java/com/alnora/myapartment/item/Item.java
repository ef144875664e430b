/*
 * Declares one check telling whether an implementing entry is a section.
 */
package com.alnora.myapartment.item;

public interface Item {
    public boolean isSection();
}
