/*
 * Holds the settings the recogniser reads when it builds its client and its label requests, and
 * declares how this module takes part in licensing.
 */
package info.magnolia.ai.image.amazon;

import info.magnolia.license.EnterpriseLicensedModule;
import info.magnolia.license.License;
import info.magnolia.license.LicenseStatus;

import java.util.List;

import javax.inject.Singleton;

/**
 * Amazon Rekognition configuration.
 */
@Singleton
public class AmazonImageRecogniserConfiguration implements EnterpriseLicensedModule {

    private String regionName;
    /**
     * Sent as-is in each request; the recogniser does not validate it locally.
     */
    private int maxLabels;
    private float minConfidence;
    /**
     * Compared against the subtype after "image/", for example "jpeg" or "png".
     */
    private List<String> supportedFormats;

    public String getRegionName() {
        return regionName;
    }

    public int getMaxLabels() {
        return maxLabels;
    }

    public float getMinConfidence() {
        return minConfidence;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setMaxLabels(int maxLabels) {
        this.maxLabels = maxLabels;
    }

    public void setMinConfidence(float minConfidence) {
        this.minConfidence = minConfidence;
    }

    public List<String> getSupportedFormats() {
        return supportedFormats;
    }

    public void setSupportedFormats(List<String> supportedFormats) {
        this.supportedFormats = supportedFormats;
    }

    @Override
    public String[] getSupportedEditions() {
        // Names one edition.
        return new String[]{"enterprise-professional"};
    }

    @Override
    public boolean isDemoAllowed() {
        return true;
    }

    @Override
    public boolean isForceCheck() {
        // Returns false.
        return false;
    }

    @Override
    public LicenseStatus checkLicense(License license) {
        // Returns a new status that wraps the given license, whatever that license contains.
        return new LicenseStatus(0, "", license);
    }
}
