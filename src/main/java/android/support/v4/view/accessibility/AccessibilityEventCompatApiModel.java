package android.support.v4.view.accessibility;

/**
 * Declares no members, and being final it cannot be subclassed.
 */
public final class AccessibilityEventCompatApiModel {
}
