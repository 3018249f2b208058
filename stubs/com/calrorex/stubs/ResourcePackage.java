// Stands in for the robot's resource package com.calrorex.resources, whose assets/dance/<name>.json
// files are the dance orchestrations. The pom zips stubs/resources/assets into
// target/stubs/com.calrorex.resources.zip; install() puts that zip into the package manager as the
// package's source, so createPackageContext(...).getAssets() reads the JSON files from it.
package com.calrorex.stubs;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

public final class ResourcePackage {

    public static final String PACKAGE_NAME = "com.calrorex.resources";
    private static final String ZIP = "target/stubs/com.calrorex.resources.zip";

    private ResourcePackage() {
    }

    public static void install(Application app) {
        String path = new File(ZIP).getAbsolutePath();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE_NAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE_NAME;
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
