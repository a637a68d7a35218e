// Stand-in for the MSA OAID SDK (a vendor AAR not served by Maven Central): the identifier callback.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
