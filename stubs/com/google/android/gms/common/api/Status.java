// Stand-in for Google Play services' Status, which cannot be had here. The stand-ins only ever succeed.
package com.google.android.gms.common.api;

public final class Status {
    @Override
    public String toString() {
        return "Status{statusCode=SUCCESS}";
    }
}
