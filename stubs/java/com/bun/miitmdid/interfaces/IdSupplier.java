// Stand-in for the MSA OAID SDK (a vendor AAR not served by Maven Central): the identifier supplier.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    boolean isLimited();
}
