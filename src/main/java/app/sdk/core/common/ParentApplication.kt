package app.sdk.core.common

/** Host-app switches; [cellInfoUpdateEnabled] allows fresh cell-info requests. */
class ParentApplication(val cellInfoUpdateEnabled: Boolean = true)
