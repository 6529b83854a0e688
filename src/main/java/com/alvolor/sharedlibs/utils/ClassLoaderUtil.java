package com.alvolor.sharedlibs.utils;

/**
 * Loads a class by its simple name from a package, checked against the base type the caller
 * expects. Failures are logged and give null.
 */
public class ClassLoaderUtil<T> {

    public static final String KA_SOCIAL_NETWORK_PROVIDERS_PACKAGE_NAME = "com.alvolor.sharedlibs.socialnetwork.Providers";
    public static final String KA_DATA_NETWORK_PROVIDERS_PACKAGE_NAME = "com.alvolor.sharedlibs.kaDataNetworks.providers";

    private static final String TAG = "ClassLoaderUtil";

    public Class<? extends T> loadClass(String packageName, String className, Class<T> baseClass) {
        try {
            Class<?> cls = Class.forName(packageName + "." + className);
            return cls.asSubclass(baseClass);
        } catch (ClassNotFoundException | ClassCastException e) {
            Log.e(TAG, "Cannot load " + packageName + "." + className, e);
            return null;
        }
    }

    /**
     * A new instance made with the class's no-argument constructor, or null.
     */
    public T loadInstance(String packageName, String className, Class<T> baseClass) {
        Class<? extends T> cls = loadClass(packageName, className, baseClass);
        if (cls == null)
            return null;
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.e(TAG, "Cannot create " + cls.getName(), e);
            return null;
        }
    }
}
