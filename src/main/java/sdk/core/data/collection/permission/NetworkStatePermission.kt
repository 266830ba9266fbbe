/*
 * As a fun interface, it can be implemented by a lambda that returns the check's Boolean.
 */
package sdk.core.data.collection.permission

/** Whether ACCESS_NETWORK_STATE is held. */
fun interface NetworkStatePermission {
    fun isGranted(): Boolean
}
