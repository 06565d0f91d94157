package info.magnolia.license;

/**
 * Stand-in for the CMS host's contract of a module that needs a licence.
 */
public interface EnterpriseLicensedModule {

    String[] getSupportedEditions();

    boolean isDemoAllowed();

    boolean isForceCheck();

    LicenseStatus checkLicense(License license);
}
