/*
 * Defines the names that tie the app's SQLite tables to content URIs: one shared authority, a path
 * string per table, and a nested entry class per table. Each entry class combines a table name, a
 * content URI built from BASE_CONTENT_URI plus its path, directory and item MIME types built from
 * the same authority and path, its column names, and a helper that appends a row id to the URI.
 * Because the URI and both MIME types are derived from one PATH_ constant, editing that constant
 * changes all three together, while TABLE_NAME is a separate literal that must be kept equal to
 * the path value by hand. Many column strings such as person_id, role_id, flat_info and email_one
 * recur across entries. The constants hold no mutable state, and normalizeDate is a standalone
 * helper that truncates a millisecond time to local midnight.
 */
package com.alnora.myapartment.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.format.Time;

/**
 * Defines table and column names for the apartment database.
 */
public class ApartmentContract {

    // The "Content authority" is a name for the entire content provider, similar to the
    // relationship between a domain name and its website.  A convenient string to use for the
    // content authority is the package name for the app, which is guaranteed to be unique on the
    // device.
    public static final String CONTENT_AUTHORITY = "com.alnora.myapartment";

    // Use CONTENT_AUTHORITY to create the base of all URI's which apps will use to contact
    // the content provider.
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    //path  names (where we will get the data from)


    public static final String PATH_COMPLAINT_BOOK = "complaint_book";
    public static final String PATH_OTHER_COMPLAINT_BOOK = "other_complaint_book";

    /**
     * The contact paths below each feed one entry class; PATH_MANAGER_CONTACTS is used only by
     * ManagerContactsEntry, even though that class's column strings equal AdminContactsEntry's.
     */
    public static final String PATH_RESIDENT_CONTACTS = "resident_contacts";
    public static final String PATH_MANAGER_CONTACTS="manager_contacts";
    public static final String PATH_ADMIN_CONTACTS = "admin_contacts";
    public static final String PATH_VENDOR_CONTACTS = "vendor_contacts";
    public static final String PATH_STAFF_CONTACTS = "staff_contacts";

    public static final String PATH_SUGGESTION_TABLE =  "suggestion_table";
    public static final String PATH_VISITOR_LIST_TABLE = "visitor_list_table";
    /**
     * The progress table is reached through its own URI; its rows refer to complaint and status
     * rows only through matching complaint_id and complaint_status_id values.
     */
    public static final String PATH_COMPLAINT_STATUS_PROGRESS_TABLE = "complaint_status_progress_table";
    public static final String PATH_COMPLAINT_STATUS_ENUM_TABLE = "complaint_status_enum_table";
    /**
     * Enum table paths give the status, category, role, skill and visitor status lists their own
     * URIs, so they are queried like any other table.
     */
    public static final String PATH_COMPLAINT_CATEGORY_ENUM_TABLE = "complaint_category_enum_table";
    //Constants for Enum tables
    public static final String PATH_ROLE_ENUM_TABLE =  "role_enum_table";
    public static final String PATH_SKILL_ENUM_TABLE = "skill_enum_table";
    //Constants for the staff tables
    public static final String PATH_STAFF_HAS_SKILL_TABLE = "staff_has_skill_table";
    /**
     * staff_table and staff_contacts are separate paths and separate tables; staff_has_skill_table
     * relates staff_table rows to skill_enum_table rows through staff_id and skill_id.
     */
    public static final String PATH_STAFF_TABLE = "staff_table";
    //constants for the VisitorStatusTable
    public static final String PATH_VISITOR_STATUS_ENUM_TABLE = "visitor_status_enum_table";
    /**
     * The value is staff_gatekeeper_entry, and StaffGatekeeperEntry.TABLE_NAME repeats the same
     * literal separately, so a rename has to touch both.
     */
    public static final String PATH_STAFF_GATEKEEPER_TABLE = "staff_gatekeeper_entry";
    /**
     * As with the staff gatekeeper path, VendorGatekeeperEntry.TABLE_NAME is a separate copy of
     * vendor_gatekeeper_entry.
     */
    public static final String PATH_VENDOR_GATEKEEPER_TABLE = "vendor_gatekeeper_entry";
    /* Inner class that defines the table contents of the complaint bbok table */
    public static final class ComplaintBookEntry implements BaseColumns {

        // Table name
        public static final String TABLE_NAME = "complaint_book";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_COMPLAINT_BOOK).build();

        /**
         * Joins the platform's directory prefix with the authority and path, giving
         * vnd.android.cursor.dir/com.alnora.myapartment/complaint_book. By Android convention this
         * type describes a set of rows, and the item type below describes one row reached through
         * an id URI.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_COMPLAINT_BOOK;
        /**
         * Resolves to vnd.android.cursor.item/com.alnora.myapartment/complaint_book. Every entry
         * class follows this same pattern with its own path.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_COMPLAINT_BOOK;

        //column names
        public static final String COLUMN_COMPLAINT_ID = "complaint_id";
        public static final String COLUMN_COMPLAINT = "complaint";
        public static final String COLUMN_COMPLAINT_STATUS = "complaint_status";
        public static final String COLUMN_COMPLAINT_PROGRESS = "complaint_progress";
        public static final String COLUMN_COMPLAINT_OPEN_TIMESTAMP = "complaint_open_timestamp";
        public static final String COLUMN_COMPLAINT_CLOSED_TIMESTAMP = "complaint_closed_timestamp";
        /**
         * The same string is ComplaintCategoryEnumEntry.COLUMN_COMPLAINT_CATEGORY_NAME, so the
         * category name column appears both here and in the enum table.
         */
        public static final String COLUMN_COMPLAINT_CATEGORY_NAME = "complaint_category_name";
        public static final String COLUMN_COMPLAINT_PICTURE_PATH = "complaint_picture_path";
        /**
         * complaint_category_id and complaint_status_id are also the id column names of the
         * category and status enum tables, so a SQL join between them needs table-qualified names
         * to avoid ambiguous column errors.
         */
        public static final String COLUMN_COMPLAINT_CATEGORY_ID = "complaint_category_id";
        public static final String COLUMN_COMPLAINT_STATUS_ID = "complaint_status_id";
        /**
         * person_id is also the id column string of AdminContactsEntry, ManagerContactsEntry and
         * StaffEntry.
         */
        public static final String COLUMN_PERSON_ID = "person_id";
        public static final String COLUMN_COMPLAINT_RAISED_BY = "complaint_raised_by";
        /**
         * These cost and paid columns use a complaint_ prefix; ComplaintStatusProgressEntry names
         * its own cost and paid columns estimate_cost, actual_cost and is_paid.
         */
        public static final String COLUMN_COMPLAINT_ESTIMATE_COST = "complaint_estimate_cost";
        public static final String COLUMN_COMPLAINT_ACTUAL_COST = "complaint_actual_cost";
        public static final String COLUMN_COMPLAINT_ISP_PAID = "complaint_is_paid";

        public static Uri buildComplaintBookUri(long complaintId) {
            return ContentUris.withAppendedId(CONTENT_URI, complaintId);
        }
    }

    /* Inner class that defines the table contents of the Other complaint bbok table */
    public static final class OtherComplaintBookEntry implements BaseColumns {

        // Table name
        public static final String TABLE_NAME = "other_complaint_book";

        /**
         * Same construction as ComplaintBookEntry with path other_complaint_book, so the two
         * complaint tables have distinct URIs and MIME types while sharing every column string.
         */
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_OTHER_COMPLAINT_BOOK).build();

        /**
         * The directory type differs from ComplaintBookEntry's only in its final segment,
         * vnd.android.cursor.dir/com.alnora.myapartment/other_complaint_book.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_OTHER_COMPLAINT_BOOK;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_OTHER_COMPLAINT_BOOK;

        //column names
        public static final String COLUMN_COMPLAINT_ID = "complaint_id";
        /**
         * Each column string from here to complaint_is_paid equals its ComplaintBookEntry
         * counterpart, with person_id listed in a different position.
         */
        public static final String COLUMN_COMPLAINT = "complaint";
        public static final String COLUMN_COMPLAINT_STATUS = "complaint_status";
        public static final String COLUMN_COMPLAINT_PROGRESS = "complaint_progress";
        public static final String COLUMN_COMPLAINT_OPEN_TIMESTAMP = "complaint_open_timestamp";
        public static final String COLUMN_COMPLAINT_CLOSED_TIMESTAMP = "complaint_closed_timestamp";
        public static final String COLUMN_COMPLAINT_CATEGORY_NAME = "complaint_category_name";
        public static final String COLUMN_COMPLAINT_PICTURE_PATH = "complaint_picture_path";
        public static final String COLUMN_PERSON_ID = "person_id";
        public static final String COLUMN_COMPLAINT_CATEGORY_ID = "complaint_category_id";
        public static final String COLUMN_COMPLAINT_STATUS_ID = "complaint_status_id";
        public static final String COLUMN_COMPLAINT_RAISED_BY = "complaint_raised_by";
        public static final String COLUMN_COMPLAINT_ESTIMATE_COST = "complaint_estimate_cost";
        public static final String COLUMN_COMPLAINT_ACTUAL_COST = "complaint_actual_cost";
        public static final String COLUMN_COMPLAINT_ISP_PAID = "complaint_is_paid";
        public static Uri buildOtherComplaintBookUri(long DateContract) {
            return ContentUris.withAppendedId(CONTENT_URI, DateContract);
        }
    }

    /* Inner class that defines the table contents of the resident contacts table */
    public static final class ResidentContactsEntry implements BaseColumns {
        // Table name
        public static final String TABLE_NAME = "resident_contacts";
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_RESIDENT_CONTACTS).build();
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_RESIDENT_CONTACTS;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_RESIDENT_CONTACTS;
        //column names
        public static final String COLUMN_RESIDENT_ID = "resident_id";
        public static final String COLUMN_RESIDENT_NAME = "resident_name";
        /**
         * flat_info, profile_pic, vehicle_info and owns_flat_info also appear in the admin and
         * manager entries, and profile_pic and vehicle_info in the vendor and staff contact
         * entries too, so a query spanning these tables must qualify them.
         */
        public static final String COLUMN_RESIDENT_FLAT_INFO = "flat_info";
        public static final String COLUMN_RESIDENT_PROFILE_PIC = "profile_pic";
        public static final String COLUMN_RESIDENT_VEHICLE = "vehicle_info";
        public static final String COLUMN_RESIDENT_OWNS_FLAT_INFO = "owns_flat_info";
        /**
         * email_one, email_two, mobile_one, mobile_two, tel_one and tel_two recur in every contact
         * entry; the gatekeeper entries keep email_one and email_two but use person_mobile_one and
         * person_landline1 style names instead.
         */
        public static final String COLUMN_RESIDENT_EMAIL1 = "email_one";
        public static final String COLUMN_RESIDENT_EMAIL2 = "email_two";
        public static final String COLUMN_RESIDENT_MOBILE_NUM1 = "mobile_one";
        public static final String COLUMN_RESIDENT_MOBILE_NUM2 = "mobile_two";
        public static final String COLUMN_RESIDENT_TEL_NUM1 = "tel_one";
        public static final String COLUMN_RESIDENT_TEL_NUM2 = "tel_two";
        /**
         * Passes the long through unchanged: buildResidentContactsUri(3) ends in
         * /resident_contacts/3.
         */
        public static Uri buildResidentContactsUri(long DateContract) {
            return ContentUris.withAppendedId(CONTENT_URI, DateContract);
        }
    }
    /* Inner class that defines the table contents of the admin contacts table */
    public static final class AdminContactsEntry implements BaseColumns {
        // Table name
        public static final String TABLE_NAME = "admin_contacts";
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_ADMIN_CONTACTS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_ADMIN_CONTACTS;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_ADMIN_CONTACTS;
        //column names
        public static final String COLUMN_ADMINISTRATOR_ID = "person_id";
        /**
         * personFirstName and personLastName are camel case while most columns use underscores;
         * SQLite matches column names without regard to ASCII case.
         */
        public static final String COLUMN_ADMINISTRATOR_FIRST_NAME = "personFirstName";
        public static final String COLUMN_ADMINISTRATOR_LAST_NAME = "personLastName";
        /**
         * role_id is the same string as RoleEnumEntry.COLUMN_ROLE_ID, so an admin row names its
         * role by that value.
         */
        public static final String COLUMN_ADMINISTRATOR_ROLE_ID = "role_id";
        public static final String COLUMN_ADMINISTRATOR_FLAT_INFO = "flat_info";
        public static final String COLUMN_ADMINISTRATOR_PROFILE_PIC = "profile_pic";
        public static final String COLUMN_ADMINISTRATOR_VEHICLE = "vehicle_info";
        public static final String COLUMN_ADMINISTRATOR_OWNS_FLAT_INFO = "owns_flat_info";
        public static final String COLUMN_ADMINISTRATOR_EMAIL1 = "email_one";
        public static final String COLUMN_ADMINISTRATOR_EMAIL2 = "email_two";
        public static final String COLUMN_ADMINISTRATOR_MOBILE_NUM1 = "mobile_one";
        public static final String COLUMN_ADMINISTRATOR_MOBILE_NUM2 = "mobile_two";
        public static final String COLUMN_ADMINISTRATOR_TEL_NUM1 = "tel_one";
        public static final String COLUMN_ADMINISTRATOR_TEL_NUM2 = "tel_two";
        /**
         * buildAdminContactsUri(8) ends in /admin_contacts/8.
         */
        public static Uri buildAdminContactsUri(long DateContract) {
            return ContentUris.withAppendedId(CONTENT_URI, DateContract);
        }
    }

    /* Inner class that defines the table contents of the manager contacts table */
    public static final class ManagerContactsEntry implements BaseColumns {
        // Table name
        public static final String TABLE_NAME = "manager_contacts";
        /**
         * Manager contacts have their own table name, path and URI even though every column below
         * repeats AdminContactsEntry's strings.
         */
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_MANAGER_CONTACTS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_MANAGER_CONTACTS;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_MANAGER_CONTACTS;
        //column names
        public static final String COLUMN_ADMINISTRATOR_ID = "person_id";
        /**
         * These constants keep the COLUMN_ADMINISTRATOR_ names; their values equal
         * AdminContactsEntry's exactly, so either class's constants produce the same SQL for
         * manager rows.
         */
        public static final String COLUMN_ADMINISTRATOR_FIRST_NAME = "personFirstName";
        public static final String COLUMN_ADMINISTRATOR_LAST_NAME = "personLastName";
        public static final String COLUMN_ADMINISTRATOR_ROLE_ID = "role_id";
        public static final String COLUMN_ADMINISTRATOR_FLAT_INFO = "flat_info";
        public static final String COLUMN_ADMINISTRATOR_PROFILE_PIC = "profile_pic";
        public static final String COLUMN_ADMINISTRATOR_VEHICLE = "vehicle_info";
        public static final String COLUMN_ADMINISTRATOR_OWNS_FLAT_INFO = "owns_flat_info";
        public static final String COLUMN_ADMINISTRATOR_EMAIL1 = "email_one";
        public static final String COLUMN_ADMINISTRATOR_EMAIL2 = "email_two";
        public static final String COLUMN_ADMINISTRATOR_MOBILE_NUM1 = "mobile_one";
        public static final String COLUMN_ADMINISTRATOR_MOBILE_NUM2 = "mobile_two";
        public static final String COLUMN_ADMINISTRATOR_TEL_NUM1 = "tel_one";
        public static final String COLUMN_ADMINISTRATOR_TEL_NUM2 = "tel_two";
        /**
         * buildManagerContactsUri(5) ends in /manager_contacts/5.
         */
        public static Uri buildManagerContactsUri(long DateContract) {
            return ContentUris.withAppendedId(CONTENT_URI, DateContract);
        }
    }

    /* Inner class that defines the table contents of the vendor contacts table */
    public static final class VendorContactsEntry implements BaseColumns {

        // Table name
        public static final String TABLE_NAME = "vendor_contacts";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_VENDOR_CONTACTS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_VENDOR_CONTACTS;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_VENDOR_CONTACTS;

        //column names
        public static final String COLUMN_VENDOR_ID = "vendor_id";
        public static final String COLUMN_VENDOR_NAME = "vendor_name";
        public static final String COLUMN_VENDOR_CATEGORY = "vendor_category";
        public static final String COLUMN_VENDOR_PROFILE_PIC = "profile_pic";
        public static final String COLUMN_VENDOR_VEHICLE = "vehicle_info";
        public static final String COLUMN_VENDOR_EMAIL1 = "email_one";
        public static final String COLUMN_VENDOR_EMAIL2 = "email_two";
        public static final String COLUMN_VENDOR_MOBILE_NUM1 = "mobile_one";
        public static final String COLUMN_VENDOR_MOBILE_NUM2 = "mobile_two";
        public static final String COLUMN_VENDOR_TEL_NUM1 = "tel_one";
        public static final String COLUMN_VENDOR_TEL_NUM2 = "tel_two";
        /**
         * is_vendor_active and is_vendor_rated are also the strings StaffContactsEntry uses for
         * its active and rated columns.
         */
        public static final String COLUMN_VENDOR_IS_ACTIVE = "is_vendor_active";
        public static final String COLUMN_VENDOR_IS_RATED = "is_vendor_rated";
        /**
         * Star ratings are five separate columns, star_one to star_five, one per star level,
         * alongside my_rating and total_rating.
         */
        public static final String COLUMN_VENDOR_STAR_ONE = "star_one";
        public static final String COLUMN_VENDOR_STAR_TWO = "star_two";
        public static final String COLUMN_VENDOR_STAR_THREE = "star_three";
        public static final String COLUMN_VENDOR_STAR_FOUR = "star_four";
        public static final String COLUMN_VENDOR_STAR_FIVE = "star_five";
        public static final String COLUMN_VENDOR_MY_RATING = "my_rating";
        public static final String COLUMN_VENDOR_TOTAL_RATING = "total_rating";
        /**
         * buildVendorContactsUri(9) ends in /vendor_contacts/9.
         */
        public static Uri buildVendorContactsUri(long DateContract) {
            return ContentUris.withAppendedId(CONTENT_URI, DateContract);
        }
    }
    /* End of Inner class that defines the table contents of the vendor contacts table */



    /* Inner class that defines the table contents of the staff contacts table */
    public static final class StaffContactsEntry implements BaseColumns {

        // Table name
        public static final String TABLE_NAME = "staff_contacts";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_STAFF_CONTACTS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_STAFF_CONTACTS;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_STAFF_CONTACTS;

        //column names
        public static final String COLUMN_STAFF_ID = "resident_id";
        /**
         * Several staff contact constants hold vendor-style strings: COLUMN_STAFF_NAME is
         * vendor_name, COLUMN_STAFF_CATEGORY is vendor_category, and COLUMN_STAFF_ID is
         * resident_id. SQL built from these constants uses those strings, so refer to columns
         * through the constants rather than retyping names inferred from the constant names.
         */
        public static final String COLUMN_STAFF_NAME = "vendor_name";
        public static final String COLUMN_STAFF_CATEGORY = "vendor_category";
        public static final String COLUMN_STAFF_PROFILE_PIC = "profile_pic";
        public static final String COLUMN_STAFF_VEHICLE = "vehicle_info";
        public static final String COLUMN_STAFF_EMAIL1 = "email_one";
        public static final String COLUMN_STAFF_EMAIL2 = "email_two";
        public static final String COLUMN_STAFF_MOBILE_NUM1 = "mobile_one";
        public static final String COLUMN_STAFF_MOBILE_NUM2 = "mobile_two";
        public static final String COLUMN_STAFF_TEL_NUM1 = "tel_one";
        public static final String COLUMN_STAFF_TEL_NUM2 = "tel_two";
        /**
         * Active and rated flags reuse is_vendor_active and is_vendor_rated, and the star columns
         * below reuse VendorContactsEntry's strings one for one.
         */
        public static final String COLUMN_STAFF_IS_ACTIVE = "is_vendor_active";
        public static final String COLUMN_STAFF_IS_RATED = "is_vendor_rated";
        public static final String COLUMN_STAFF_STAR_ONE = "star_one";
        public static final String COLUMN_STAFF_STAR_TWO = "star_two";
        public static final String COLUMN_STAFF_STAR_THREE = "star_three";
        public static final String COLUMN_STAFF_STAR_FOUR = "star_four";
        public static final String COLUMN_STAFF_STAR_FIVE = "star_five";
        public static final String COLUMN_STAFF_MY_RATING = "my_rating";
        public static final String COLUMN_STAFF_TOTAL_RATING = "total_rating";
        /**
         * buildStaffContactsUri(4) ends in /staff_contacts/4.
         */
        public static Uri buildStaffContactsUri(long DateContract) {
            return ContentUris.withAppendedId(CONTENT_URI, DateContract);
        }
    }
    /* End of Inner class that defines the table contents of the staff contacts table */





    public static long normalizeDate(long startDate) {
        // normalize the start date to the beginning of the day
        Time time = new Time();
        // normalizeDate truncates a millisecond instant to the start of its day. A no-argument
        // Time uses the device's default zone, and set(long) fills its fields and gmtoff, the zone
        // offset in seconds, for startDate; the next line needs that offset.
        time.set(startDate);
        // getJulianDay adds gmtoff seconds to the millisecond value before dividing into whole
        // days, so the day boundary falls at local midnight rather than UTC midnight. With gmtoff
        // 19800, 19,800,000 ms are added before dividing by 86,400,000.
        int julianDay = Time.getJulianDay(startDate, time.gmtoff);
        // setJulianDay moves the fields to 00:00 of that Julian day and returns the matching
        // millisecond value, so any two inputs on the same local day return the same long.
        return time.setJulianDay(julianDay);
    }


    /**
     * Contract for the complaint status enum table. Besides an id and name, each row has
     * valid_to_state, valid_role_for_state, a timestamp, comment_mandatory_or_not and status_order
     * columns, plus _id inherited from BaseColumns.
     */
    public static final class ComplaintStatusEnumEntry implements BaseColumns{

        // Table name
        public static final String TABLE_NAME = "complaint_status_enum_table";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(ApartmentContract.PATH_COMPLAINT_STATUS_ENUM_TABLE).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + ApartmentContract.PATH_COMPLAINT_STATUS_ENUM_TABLE;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + ApartmentContract.PATH_COMPLAINT_STATUS_ENUM_TABLE;

        //column names
        public static final String COLUMN_COMPLAINT_STATUS_ID="complaint_status_id";
        public static final String COLUMN_STATUS_NAME="status_name";
        public static final String COLUMN_VALID_TO_STATE="valid_to_state";
        public static final String COLUMN_VALID_ROLE_FOR_STATE="valid_role_for_state";
        public static final String COLUMN_TIMESTAMP="timestamp";
        public static final String COLUMN_COMMENT_MANDATORY_OR_NOT="comment_mandatory_or_not";
        /**
         * status_order gives queries a column to sort statuses by, for example as the sortOrder
         * argument of a query.
         */
        public static final String COLUMN_STATUS_ORDER = "status_order";
        public static Uri buildComplaintStatusUri(long complaintStatusId){
            return  ContentUris.withAppendedId(CONTENT_URI, complaintStatusId);
        }

    }
    /**
     * Contract for the complaint category enum table: category id, category name and timestamp
     * columns, plus the _id and _count names inherited from BaseColumns.
     */
    public static final class ComplaintCategoryEnumEntry implements BaseColumns{

        // Table name
        public static final String TABLE_NAME = "complaint_category_enum_table";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(ApartmentContract.PATH_COMPLAINT_CATEGORY_ENUM_TABLE).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + ApartmentContract.PATH_COMPLAINT_CATEGORY_ENUM_TABLE;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + ApartmentContract.PATH_COMPLAINT_CATEGORY_ENUM_TABLE;

        //column names
        public static final String COLUMN_COMPLAINT_CATEGORY_ID="complaint_category_id";
        /**
         * Both the id and name strings equal ComplaintBookEntry's category columns, so complaint
         * rows and category rows can be matched on complaint_category_id.
         */
        public static final String COLUMN_COMPLAINT_CATEGORY_NAME="complaint_category_name";
        public static final String COLUMN_TIMESTAMP="timestamp";
        //your unique methods
        public static Uri buildComplaintCategoryEnumUri(long complaintCategoryId){
            // buildComplaintCategoryEnumUri(6) ends in /complaint_category_enum_table/6.
            return  ContentUris.withAppendedId(CONTENT_URI, complaintCategoryId);
        }

    }
    /**
     * Contract for the complaint status progress table. Each row names a complaint and a status
     * through complaint_id and complaint_status_id, and carries a description, timestamp, cost and
     * payment values, an assignee with name, picture and mobile number, and progress images.
     */
    public static final class ComplaintStatusProgressEntry implements BaseColumns{

        // Table name
        public static final String TABLE_NAME = "complaint_status_progress_table";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(ApartmentContract.PATH_COMPLAINT_STATUS_PROGRESS_TABLE).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + ApartmentContract.PATH_COMPLAINT_STATUS_PROGRESS_TABLE;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + ApartmentContract.PATH_COMPLAINT_STATUS_PROGRESS_TABLE;

        //column names
        public static final String COLUMN_COMPLAINT_STATUS_PROGRESS_ID="complaint_status_progress_id";
        /**
         * complaint_id is the same string as ComplaintBookEntry.COLUMN_COMPLAINT_ID, so a
         * complaint's progress rows are selected with complaint_id = ? against this table.
         */
        public static final String COLUMN_COMPLAINT_ID="complaint_id";
        public static final String COLUMN_COMPLAINT_STATUS_ID="complaint_status_id";
        public static final String COLUMN_PROGRESS_DESCRIPTION="progress_description";
        public static final String COLUMN_TIMESTAMP="timestamp";
        /**
         * estimate_cost, actual_cost and is_paid differ from ComplaintBookEntry's
         * complaint_estimate_cost, complaint_actual_cost and complaint_is_paid, so values moved
         * between the two tables need these names mapped one to one.
         */
        public static final String COLUMN_ESTIMATE_COST="estimate_cost";
        public static final String COLUMN_ACTUAL_COST="actual_cost";
        public static final String COLUMN_IS_PAID="is_paid";
        /**
         * assigned_to, name, profile_pic and mobile_num sit on the progress row itself.
         */
        public static final String COLUMN_PROGRESS_ASSIGNED_TO="assigned_to";
        public static final String COLUMN_NAME="name";
        public static final String COLUMN_PROFILE_PIC="profile_pic";
        public static final String COLUMN_MOBILE_NUM="mobile_num";
        public static final String COLUMN_PROGRESS_IMAGES="progress_images";
        //your unique methods
        public static Uri buildComplaintStatusProgressUri(long complaintStatusProgressId){
            // buildComplaintStatusProgressUri(15) ends in /complaint_status_progress_table/15.
            return  ContentUris.withAppendedId(CONTENT_URI, complaintStatusProgressId);
        }

    }
    /**
     * Contract for the visitor list table: each row records one visit, with the visitor, the
     * resident and flat being visited, type and state ids with their names, request,
     * authorization, in and out times, and vehicle, photo and id proof columns.
     */
    public static final class VisitorListEntry implements BaseColumns{

        // table name
        public static final String TABLE_NAME="visitor_list_table";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(ApartmentContract.PATH_VISITOR_LIST_TABLE).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + ApartmentContract.PATH_VISITOR_LIST_TABLE;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + ApartmentContract.PATH_VISITOR_LIST_TABLE;

        // column names
        public static final String COLUMN_VISITING_ID = "visiting_id";
        /**
         * visiting_id and visitor_id are two distinct columns, and BaseColumns adds a third id
         * name, _id.
         */
        public static final String COLUMN_VISITOR_ID = "visitor_id";
        public static final String COLUMN_VISITOR_NAME = "visitor_name";
        public static final String COLUMN_VISITOR_MOBILE = "visitor_mobile";
        public static final String COLUMN_VISITING_PERSON_NAME = "visiting_person_name";
        public static final String COLUMN_VISITING_FLAT = "visiting_flat";
        public static final String COLUMN_VISITOR_TYPE_ID = "visitor_type_id";
        public static final String COLUMN_VISITOR_TYPE_NAME = "visitor_type_name";
        /**
         * The current state is held twice, as an id in visitor_current_state and as text in
         * visitor_current_state_name, in the same way the type uses visitor_type_id and
         * visitor_type_name.
         */
        public static final String COLUMN_VISITOR_CURRENT_STATE = "visitor_current_state";
        public static final String COLUMN_VISITOR_CURRENT_STATE_NAME = "visitor_current_state_name";
        /**
         * Request, authorized, out and in times are four separate columns, declared here in that
         * order.
         */
        public static final String COLUMN_VISITOR_REQUEST_TIME = "visitor_request_time";
        public static final String COLUMN_VISITOR_AUTHORIZED_TIME = "visitor_authorized_time";
        public static final String COLUMN_VISITOR_OUT_TIME = "visitor_out_time";
        public static final String COLUMN_VISITOR_IN_TIME = "visitor_in_time";
        public static final String COLUMN_VISITOR_REQUEST_DESCRITION = "visitor_request_descrition";
        public static final String COLUMN_VISITOR_REQUEST_PROGRESS = "visitor_request_progress";
        public static final String COLUMN_VISITOR_VEHICLE = "visitor_vehicle";
        public static final String COLUMN_VISITOR_REQUEST_DURATION = "visitor_request_duration";
        /**
         * visitorAccompaniedNo is camel case unlike its neighbours; SQLite still matches it
         * whatever the ASCII case used in a query.
         */
        public static final String COLUMN_VISITOR_ACCOMPANIED_NO = "visitorAccompaniedNo";
        public static final String COLUMN_VISITOR_PHOTO = "visitor_photo";
        public static final String COLUMN_VISITOR_ID_PROOF = "visitor_id_proof";


        //your unique methods
        public static Uri buildVisitorTableUri(long visitorTableId) {

            return  ContentUris.withAppendedId(CONTENT_URI, visitorTableId);
        }
    }

    /**
     * Contract for the visitor status enum table, whose status_name, valid_to_state,
     * valid_role_for_state and status_order strings match ComplaintStatusEnumEntry's, while its id
     * column is status_id and it has no timestamp or comment column.
     */
    public static final class VisitorStatusEnumEntry implements BaseColumns{

        // table name
        public static final String TABLE_NAME = "visitor_status_enum_table";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(ApartmentContract.PATH_VISITOR_STATUS_ENUM_TABLE).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + ApartmentContract.PATH_VISITOR_STATUS_ENUM_TABLE;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + ApartmentContract.PATH_VISITOR_STATUS_ENUM_TABLE;

        // column names
        public static final String COLUMN_STATUS_ID="status_id";
        /**
         * status_name, valid_to_state and valid_role_for_state are also column names in
         * complaint_status_enum_table, so a join of the two enum tables needs qualified names.
         */
        public static final String COLUMN_STATUS_NAME="status_name";
        public static final String COLUMN_VALID_TO_STATE="valid_to_state";
        public static final String COLUMN_VALID_ROLE_FOR_STATE="valid_role_for_state";
        public static final String COLUMN_STATUS_ORDER="status_order";

        //unique methods
        public static Uri buildVisitorStatusEnumUri(long visitorStatusId){
            // buildVisitorStatusEnumUri(1) ends in /visitor_status_enum_table/1.
            return  ContentUris.withAppendedId(CONTENT_URI, visitorStatusId);
        }

    }

    /**
     * Contract for the suggestion table: suggestion id, subject, message, timestamp and user_info
     * columns.
     */
    public static final class SuggestionListEntry implements BaseColumns {

        //table name
        public static final String TABLE_NAME = "suggestion_table";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(ApartmentContract.PATH_SUGGESTION_TABLE).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + ApartmentContract.PATH_SUGGESTION_TABLE;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + ApartmentContract.PATH_SUGGESTION_TABLE;

        //column names
        public static final String COLUMN_SUGGESTION_ID = "suggestion_id";
        public static final String COLUMN_SUGGESTION_SUBJECT = "subject";
        public static final String COLUMN_SUGGESTION_MESSAGE = "message";
        /**
         * The bare name timestamp is shared with the role, category, status, progress and staff
         * entries.
         */
        public static final String COLUMN_SUGGESTION_TIMESTAMP = "timestamp";
        public static final String COLUMN_SUGGESTION_USER_INFO = "user_info";

        //unique methods
        public static Uri buildSuggestionTableUri(long suggestionTableId) {

            // buildSuggestionTableUri(12) ends in /suggestion_table/12.
            return ContentUris.withAppendedId(CONTENT_URI, suggestionTableId);
        }

    }

    //Role enum table
    public static final class RoleEnumEntry implements BaseColumns{

        //table name
        public static final String TABLE_NAME = "role_enum_table";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(ApartmentContract.PATH_ROLE_ENUM_TABLE).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + ApartmentContract.PATH_ROLE_ENUM_TABLE;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + ApartmentContract.PATH_ROLE_ENUM_TABLE;

        //column names
        public static final String COLUMN_ROLE_ID="role_id";
        /**
         * role_id here is the string that admin, manager and both gatekeeper entries use for their
         * role column.
         */
        public static final String COLUMN_ROLE_NAME="role_name";
        /**
         * updated_by_person_id is also a StaffEntry column.
         */
        public static final String COLUMN_UPDATED_BY_PERSON_ID="updated_by_person_id";
        public static final String COLUMN_TIMESTAMP="timestamp";

        //unique methods
        public static Uri buildRoleUri(long eventId){
            // The eventId parameter is only passed through as the row id: buildRoleUri(1) ends in
            // /role_enum_table/1.
            return  ContentUris.withAppendedId(CONTENT_URI, eventId);
        }

    }
    //Skill enum table
    public static final class SkillEnumEntry implements BaseColumns{

        //table name
        public static final String TABLE_NAME = "skill_enum_table";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(ApartmentContract.PATH_SKILL_ENUM_TABLE).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + ApartmentContract.PATH_SKILL_ENUM_TABLE;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + ApartmentContract.PATH_SKILL_ENUM_TABLE;

        //column names
        public static final String COLUMN_SKILL_ID="skill_id";
        /**
         * skill_id is the same string as StaffHasSkillEntry.COLUMN_SKILL_ID, which is how a staff
         * member's skills are matched to their names.
         */
        public static final String COLUMN_SKILL_NAME="skill_name";

        //unique methods
        public static Uri buildSkillUri(long eventId){
            // buildSkillUri(3) ends in /skill_enum_table/3.
            return  ContentUris.withAppendedId(CONTENT_URI, eventId);
        }

    }
    //Start of Staff table
    public static final  class StaffEntry implements BaseColumns{
        //table name
        public static final String TABLE_NAME =  "staff_table";
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(ApartmentContract.PATH_STAFF_TABLE).build();
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + ApartmentContract.PATH_STAFF_TABLE;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + ApartmentContract.PATH_STAFF_TABLE;
        //column names
        public static final  String COLUMN_STAFF_ID="staff_id";
        /**
         * staff_id and emp_id are separate columns; person_id is the same string the admin and
         * manager contact entries use for their id column.
         */
        public static final  String COLUMN_EMP_ID="emp_id";
        public static final  String COLUMN_PERSON_ID = "person_id";
        /**
         * start_date and end_date are column names only; this class does not fix their format.
         */
        public static final  String COLUMN_START_DATE="start_date";
        public static final  String COLUMN_END_DATE="end_date";
        public static final  String COLUMN_MANAGER_ID="manager_id";
        /**
         * additional_skill lives on the staff row, apart from the skill pairs stored in
         * staff_has_skill_table.
         */
        public static final  String COLUMN_ADDITIONAL_SKILL="additional_skill";
        public static final  String COLUMN_ACTIVE="active";
        public static final  String COLUMN_TIMESTAMP="timestamp";
        public static final  String COLUMN_UPDATED_BY_PERSON_ID="updated_by_person_id";
        public static Uri buildStaffUri(long eventId){
        // buildStaffUri(20) ends in /staff_table/20.
        return ContentUris.withAppendedId(CONTENT_URI,eventId);
        }
    }
    //End of Staff table
    //start of staff_has_skill table
    public static final class StaffHasSkillEntry implements BaseColumns{
        //table name
        public static final String TABLE_NAME =  "staff_has_skill_table";
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(ApartmentContract.PATH_STAFF_HAS_SKILL_TABLE).build();
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + ApartmentContract.PATH_STAFF_HAS_SKILL_TABLE;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + ApartmentContract.PATH_STAFF_HAS_SKILL_TABLE;
        //column names
        public static final  String COLUMN_ID="id";
        /**
         * Each row pairs one skill_id with one staff_id, so a staff member with three skills takes
         * three rows; the row key is id, separate from the inherited _id name.
         */
        public static final String COLUMN_SKILL_ID="skill_id";
        public static final String COLUMN_STAFF_ID="staff_id";
        public static Uri buildStaffHasSkillUri(long id){
            // buildStaffHasSkillUri(2) ends in /staff_has_skill_table/2.
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }
    }
//end of staff has skill table
    // This table stores the staff gatekeeper check-in entries
    public static final class StaffGatekeeperEntry implements BaseColumns {

        // Table name
        public static final String TABLE_NAME = "staff_gatekeeper_entry";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_STAFF_GATEKEEPER_TABLE).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_STAFF_GATEKEEPER_TABLE;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_STAFF_GATEKEEPER_TABLE;

        //column names
        public static final String COLUMN_STAFF_ID="staff_id";
        /**
         * Each check-in row has a check_in_id and a resource plus parent resource pair, with
         * resourceName, resourceId, parentResourceName and parentResourceId in camel case.
         */
        public static final String COLUMN_CHECK_IN_ID="check_in_id";
        public static final String COLUMN_RESOURCE_NAME= "resourceName";
        public static final String COLUMN_RESOURCE_ID = "resourceId";
        public static final String COLUMN_PARENTRESOURCE_NAME ="parentResourceName";
        public static final String COLUMN_PARENT_RESOURCE_ID ="parentResourceId";
        public static final String COLUMN_STAFF_UNIQUE_ID ="unique_id";
        public static final String COLUMN_STAFF_ROLE_ID= "role_id";
        /**
         * First and last names here are person_first_name and person_last_name, not the
         * personFirstName style used by the admin and manager entries.
         */
        public static final String COLUMN_STAFF_FIRST_NAME= "person_first_name";
        public static final String COLUMN_STAFF_LAST_NAME= "person_last_name";
        public static final String COLUMN_STAFF_EMAIL1="email_one";
        public static final String COLUMN_STAFF_EMAIL2="email_two";
        /**
         * Phone columns are person_mobile_one, person_mobile_two, person_landline1 and
         * person_landline2, while the email columns keep the shared email_one and email_two
         * strings.
         */
        public static final String COLUMN_STAFF_MOBILE_NUM1="person_mobile_one";
        public static final String COLUMN_STAFF_MOBILE_NUM2="person_mobile_two";
        public static final String COLUMN_STAFF_LANDLINE1="person_landline1";
        public static final String COLUMN_STAFF_LANDLINE2="person_landline2";
        /**
         * The picture column is person_profile_pics, not the profile_pic used by the contact
         * entries.
         */
        public static final String COLUMN_STAFF_PROFILE_PIC= "person_profile_pics";
        public static final String COLUMN_STAFF_STATUS="staff_status";
        public static final String COLUMN_STAFF_IS_ACTIVE="is_staff_active";
        /**
         * checkInInfo and timeOn_Check_In hold the check-in details and time.
         */
        public static final String COLUMN_STAFF_CHECKIN_INFO="checkInInfo";
        public static final String COLUMN_STAFF_TIMEON_CHECK_IN="timeOn_Check_In";
        public static Uri buildStaffGatekeeperEntryUri(long staffGatekeeperEntryId){
            // buildStaffGatekeeperEntryUri(30) ends in /staff_gatekeeper_entry/30.
            return  ContentUris.withAppendedId(CONTENT_URI, staffGatekeeperEntryId);
        }
    }

    // This table stores the vendor gatekeeper check-in entries
    public static final class VendorGatekeeperEntry implements BaseColumns{

        // Table name
        public static final String TABLE_NAME = "vendor_gatekeeper_entry";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_VENDOR_GATEKEEPER_TABLE).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_VENDOR_GATEKEEPER_TABLE;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_VENDOR_GATEKEEPER_TABLE;

        //column names
        public static final String COLUMN_VENDOR_ID="staff_id";
        /**
         * From staff_id through timeOn_Check_In every column string equals StaffGatekeeperEntry's,
         * including COLUMN_VENDOR_ID, whose value is staff_id.
         */
        public static final String COLUMN_CHECK_IN_ID="check_in_id";
        public static final String COLUMN_RESOURCE_NAME= "resourceName";
        public static final String COLUMN_RESOURCE_ID = "resourceId";
        public static final String COLUMN_PARENTRESOURCE_NAME ="parentResourceName";
        public static final String COLUMN_PARENT_RESOURCE_ID ="parentResourceId";

        public static final String COLUMN_VENDOR_UNIQUE_ID ="unique_id";
        public static final String COLUMN_VENDOR_ROLE_ID= "role_id";
        public static final String COLUMN_VENDOR_FIRST_NAME= "person_first_name";
        public static final String COLUMN_VENDOR_LAST_NAME= "person_last_name";
        public static final String COLUMN_VENDOR_EMAIL1="email_one";
        public static final String COLUMN_VENDOR_EMAIL2="email_two";
        public static final String COLUMN_VENDOR_MOBILE_NUM1="person_mobile_one";
        public static final String COLUMN_VENDOR_MOBILE_NUM2="person_mobile_two";
        public static final String COLUMN_VENDOR_LANDLINE1="person_landline1";
        public static final String COLUMN_VENDOR_LANDLINE2="person_landline2";
        public static final String COLUMN_VENDOR_PROFILE_PIC= "person_profile_pics";

        /**
         * category is the one column string here with no counterpart in StaffGatekeeperEntry.
         */
        public static final String COLUMN_VENDOR_CATEGORY="category";
        public static final String COLUMN_VENDOR_STATUS="staff_status";
        public static final String COLUMN_VENDOR_IS_ACTIVE="is_staff_active";
        public static final String COLUMN_VENDOR_CHECKIN_INFO="checkInInfo";
        public static final String COLUMN_VENDOR_TIMEON_CHECK_IN="timeOn_Check_In";
        public static Uri buildVendorGatekeeperEntryUri(long vendorGatekeeperEntryId){
            // buildVendorGatekeeperEntryUri(31) ends in /vendor_gatekeeper_entry/31.
            return  ContentUris.withAppendedId(CONTENT_URI, vendorGatekeeperEntryId);
        }
    }
}
