package info.magnolia.license;

/**
 * Stand-in for the CMS host's licence; it holds no key.
 */
public class License {
}
