package info.magnolia.license;

/**
 * Stand-in for the CMS host's result of a licence check.
 */
public class LicenseStatus {

    public static final int STATUS_VALID = 0;

    private final int status;

    public LicenseStatus(int status, String message, License license) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
