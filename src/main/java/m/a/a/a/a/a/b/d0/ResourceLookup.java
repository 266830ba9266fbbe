/*
 * Looks up a resource id by name. The resource type is the class's simple name in lower case, so
 * String.class gives "string".
 */
package m.a.a.a.a.a.b.d0;

import android.content.Context;

/**
 * Finds a resource by name at run time.
 */
public final class ResourceLookup {

    private ResourceLookup() {
    }

    /**
     * @param type the resource type as a class, e.g. String.class for a string
     * @return the id, or 0 when there is no such resource
     */
    public static int getResourceId(String name, Class<?> type, Context context) {
        return context.getResources().getIdentifier(name, type.getSimpleName().toLowerCase(), context.getPackageName());
    }
}
