package com.jaltenix.mc.ed.data.model.upload;

/**
 * This class represents the <code>CheckSum</code> object associating a file name
 * with its checksum, used to check the <b>data integrity</b>.
 */

public class CheckSum {
    /**
     * This is static, so it belongs to the class and is not part of any CheckSum instance.
     */
    public static String LOG_TAG = CheckSum.class.getSimpleName();

    private String filename;
    private String checkSum;

    /**
     * Both values are stored as given. This class neither computes nor compares the checksum.
     */
    public CheckSum (String filename, String checkSum) {
        this.filename = filename;
        this.checkSum = checkSum;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public String getFilename() {
        return filename;
    }

    public void setCheckSum( String checkSum ) {
        this.checkSum = checkSum;
    }

    public void setFilename( String filename ) {
        this.filename = filename;
    }
}
