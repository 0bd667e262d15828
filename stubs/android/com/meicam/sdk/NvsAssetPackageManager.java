// Stand-in for the Meishe SDK's NvsAssetPackageManager: installing an effect package needs its
// licence to be verified, and no licence ships, so every install is refused.
package com.meicam.sdk;

public class NvsAssetPackageManager {
    private static final int ASSET_PACKAGE_MANAGER_ERROR_LICENSE_REFUSED = 1;

    NvsAssetPackageManager() {
    }

    /** Refuses the package: nothing is installed and packageId stays as it was. */
    public int installAssetPackage(String packagePath, String licensePath, int type, boolean synchronous,
                                   StringBuilder packageId) {
        return ASSET_PACKAGE_MANAGER_ERROR_LICENSE_REFUSED;
    }
}
