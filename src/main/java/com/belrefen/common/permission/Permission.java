package com.belrefen.common.permission;

/**
 * Value object for Android permission requests. It holds the permission {@link #name} and two flags.
 * <p/>
 * {@link #name} is the name of the permission (ex. {@link android.Manifest.permission#READ_EXTERNAL_STORAGE}).
 * <p/>
 * {@link #granted} is the flag indicates if permission is granted or denied.
 * <p/>
 */
public class Permission {

    /**
     * name
     */
    public final String name;
    /**
     * permission request result
     */
    public final boolean granted;
    /**
     * whether a rationale should be shown
     */
    public final boolean shouldShowRationale;

    /**
     * constructor
     *
     * @param name               permission name
     * @param granted            flag
     * @param shouldShowRequestPermissionRationale flag
     */
    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Permission that = (Permission) o;

        return granted == that.granted
                && shouldShowRationale == that.shouldShowRationale
                && name.equals(that.name);

    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + (granted ? 1 : 0);
        result = 31 * result + (shouldShowRationale ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "name='" + name + '\'' +
                ", granted=" + granted +
                ", shouldShowRequestPermissionRationale=" + shouldShowRationale +
                '}';
    }
}
