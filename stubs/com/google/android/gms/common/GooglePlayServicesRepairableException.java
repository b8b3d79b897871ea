// Stand-in for the Play-services "services repairable" exception.
package com.google.android.gms.common;

public final class GooglePlayServicesRepairableException extends Exception {
}
