/*
 * Represents one customer, filled either by Gson from JSON keys or from a customers provider row
 * by fromCursor, and written back with toContentValues through save or update. JSON keys and
 * column names differ, for example firstname against first_name and familyname against last_name.
 * The birth date is held as a Date but stored as yyyy-MM-dd text. Static methods build
 * CursorLoaders that filter by office, by employee type and by a search substring, and they also
 * count rows or map ids to revisions. Instance helpers list this customer's documents and check
 * whether its code is already stored.
 */
package com.jaltenix.mc.ed.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.annotation.Nullable;
import androidx.loader.content.CursorLoader;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.contentproviders.CustomerProvider;
import com.jaltenix.mc.ed.data.contentproviders.DocumentsProvider;
import com.jaltenix.mc.mrz.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Customer implements BaseColumns, Serializable {
    private static final String LOG_TAG = "Customer";

    public static final String BIRTH_DATE_FORMAT = "yyyy-MM-dd";

    private static final long serialVersionUID = 6365864401194136897L;

    /**
     * Maps each constant to the lowercase text kept in the type column; fromValue turns that text
     * back into a constant.
     */
    public enum CustomerType {
        STANDARD("standard"), EMPLOYEE("employee");

        private final String value;
        private CustomerType(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
        /**
         * Never returns null. Null, or any text that is not an exact case-sensitive match, falls
         * back to STANDARD, so EMPLOYEE in capitals gives STANDARD.
         */
        public static CustomerType fromValue(String value) {
            if (value == null) {
                return STANDARD;
            }
            for (CustomerType customerType : CustomerType.values()) {
                if (customerType.value.equals(value)) {
                    return customerType;
                }
            }
            return STANDARD;
        }
    }

    private int id;

    /**
     * Uses the same name, id_office, in JSON and in the column that the office loaders filter on.
     */
    @SerializedName("id_office")
    private int idOffice;
    private int contactId;
    private String code;
    @SerializedName("firstname")
    private String firstName;
    @SerializedName("familyname")
    private String lastName;
    private String email;
    private String phone;
    private String address;
    private String city;
    @SerializedName("zip_code")
    private String zipCode;
    @SerializedName("company_name")
    private String companyName;
    /**
     * Gson reads this from the birth_date key, while the database holds the same value as text in
     * BIRTH_DATE_FORMAT.
     */
    @SerializedName("birth_date")
    private Date birthDate;
    @SerializedName("birth_location")
    private String birthLocation;
    @SerializedName("birth_zip_code")
    private String birthZipCode;
    private int revision;
    /**
     * Starts as STANDARD, so a Customer built without a type still writes standard to the type
     * column.
     */
    @SerializedName("type")
    private CustomerType type = CustomerType.STANDARD;

    /**
     * Counts all customer rows by loading them into a cursor, and returns 0 when no cursor is
     * returned.
     */
    public static int count(Context context) {
        int count = 0;

        Cursor cursor = context.getContentResolver().query(
                CustomerProvider.CONTENT_URI, null, null, null, null
        );
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Package-private lookup by _id, with the int passed as text. Only the first row is read, and
     * null is returned when no row matches or no cursor is given.
     */
    @Nullable
    static Customer getById(Context context, int customerId) {
        Customer customer = null;

        String[] selectionArgs = { Integer.toString(customerId) };

        Cursor cursor = context.getContentResolver().query(
                CustomerProvider.CONTENT_URI, null, _ID + " = ?",
                selectionArgs, null
        );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                customer = fromCursor(cursor);
            }
            cursor.close();
        }
        return customer;
    }

    /**
     * Loads every customer row; orderBy is passed to the provider unchanged.
     */
    public static CursorLoader createListLoader(Context context, String orderBy) {
        return new CursorLoader(context, CustomerProvider.CONTENT_URI, null, null, null, orderBy);
    }
    /**
     * Wraps the text in % on both sides so that any column containing it matches. The same pattern
     * fills all five placeholders, so searching 12 matches a code such as A123 or an email
     * containing 12.
     */
    public static CursorLoader createSearchLoader(Context context, String searchText, String orderBy) {
        String[] selectionArgs = { "%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%" };
        return new CursorLoader(
                context, CustomerProvider.CONTENT_URI, null,
                "(" +
                "first_name LIKE ? OR " +
                "last_name LIKE ? OR " +
                "email LIKE ? OR " +
                "code LIKE ? OR " +
                "company_name LIKE ?)",
                selectionArgs, orderBy
        );
    }


    /**
     * Limits rows to one office, with the id turned into text for the placeholder.
     */
    public static CursorLoader createOfficeLoader(Context context, int officeId, String orderBy) {
        String[] selectionArgs = { Integer.toString(officeId) };
        return new CursorLoader(
                context, CustomerProvider.CONTENT_URI, null,
                "id_office =?", selectionArgs, orderBy
        );
    }
    /**
     * The argument order must follow the placeholders: office id first, then the five search
     * patterns. For office 7 and the text ab, the array is 7, %ab%, %ab%, %ab%, %ab%, %ab%.
     */
    public static CursorLoader createOfficeSearchLoader(Context context, int officeId, String searchText, String orderBy) {
        String[] selectionArgs = { Integer.toString(officeId), "%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%" };
        return new CursorLoader(
                context, CustomerProvider.CONTENT_URI, null,
                "id_office =? AND (" +
                "first_name LIKE ? OR " +
                "last_name LIKE ? OR " +
                "email LIKE ? OR " +
                "code LIKE ? OR " +
                "company_name LIKE ?)",
                selectionArgs, orderBy
        );
    }


    /**
     * Restricts rows to one office and to a type column equal to employee, the value of
     * CustomerType.EMPLOYEE.
     */
    public static CursorLoader createEmployeeLoader(Context context, int officeId, String orderBy) {
        String[] selectionArgs = { Integer.toString(officeId), CustomerType.EMPLOYEE.getValue() };
        return new CursorLoader(
                context, CustomerProvider.CONTENT_URI, null,
                "id_office =? AND " +
                "type =?",
                selectionArgs, orderBy
        );
    }

    /**
     * Combines the employee filter with the substring search. The seven arguments line up with the
     * seven placeholders: office id, type, then one pattern per searched column.
     */
    public static CursorLoader createEmployeeSearchLoader(Context context, int officeId, String searchText, String orderBy) {
        String[] selectionArgs = {
                Integer.toString(officeId),
                CustomerType.EMPLOYEE.getValue(),
                "%" + searchText + "%",
                "%" + searchText + "%",
                "%" + searchText + "%",
                "%" + searchText + "%",
                "%" + searchText + "%"
        };
        return new CursorLoader(
                context, CustomerProvider.CONTENT_URI, null,
                "id_office =? AND " +
                "type =? AND (" +
                "first_name LIKE ? OR " +
                "last_name LIKE ? OR " +
                "email LIKE ? OR " +
                "code LIKE ? OR " +
                "company_name LIKE ?)",
                selectionArgs, orderBy
        );
    }


    /**
     * Reads only _id and revision into a map keyed by id. Ids of 0 or less are dropped, so rows
     * (0,2) and (9,5) give {9=5}, and a later duplicate id overwrites an earlier one.
     */
    public static HashMap<Integer, Integer> getRevisionMap(Context context) {
        HashMap<Integer, Integer> revisions = new HashMap<>();

        Cursor cursor = context.getContentResolver().query(CustomerProvider.CONTENT_URI,
                new String[] { _ID, "revision" },
                null, null, null
        );
        if (cursor != null) {
            // The do-while runs its body before checking, so moveToFirst must succeed first or an
            // empty cursor would be read with no current row.
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(_ID);
                int revIndex = cursor.getColumnIndex("revision");
                do {
                    int id = cursor.getInt(idIndex);
                    int revision = cursor.getInt(revIndex);
                    if (id > 0) {
                        revisions.put(id, revision);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return revisions;
    }

    public int getRevision() {
        return revision;
    }

    /**
     * Formats with the same pattern that fromCursor parses, so the birth_date column round-trips
     * as a four-digit year, two-digit month and two-digit day joined by hyphens. Returns null when
     * no birth date is set, and toContentValues then stores NULL.
     */
    @Nullable
    public String getBirthDateText() {
        if (birthDate == null) {
            return null;
        }
        return DateUtils.format(birthDate, BIRTH_DATE_FORMAT, Locale.getDefault());
    }

    public CustomerType getType() {
        return type;
    }

    public String getZipCode() {
        return zipCode;
    }

    /**
     * Inserts this customer's row built by toContentValues. Any exception is printed and not
     * rethrown, so the caller gets no sign that the insert failed.
     */
    public void save(Context context) {
        try {
            context.getContentResolver().insert(CustomerProvider.CONTENT_URI, toContentValues());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public void setBirthLocation(String birthLocation) {
        this.birthLocation = birthLocation;
    }

    public void setBirthZipCode(String birthZipCode) {
        this.birthZipCode = birthZipCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdOffice(int idOffice) {
        this.idOffice = idOffice;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setType(CustomerType type) {
        this.type = type;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * Reads the current row, so the cursor must already be positioned and include every column
     * named here. The birth_date text is parsed with BIRTH_DATE_FORMAT before the setters run, and
     * the type text goes through CustomerType.fromValue, so an unknown or NULL value becomes
     * STANDARD.
     */
    public static Customer fromCursor(Cursor cursor) {
        Customer customer = new Customer();

        int idIndex = cursor.getColumnIndex(BaseColumns._ID);
        int mIdOfficeIndex = cursor.getColumnIndex("id_office");
        int mCodeIndex = cursor.getColumnIndex("code");
        int firstNameIndex = cursor.getColumnIndex("first_name");
        int lastNameIndex = cursor.getColumnIndex("last_name");
        int emailIndex = cursor.getColumnIndex("email");
        int phoneIndex = cursor.getColumnIndex("phone");
        int addressIndex = cursor.getColumnIndex("address");
        int cityIndex = cursor.getColumnIndex("city");
        int zipCodeIndex = cursor.getColumnIndex("zip_code");
        int companyNameIndex = cursor.getColumnIndex("company_name");
        int birthDateIndex = cursor.getColumnIndex("birth_date");
        int birthLocationIndex = cursor.getColumnIndex("birth_location");
        int birthZipCodeIndex = cursor.getColumnIndex("birth_zip_code");
        int revisionIndex = cursor.getColumnIndex("revision");
        int typeIndex = cursor.getColumnIndex("type");

        Date birthDate = DateUtils.parseDate(
                cursor.getString(birthDateIndex), BIRTH_DATE_FORMAT, Locale.getDefault()
        );
        customer.setId(cursor.getInt(idIndex));
        customer.setIdOffice(cursor.getInt(mIdOfficeIndex));
        customer.setCode(cursor.getString(mCodeIndex));
        customer.setFirstName(cursor.getString(firstNameIndex));
        customer.setLastName(cursor.getString(lastNameIndex));
        customer.setEmail(cursor.getString(emailIndex));
        customer.setPhone(cursor.getString(phoneIndex));
        customer.setAddress(cursor.getString(addressIndex));
        customer.setCity(cursor.getString(cityIndex));
        customer.setZipCode(cursor.getString(zipCodeIndex));
        customer.setCompanyName(cursor.getString(companyNameIndex));
        customer.setBirthDate(birthDate);
        customer.setBirthLocation(cursor.getString(birthLocationIndex));
        customer.setBirthZipCode(cursor.getString(birthZipCodeIndex));
        customer.setRevision(cursor.getInt(revisionIndex));
        customer.setType(CustomerType.fromValue(cursor.getString(typeIndex)));

        return customer;
    }

    /**
     * Writes column names, not JSON keys, and takes the birth date as text from getBirthDateText;
     * the type is stored as its lowercase value.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(_ID, getId());
        cv.put("id_office", getIdOffice());
        cv.put("code", getCode());
        cv.put("first_name", getFirstName());
        cv.put("last_name", getLastName());
        cv.put("email", getEmail());
        cv.put("phone", getPhone());
        cv.put("address", getAddress());
        cv.put("city", getCity());
        cv.put("zip_code", getZipCode());
        cv.put("company_name", getCompanyName());
        cv.put("birth_date", getBirthDateText());
        cv.put("birth_location", getBirthLocation());
        cv.put("birth_zip_code", getBirthZipCode());
        cv.put("revision", getRevision());
        cv.put("type", getType().getValue());

        return cv;
    }

    /**
     * Updates the row whose _id equals this customer's id with every column from toContentValues,
     * _id included. Exceptions are printed and not rethrown.
     */
    public void update(Context context) {
        String[] selectionArgs = { Integer.toString(getId()) };
        try {
            ContentValues cv = toContentValues();
            context.getContentResolver().update(
                    CustomerProvider.CONTENT_URI, cv, _ID + "=?", selectionArgs
            );
            cv.clear();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one stored row has this instance's code, which includes this customer's
     * own row once it has been saved. Returns false when no cursor is returned.
     */
    public boolean hasCode(Context context) {
        boolean hasCode = false;
        String[] selectionArgs = { code };

        Cursor cursor = context.getContentResolver().query(
                CustomerProvider.CONTENT_URI, null, "code = ?",
                selectionArgs, null
        );
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                hasCode = true;
            }
            cursor.close();
        }
        return hasCode;
    }

    public String getAddress() {
        return address;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public String getBirthLocation() {
        return birthLocation;
    }

    public String getBirthZipCode() {
        return birthZipCode;
    }

    public String getCity() {
        return city;
    }

    public String getCode() {
        return code;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * Returns every document whose customer_id equals this id, in the order the provider gives
     * them. The list is empty, never null, when there are none.
     */
    public List<Document> getDocuments(Context context) {
        List<Document> documents = new ArrayList<Document>();

        String[] selectionArgs = { Integer.toString(id) };
        Cursor cursor = context.getContentResolver().query(
                DocumentsProvider.CONTENT_URI, null, "customer_id = ?",
                selectionArgs, null
        );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    documents.add(Document.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return documents;
    }

    /**
     * Scans all of this customer's documents without stopping early, so when several are driver
     * licences the last one in provider order is returned; null when there are none.
     */
    @Nullable
    public Document getDriverLicense(Context context) {
        Document driverLicenseDocument = null;
        List<Document> documents = getDocuments(context);

        for (Document document : documents) {
            if (document.getType() == Document.Type.DRIVER_LICENSE) {
                driverLicenseDocument = document;
            }
        }
        return driverLicenseDocument;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Lists identity and contact fields only; birth data, city and zip code are left out.
     */
    @Override
    public String toString() {
        return "Customer{" +
                "id=" + id +
                ", code='" + code + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", address='" + address + '\'' +
                ", revision=" + revision +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", companyName='" + companyName + '\'' +
                ", idOffice=" + idOffice +
                ", type=" + type +
                '}';
    }

    public int getId() {
        return id;
    }

    public int getIdOffice() {
        return idOffice;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Joins first and last name with a single space, so A and B give A B.
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    public String getPhone() {
        return phone;
    }
}
