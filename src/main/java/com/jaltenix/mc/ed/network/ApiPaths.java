/*
 * Groups the path fragments of the server's endpoints as public string constants, each starting
 * with a slash so it can be appended to a base URL or to another fragment. The class holds no
 * state and no logic; callers combine the fragments they need.
 */
package com.jaltenix.mc.ed.network;

/**
 * Api endpoint paths definition.
 */
public class ApiPaths {
    /**
     * Unlike the other constants, this value spans several segments, including a version segment,
     * so appending another fragment yields a full versioned dashboard route.
     */
    public static final String DASHBOARD_API_PATH = "/dashboard/api/v1";
    public static final String AUTHENTICATION_PATH = "/authentication";
    public static final String SYNCHRO_STATUS_PATH = "/getSynchroStatus";
    public static final String COMPACT_STATUS_PATH = "/getCompactStatus";
    public static final String  UPDATES_PATH = "/getUpdates";
    public static final String UPDATE_APK_PATH = "/getUpdateAPK";
    public static final String PICTURE_PATH = "/getPicture";
    public static final String UPLOAD_PICTURE_PATH = "/uploadPicture";
    public static final String APK_PATH = "/getAPK";
    /**
     * Paths are matched exactly as written, so the lowercase spelling here and in the other
     * lowercase constants must stay as it is.
     */
    public static final String FILE_PATH = "/getfile";
    public static final String GET_VEHICLE_PATH = "/getvehicle";
    public static final String APPLICATION_PATH = "/application";
    public static final String CUSTOMER_PATH = "/customer";
    public static final String VEHICLE_PATH = "/vehicle";
    public static final String CONTRACT_PATH = "/contract";
    public static final String CREATE_PATH = "/create";
    public static final String UPDATE_PATH = "/update";
    public static final String ATTACHMENTS_PATH = "/attachments";
    public static final String REST_PATH = "/rest";
    public static final String UPLOAD_ZIP_PATH = "/uploadZip";
    public static final String COMPANY_PATH = "/company";
    public static final String GET_CGU_PATH = "/getcgu";
}
