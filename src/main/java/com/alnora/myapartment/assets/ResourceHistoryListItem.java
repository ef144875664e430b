/*
 * Holds one resolved history row as four strings; the fragment builds it from a server entry and
 * the adapter passes it to its view holder.
 */
package com.alnora.myapartment.assets;

public class ResourceHistoryListItem {
   /**
    * These fields are public and mutable, and are also exposed through getters.
    */
   public  String resource_expectedStartTime, resource_comment, resource_expectedEndTime, resource_resolvedTime;


    /**
     * The order is start time, comment, end time, resolved time, matching how the fragment
     * constructs it.
     */
    public ResourceHistoryListItem(String resource_expectedStartTime, String resource_comment, String resource_expectedEndTime, String resource_resolvedTime ) {
        this.resource_expectedStartTime = resource_expectedStartTime;
        this.resource_comment = resource_comment;
        this.resource_expectedEndTime = resource_expectedEndTime;
        this.resource_resolvedTime = resource_resolvedTime;

    }

    public String getResource_expectedStartTime() {
        return resource_expectedStartTime;
    }

    public String getResource_resolvedTime() {
        return resource_resolvedTime;
    }


    public String getResource_comment() {
        return resource_comment;
    }



    public String getResource_expectedEndTime() {
        return resource_expectedEndTime;
    }

}
