/*
 * Owns the app's local SQLite file: on first open SQLiteOpenHelper calls onCreate, which builds
 * fifteen tables from CREATE TABLE strings. When the stored schema version is below
 * DATABASE_VERSION it calls onUpgrade instead, which drops those same fifteen tables and rebuilds
 * them through onCreate. No table references another, so creation and drop order are free, but the
 * two methods must name the same tables. Every upgrade discards all stored rows, so anything
 * written before a version bump is lost.
 */
package com.alnora.myapartment.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ApartmentDbHelper extends SQLiteOpenHelper {
	
	/**
	 * Package-private so other classes in this package can name the same file; changing it makes
	 * the helper open a new, empty database and leaves the old file behind.
	 */
	final static String DATABASE_NAME = "apartment.db";
	/**
	 * Stored in the database file; raising it, say from 13 to 14, makes the next open call
	 * onUpgrade and wipe every table, while lowering it makes SQLiteOpenHelper call onDowngrade,
	 * which by default throws.
	 */
	private static final int DATABASE_VERSION = 13;
	public ApartmentDbHelper(Context context) {

		// A null CursorFactory selects the default cursor type; the database is created or
		// upgraded lazily, on the first getWritableDatabase or getReadableDatabase call, not in
		// this constructor.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper runs this inside a transaction, so if any execSQL below throws, none of the
	 * tables are kept and the next open tries onCreate again. Each table gets its own _id
	 * AUTOINCREMENT key; columns such as complaint_id or visitor_id carry no UNIQUE or NOT NULL
	 * constraint, so inserting the same complaint_id twice yields two rows. Under SQLite affinity
	 * rules VARCHAR columns store text and DATETIME columns numeric values.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// ------------------------------ Resident Complaint Book Table --------------------------------
		 final String createResidentComplaintBookTable = "CREATE TABLE complaint_book" 
				 + " (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE," 
			 		+	"complaint_id INTEGER, "
					+ "complaint VARCHAR, " 
					+ "complaint_open_timestamp DATETIME, "
					+ "complaint_closed_timestamp DATETIME, "
					+ "complaint_picture_path VARCHAR, "
					+ "complaint_category_id INTEGER, " 
					+	"complaint_status_id INTEGER, " 
					+	"person_id INTEGER, " 
					+	"complaint_progress VARCHAR, " 
					+	"complaint_raised_by VARCHAR, "
					+	"complaint_category_name VARCHAR, "
					+	"complaint_status VARCHAR, "
					+	"complaint_estimate_cost VARCHAR, "
					+	"complaint_actual_cost VARCHAR, "
					+	"complaint_is_paid INTEGER  "
				 + ");"; 
		
		 // ------------------------------ Other Resident Complaint Book Table --------------------------------
		 final String createOtherResidentComplaintBookTable = "CREATE TABLE other_complaint_book" 
				 + " (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE," 
				 +	"complaint_id INTEGER, "
				 + "complaint VARCHAR, " 
				 + "complaint_open_timestamp DATETIME, "
				 + "complaint_closed_timestamp DATETIME, "
				 + "complaint_picture_path VARCHAR, "
				 + "complaint_category_id INTEGER, " 
				 +	"complaint_status_id INTEGER, " 
				 +	"person_id INTEGER, " 
				 +	"complaint_progress VARCHAR, " 
				 +	"complaint_raised_by VARCHAR, "
				 +	"complaint_category_name VARCHAR, "
				 +	"complaint_status VARCHAR, "
				 +	"complaint_estimate_cost VARCHAR, "
				 +	"complaint_actual_cost VARCHAR, "
				 +	"complaint_is_paid INTEGER  "
				 + ");"; 
		 
		 // ------------------------------ Complaint Category Table --------------------------------
		 final String createComplaintCategoryEnumTable = "CREATE TABLE complaint_category_enum_table" 
				 + " (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE," 
					+	"complaint_category_id INTEGER, " 
				+	"complaint_category_name VARCHAR, " 
				+	"timestamp DATETIME  "
				 + ");"; 
		 
		 // ------------------------------ Complaint Status Table --------------------------------
		 final String createComplaintStatusEnumTable = "CREATE TABLE complaint_status_enum_table" 
				 + " (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE," 
					+	"complaint_status_id INTEGER, " 
				+	"comment_mandatory_or_not INTEGER, " 
				+	"timestamp DATETIME, "
				+	"status_name VARCHAR, "

				+	"status_order INTEGER, "
				+	"valid_role_for_state INTEGER, "
				+	"valid_to_state INTEGER  "
				 + ");"; 

		 // ------------------------------ Complaint Status Or Progress Table --------------------------------
		 final String createComplaintProgressTable = "CREATE TABLE complaint_status_progress_table" 
				 + " (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE," 
					+	"complaint_id INTEGER, " 
					+	"complaint_status_progress_id INTEGER, " 
					+	"complaint_status_id INTEGER, " 
					+	"timestamp DATETIME, "
					+	"name VARCHAR, "
					+	"mobile_num VARCHAR, "
					+	"profile_pic VARCHAR, "
					+	"progress_images VARCHAR, "
					+	"progress_description VARCHAR, "
					+	"assigned_to VARCHAR, "
					+	"estimate_cost INTEGER, "
					+	"actual_cost INTEGER, "
					+	"is_paid INTEGER  "

				 + ");"; 
		 
		 // ------------------------------ Resident Contacts --------------------------------		 
		 final String createResidentContactTable = "CREATE TABLE resident_contacts" 
				 + " (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE," 
					+	"resident_id INTEGER, " 
					+	"profile_pic VARCHAR, " 
					+	"resident_name VARCHAR, " 
					+	"mobile_one VARCHAR, "
					+	"mobile_two VARCHAR, "
					+	"tel_one VARCHAR, "
					+	"tel_two VARCHAR, "
					+	"email_one VARCHAR, "
					+	"email_two VARCHAR, "
					+	"flat_info VARCHAR, "
					+	"vehicle_info VARCHAR, "
					+	"owns_flat_info VARCHAR  "
				 + ");"; 	
		 
		// ------------------------------ Admin Contacts --------------------------------		 
		 final String createAdminContactTable = "CREATE TABLE admin_contacts" 
				 + " (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE," 
					+	"person_id INTEGER, " 
					+	"role_id VARCHAR, " 
					+	"profile_pic VARCHAR, " 
					+	"personFirstName VARCHAR, "
					+	"personLastName VARCHAR, "
					+	"mobile_one VARCHAR, "
					+	"mobile_two VARCHAR, "
					+	"tel_one VARCHAR, "
					+	"tel_two VARCHAR, "
					+	"email_one VARCHAR, "
					+	"email_two VARCHAR, "
					+	"flat_info VARCHAR, "
					+	"vehicle_info VARCHAR, "
					+	"owns_flat_info VARCHAR  "
				 + ");"; 			 
		 
		// ------------------------------ Manager Contacts --------------------------------		 
		 final String createManagerContactTable = "CREATE TABLE manager_contacts" 
				 + " (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE," 
					+	"person_id INTEGER, " 
					+	"role_id VARCHAR, " 
					+	"profile_pic VARCHAR, " 
					+	"personFirstName VARCHAR, "
					+	"personLastName VARCHAR, "
					+	"mobile_one VARCHAR, "
					+	"mobile_two VARCHAR, "
					+	"tel_one VARCHAR, "
					+	"tel_two VARCHAR, "
					+	"email_one VARCHAR, "
					+	"email_two VARCHAR, "
					+	"flat_info VARCHAR, "
					+	"vehicle_info VARCHAR, "
					+	"owns_flat_info VARCHAR  "
				 + ");"; 	
		 
		// ------------------------------ Staff Contacts --------------------------------		 
		 final String createStaffContactTable = "CREATE TABLE staff_contacts" 
				 + " (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE," 
					+	"resident_id INTEGER, " 
					+	"profile_pic VARCHAR, " 
					+	"vendor_name VARCHAR, "
					+	"mobile_one VARCHAR, "
					+	"mobile_two VARCHAR, "
					+	"tel_one VARCHAR, "
					+	"tel_two VARCHAR, "
					+	"email_one VARCHAR, "
					+	"email_two VARCHAR, "
					+	"vendor_category VARCHAR, "
					+	"my_rating VARCHAR, "
					+	"is_vendor_active INTEGER, "
					+	"total_rating INTEGER, "
					+	"star_one INTEGER, "
					+	"star_two INTEGER, "
					+	"star_three INTEGER, "
					+	"star_four INTEGER, "
					+	"star_five INTEGER, "
					+	"vehicle_info VARCHAR, "
					+	"is_vendor_rated INTEGER  "
				 + ");"; 	

		// ------------------------------ Vendor Contacts --------------------------------		 
		 final String createVendorContactTable = "CREATE TABLE vendor_contacts" 
				 + " (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE," 
					+	"vendor_id INTEGER, " 
					+	"profile_pic VARCHAR, " 
					+	"vendor_name VARCHAR, "
					+	"mobile_one VARCHAR, "
					+	"mobile_two VARCHAR, "
					+	"tel_one VARCHAR, "
					+	"tel_two VARCHAR, "
					+	"email_one VARCHAR, "
					+	"email_two VARCHAR, "
					+	"vendor_category VARCHAR, "
					+	"my_rating VARCHAR, "
					+	"is_vendor_active INTEGER, "
					+	"total_rating INTEGER, "
					+	"star_one INTEGER, "
					+	"star_two INTEGER, "
					+	"star_three INTEGER, "
					+	"star_four INTEGER, "
					+	"star_five INTEGER, "
					+	"vehicle_info VARCHAR, "
					+	"is_vendor_rated INTEGER  "
				 + ");"; 	
		 
		// ------------------------------ Suggestion Book Table --------------------------------
		 final String createSuggestionBookTable = "CREATE TABLE suggestion_table" 
				 + " (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE," 
			 		+	"suggestion_id INTEGER, " 
			 		+	"timestamp DATETIME, " 
					+	"subject VARCHAR, " 
					+	"message VARCHAR, " 
					+	"user_info VARCHAR  "
				 + ");"; 	
		 
		// ------------------------------ visitor table ----------------------------------------
		 final String createVisitorTable = "CREATE TABLE visitor_list_table" 
				 + " (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE," 
			 		+	"visitor_id INTEGER, " 
			 		+	"visitor_type_id INTEGER, "
			 		+	"visitor_current_state INTEGER, "
			 		+	"visitor_name VARCHAR, " 
			 		+	"visitor_type_name VARCHAR, "
			 		+	"visitor_current_state_name VARCHAR, "
			 		+	"visitor_mobile VARCHAR, " 
			 		+	"visitor_photo VARCHAR, "
			 		+	"visitor_vehicle VARCHAR, "
			 		+	"visitor_request_time DATETIME, " 
			 		+	"visitor_authorized_time DATETIME, "
			 		+	"visitor_in_time DATETIME, "
			 		+	"visitor_out_time DATETIME, " 
			 		+	"visiting_id INTEGER, " 
			 		+	"visiting_person_name VARCHAR, "
			 		+	"visiting_flat VARCHAR, "
			 		+	"visitor_request_progress VARCHAR, "
			 		+	"visitor_request_duration VARCHAR ," 
			 		+	"visitor_request_descrition VARCHAR, " 
					+	"visitorAccompaniedNo VARCHAR, "
					+	"visitor_id_proof VARCHAR  "
				 + ");"; 	
		 
		// ------------------------------ visitor status table ----------------------------------------
		 final String createVisitorStatusTable = "CREATE TABLE visitor_status_enum_table" 
				 + " (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE," 
			 		+	"status_id INTEGER, " 
			 		+	"status_name VARCHAR, " 
					+	"status_order INTEGER, " 
					+	"valid_role_for_state INTEGER, " 
					+	"valid_to_state INTEGER  "
				 + ");"; 
		 
		// ------------------------------ staff gatekeeper entry table ----------------------------------------
		 final String createStaffGateKeeperEntryTable = "CREATE TABLE staff_gatekeeper_entry" 
				 + " (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE," 
				 	+	"check_in_id INTEGER, "
				 	+	"role_id INTEGER, " 
				 	+	"staff_id INTEGER, "
					+	"person_profile_pics VARCHAR, " 
					+	"person_last_name VARCHAR, "
					+	"person_first_name VARCHAR, "
					+	"person_mobile_one VARCHAR, "
					+	"person_mobile_two VARCHAR, "
					+	"email_one VARCHAR, "
					+	"email_two VARCHAR, "
					+	"person_landline1 VARCHAR, "
					+	"person_landline2 VARCHAR, "
					+	"is_staff_active VARCHAR, "
					+	"timeOn_Check_In DATETIME, " 
					+	"checkInInfo VARCHAR, " 
					+	"resourceId VARCHAR, " 
					+	"resourceName VARCHAR, " 
					+	"parentResourceId VARCHAR, " 
					+	"parentResourceName VARCHAR, " 
					+	"staff_status INTEGER, " 
					+	"unique_id VARCHAR  "
				 + ");"; 
		 
		// ------------------------------ vendor gatekeeper entry table ----------------------------------------
		 final String createVendorGateKeeperEntryTable = "CREATE TABLE vendor_gatekeeper_entry" 
				 + " (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE," 
				 	+	"check_in_id INTEGER, "
				 	+	"role_id INTEGER, "
				 	+	"staff_id INTEGER, "
					+	"person_profile_pics VARCHAR, " 
					+	"person_first_name VARCHAR, "
					+	"person_last_name VARCHAR, "
					+	"person_mobile_one VARCHAR, "
					+	"person_mobile_two VARCHAR, "
					+	"email_one VARCHAR, "
					+	"email_two VARCHAR, "
					+	"person_landline1 VARCHAR, "
					+	"person_landline2 VARCHAR, "
					+	"is_staff_active VARCHAR, "
					+	"timeOn_Check_In DATETIME, " 
					+	"checkInInfo VARCHAR, " 
					+	"staff_status INTEGER, " 
					+	"category VARCHAR, "
					+	"resourceId VARCHAR, " 
					+	"resourceName VARCHAR, " 
					+	"parentResourceId VARCHAR, " 
					+	"parentResourceName VARCHAR, " 
					+	"unique_id VARCHAR  "
				 + ");"; 
		 
		 // complaint_book keeps category and status both as ids and as names, and nothing in the
		 // schema links the two, so an update changing complaint_status_id has to set
		 // complaint_status itself.
		 db.execSQL( createResidentComplaintBookTable );
		 // other_complaint_book has exactly the same columns in the same order as complaint_book,
		 // so code reading either can share column names and indexes.
		 db.execSQL( createOtherResidentComplaintBookTable );
		 // Both enum tables map ids to names and ordering data; the status table holds
		 // valid_role_for_state and valid_to_state as a single integer each per row.
		 db.execSQL( createComplaintCategoryEnumTable );
		 db.execSQL( createComplaintStatusEnumTable );
		 // Here estimate_cost and actual_cost are INTEGER, while complaint_book keeps
		 // complaint_estimate_cost and complaint_actual_cost as VARCHAR, so the same amount must
		 // be read as a number here and as text there.
		 db.execSQL( createComplaintProgressTable );
		 // resident_contacts keys people by resident_id and stores one resident_name, unlike the
		 // admin and manager tables, which use person_id and role_id and split first and last
		 // names.
		 db.execSQL( createResidentContactTable );	
		 // admin_contacts and manager_contacts have identical columns, so one row mapping can
		 // serve both.
		 db.execSQL( createAdminContactTable );
		 db.execSQL( createManagerContactTable );
		 // staff_contacts and vendor_contacts differ only in the first column name, resident_id
		 // versus vendor_id; ratings are kept as per-star counts plus total_rating, with my_rating
		 // as text.
		 db.execSQL( createStaffContactTable );
		 db.execSQL( createVendorContactTable );
		 db.execSQL( createSuggestionBookTable );		 
		 // visitor_list_table holds visitor state both as visitor_current_state and as its name,
		 // plus four DATETIME columns for request, authorization, entry and exit.
		 db.execSQL( createVisitorTable );
		 db.execSQL( createVisitorStatusTable );
		 // The two gatekeeper tables share columns but not order: first and last name are swapped,
		 // staff_status sits elsewhere, and only the vendor table has category, so positional
		 // column indexes cannot be reused between them.
		 db.execSQL( createStaffGateKeeperEntryTable ); 
		 db.execSQL( createVendorGateKeeperEntryTable ); 		 
	}

	/**
	 * oldVersion and newVersion are ignored, so every upgrade, from any older version, takes the
	 * same path: drop all fifteen tables, then rebuild empty ones. Like onCreate this runs inside
	 * the helper's transaction, so a failure leaves the old schema and version in place.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		 // IF EXISTS lets the drop succeed even when an older schema lacked the table; a table
		 // added to onCreate must also get a drop here, because onCreate uses plain CREATE TABLE
		 // and would fail on an existing one.
		 db.execSQL("DROP TABLE IF EXISTS complaint_category_enum_table");
		 db.execSQL("DROP TABLE IF EXISTS complaint_status_enum_table");
		 db.execSQL("DROP TABLE IF EXISTS complaint_book");		 
		 db.execSQL("DROP TABLE IF EXISTS other_complaint_book");
		 db.execSQL("DROP TABLE IF EXISTS complaint_status_progress_table");
		 db.execSQL("DROP TABLE IF EXISTS resident_contacts");		 
		 db.execSQL("DROP TABLE IF EXISTS admin_contacts");
		 db.execSQL("DROP TABLE IF EXISTS manager_contacts");
		 db.execSQL("DROP TABLE IF EXISTS staff_contacts");
		 db.execSQL("DROP TABLE IF EXISTS vendor_contacts");
		 db.execSQL("DROP TABLE IF EXISTS suggestion_table");
		 db.execSQL("DROP TABLE IF EXISTS visitor_list_table");
		 db.execSQL("DROP TABLE IF EXISTS visitor_status_enum_table");
		 db.execSQL("DROP TABLE IF EXISTS staff_gatekeeper_entry");
		 db.execSQL("DROP TABLE IF EXISTS vendor_gatekeeper_entry");		 
		 // Rebuilding through onCreate gives fresh installs and upgraded ones the same schema.
		 onCreate(db);
		
	}

}
