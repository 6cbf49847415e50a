/*
 * Stand-in for the maker's platform library (com.ralvalor.platform), which can't be had:
 * its class path scanner, handing on to ClassGraph.
 */
package com.ralvalor.platform.scan;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;

import java.util.List;

public final class ClassScanUtil {

    private ClassScanUtil() {
    }

    /** The classes of the package and its sub-packages on the class path, from folders and jars. */
    public static List<Class<?>> getClasses(String packageName) {
        try (ScanResult result = new ClassGraph().enableClassInfo().acceptPackages(packageName).scan()) {
            return result.getAllClasses().loadClasses();
        }
    }
}
