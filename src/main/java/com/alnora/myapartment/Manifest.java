package com.alnora.myapartment;

public final class Manifest {
   public static final class permission {
    /**
     * Full permission name, built on the package name com.alnora.myapartment.
     */
    public static final String C2D_MESSAGE="com.alnora.myapartment.permission.C2D_MESSAGE";
   }
}
