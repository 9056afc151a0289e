/*
 * Fixed description of a generator: a code used as its lookup key, a display title and version,
 * and an obsolete flag, all set once by the constructor.
 */
package com.garlenia.dev.SkeletonKey.DomainModel.Password;

public class GeneratorInfo {

    private String code;
    private String title;
    private String version;
    private boolean isObsolete;

    /**
     * Shows title and version, for example "Ranlux - 1".
     */
    @Override
    public String toString() {
        return String.format("%s - %s", title, version);
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    public boolean isObsolete() {
        return isObsolete;
    }

    public GeneratorInfo(String code, String title, String version, boolean obsolete) {
        this.code = code;
        this.title = title;
        this.version = version;
        this.isObsolete = obsolete;
    }

}
